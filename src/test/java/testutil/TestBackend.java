package testutil;

import com.brarinex.base.request.NetRequest;
import com.priraro.ssp.MediationManager;
import com.priraro.ssp.dns.DnsResolverCache;
import com.priraro.ssp.net.AdNetwork;
import com.priraro.ssp.util.SystemUtils;

import java.io.IOException;

import app.net.ApiClient;
import app.net.ServerConfig;
import backend.BackendServer;
import config.AdConfig2;

/**
 * Starts the backend stand-in on a free loopback port and points the app at it through its own
 * settings, the way a user of the API switch would: the custom API URL for the app's backend, and
 * the ad library's server addresses.
 */
public final class TestBackend {
    private TestBackend() {
    }

    public static BackendServer start() throws IOException {
        BackendServer server = BackendServer.start(0);
        String url = server.url();
        AdConfig2.getInstance().setCustomApiUrl(url);
        ServerConfig.init();
        // Robolectric keeps static state between tests: the services built for an earlier server go.
        ApiClient.apiService = null;
        ApiClient.domainService = null;
        MediationManager.setConfigUrl(url + "ad/config");
        AdNetwork.setMediaUrl(url + "ad/media");
        NetRequest.eventServerUrl = url;
        SystemUtils.sourceHost = url;
        DnsResolverCache.dohUrl = url + "dns/resolve";
        return server;
    }
}
