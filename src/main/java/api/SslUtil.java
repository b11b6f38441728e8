/*
 * Builds the TLS pieces for an HTTP client that accepts a server only when both the platform's
 * default checks and a host allow-list pass. createTrustManager wraps the system default X509
 * trust manager: it runs that manager's chain validation first, then requires the first
 * certificate's common name to match the allow-list. createSocketFactory puts such a trust manager
 * into a TLS SSLContext, and createSslConfig bundles both. TrustedHostVerifier applies the same
 * allow-list to the requested host name, and matchesTrustedDomain holds that allow-list: fixed
 * suffixes plus the ad base URL.
 */
package api;

import android.text.TextUtils;

import config.AdConfig2;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtil {

    /**
     * 其实就是如下的证书验证方法
     */
    public static boolean isTrustedHost(String hostname) {
        // Both the certificate check and TrustedHostVerifier go through here, so a change to the
        // allow-list affects both.
        return matchesTrustedDomain(hostname);
    }

    /**
     * 创建一个ssl的socket工厂
     */
    public static SSLSocketFactory createSocketFactory() {
        // Any exception leaves this null, so the returned factory can be null and callers must
        // check for it.
        SSLSocketFactory result = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{createTrustManager()}, new SecureRandom());
            result = sslContext.getSocketFactory();
        } catch (Exception ex) {
            // 忽略任何异常
        }

        return result;
    }

    /**
     * 创建一个安全管控
     */
    public static X509TrustManager createTrustManager() {
        X509TrustManager result = null;
        try {
            // 先用系统默认的证书链校验，再校验域名
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Passing a null KeyStore makes the factory use the platform's default trust store;
            // its first manager is cast to the X509 type.
            final X509TrustManager systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            result = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    // The system manager's CertificateException propagates, so the allow-list only
                    // ever sees chains the platform already accepts.
                    systemTrustManager.checkServerTrusted(x509Certificates, s);
                    // The allow-list check runs on the common name of the first certificate's
                    // subject. For example, "CN=api.alpha-host.example" passes because it
                    // ends with ".alpha-host.example".
                    if (!isTrustedHost(extractCommonName(x509Certificates[0]))) {
                        // If the subject has no CN, extractCommonName returns null, which
                        // matchesTrustedDomain treats as empty, so that certificate also fails
                        // here.
                        throw new CertificateException();
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // The accepted issuers are exactly the system defaults.
                    return systemTrustManager.getAcceptedIssuers();
                }
            };
        } catch (Exception ex) {
            // 忽略任何异常
        }

        return result;
    }

    private static String extractCommonName(X509Certificate certificate) {
        // The RFC 2253 name is split on commas or plus signs not preceded by a backslash, so
        // "CN=a.beta-host.example,O=X\, Y" gives "CN=a.beta-host.example" and "O=X\, Y".
        String[] parts = certificate.getSubjectX500Principal().getName().split("(?<!\\\\)[,+]");
        for (String part : parts) {
            String trimmed = part.trim();
            // Matching "CN=" ignores case, and the first CN found wins.
            if (trimmed.regionMatches(true, 0, "CN=", 0, 3)) {
                return trimmed.substring(3);
            }
        }
        return null;
    }

    /**
     * SSL 配置
     */
    public static class SslConfig {
        /**
         * Either field can be null when creation failed.
         */
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * 创建SslConfig
     *
     * @return 返回SslConfig实例
     */
    public static SslConfig createSslConfig() {
        SslConfig config = new SslConfig();

        // The factory and the stored trust manager come from separate createTrustManager calls;
        // they are distinct objects built the same way.
        config.socketFactory = createSocketFactory();
        config.trustManager = createTrustManager();

        return config;
    }





    public static class TrustedHostVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The allow-list runs first, so the default verifier is consulted only for
            // allow-listed names.
            return isTrustedHost(hostname)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }


    /**
     * Matches the listed names by suffix. "cdn.alpha-host.example" passes, but the bare
     * "alpha-host.example" does not, because it lacks the leading dot.
     */
    public  static  boolean matchesTrustedDomain(String domain) {
        // Null or empty names are rejected.
        if(TextUtils.isEmpty(domain)) return false;
        if (domain.endsWith(".alpha-host.example")
                || domain.endsWith(".beta-host.example")
                || domain.endsWith(".gamma-host.example")
                || domain.endsWith(".delta-host.example")
                || domain.endsWith(".epsilon-host.example")
                || domain.endsWith(".zeta-host.example")) {
            return true;
        }
        // The ad base URL is read again on every check. The name must be that host or end with
        // it after a dot, and an empty one adds nothing.
        String adBaseUrl = AdConfig2.getInstance().getAdBaseUrl();
        // With an ad base URL of "ads.example.net", both "ads.example.net" and "x.ads.example.net"
        // pass, but "badads.example.net" does not.
        return !TextUtils.isEmpty(adBaseUrl) && (domain.equals(adBaseUrl) || domain.endsWith("." + adBaseUrl));
    }


}
