// Stand-in for ThinkingData's Android SDK (not served by the Maven registry): only the members this app reads.
package cn.thinkingdata.analytics.encrypt;

/**
 * The public key and the algorithm names an event upload is encrypted with.
 */
public class TDSecreteKey {
    public String publicKey;
    public int version;
    public String symmetricEncryption;
    public String asymmetricEncryption;
}
