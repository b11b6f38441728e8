// Stand-in for Cronet's Java fallback provider (artifact cronet-fallback, not served): only the members this app calls.
package org.chromium.net.impl;

import android.content.Context;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.ICronetEngineBuilder;
import org.chromium.net.UrlRequest;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A provider whose engine can be built and handed to an OkHttp CronetInterceptor, but which has
 * no network stack of its own (the served cronet-api holds only the interfaces): it refuses every
 * Cronet request with UnsupportedOperationException, so a caller falls back to its own loading.
 * openConnection uses the platform's URLConnection.
 */
public class JavaCronetProvider extends CronetProvider {
    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder(new Builder());
    }

    @Override
    public String getName() {
        return PROVIDER_NAME_FALLBACK;
    }

    @Override
    public String getVersion() {
        // A fixed string, unlike Cronet's provider, which reports the version of the Cronet
        // library it ships.
        return "stand-in";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /** Accepts every setting; none changes the engine it builds. */
    private static final class Builder extends ICronetEngineBuilder {
        @Override
        public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean includeSubdomains, Date expiration) {
            return this;
        }

        @Override
        public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) {
            return this;
        }

        @Override
        public ICronetEngineBuilder enableHttp2(boolean value) {
            return this;
        }

        @Override
        public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) {
            return this;
        }

        @Override
        public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) {
            return this;
        }

        @Override
        public ICronetEngineBuilder enableQuic(boolean value) {
            return this;
        }

        @Override
        public ICronetEngineBuilder enableSdch(boolean value) {
            return this;
        }

        @Override
        public ICronetEngineBuilder setExperimentalOptions(String options) {
            return this;
        }

        @Override
        public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) {
            return this;
        }

        @Override
        public ICronetEngineBuilder setStoragePath(String value) {
            return this;
        }

        @Override
        public ICronetEngineBuilder setUserAgent(String userAgent) {
            return this;
        }

        @Override
        public String getDefaultUserAgent() {
            // Reads only the http.agent system property, or an empty string without it, unlike
            // Cronet, which builds its default user agent from the app's package and the Cronet
            // version.
            return System.getProperty("http.agent", "");
        }

        @Override
        public ExperimentalCronetEngine build() {
            return new Engine();
        }
    }

    private static final class Engine extends ExperimentalCronetEngine {
        @Override
        public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
            // Cronet's own Java engine returns a working builder here, whose requests it serves
            // over HttpURLConnection.
            throw new UnsupportedOperationException("The Cronet stand-in has no network stack");
        }

        @Override
        public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url,
                BidirectionalStream.Callback callback, Executor executor) {
            throw new UnsupportedOperationException("The Cronet stand-in has no network stack");
        }

        @Override
        public String getVersionString() {
            // A fixed string, unlike Cronet, whose engine reports its build version.
            return "Cronet/stand-in";
        }

        @Override
        public void shutdown() {
        }

        @Override
        public void startNetLogToFile(String fileName, boolean logAll) {
        }

        @Override
        public void stopNetLog() {
        }

        @Override
        public byte[] getGlobalMetricsDeltas() {
            return new byte[0];
        }

        @Override
        public URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }

        @Override
        public URLStreamHandlerFactory createURLStreamHandlerFactory() {
            return protocol -> null;
        }
    }
}
