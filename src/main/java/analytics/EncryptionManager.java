/*
 * Keeps one manager per app id and wraps a JSON object in an encrypted envelope with ekey, pkv and
 * payload fields. The configured key selects the encryptor, matched by its asymmetric and
 * symmetric algorithm names and cached in a field. A missing config, key, encryptor or empty
 * result, or any exception, returns the input object unchanged.
 */
package analytics;

import android.text.TextUtils;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.encrypt.TDSecreteKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EncryptionManager {
    /**
     * Shared across threads; both static accessors lock on this map itself.
     */
    public static final Map<String, EncryptionManager> instances = new HashMap<>();
    /**
     * Searched in insertion order, so the first match wins; the constructor seeds it with a
     * DefaultEncryptor.
     */
    public final List<Encryptor> encryptors = new ArrayList<>();

    public final TDConfig config;
    /**
     * Last encryptor used; encryptPayload replaces it only when it stops matching the current
     * key's algorithm names.
     */
    public Encryptor encryptor;

    public EncryptionManager(TDConfig config) {
        this.config = config;
        encryptors.add(new DefaultEncryptor());
    }

    /**
     * Returns null for an app id never passed to getOrCreateInstance.
     */
    public static EncryptionManager getInstance(String appId) {
        synchronized (instances) {
            return instances.get(appId);
        }
    }

    /**
     * Only the first config for an app id is kept; later calls with the same id get that instance
     * and their config is ignored.
     */
    public static EncryptionManager getOrCreateInstance(String appId, TDConfig config) {
        synchronized (instances) {
            EncryptionManager instance = instances.get(appId);
            if (instance == null) {
                instance = new EncryptionManager(config);
                instances.put(appId, instance);
            }
            return instance;
        }
    }

    /**
     * Returns null when the key has no public key or no candidate's algorithm names equal the
     * key's.
     */
    public Encryptor findEncryptor(TDSecreteKey key) {
        if (isKeyMissing(key)) {
            return null;
        }
        for (Encryptor encryptor : encryptors) {
            if (encryptor != null && matchesEncryptor(encryptor, key)) {
                return encryptor;
            }
        }
        return null;
    }

    public JSONObject encryptPayload(JSONObject obj) {
        try {
            if (config == null) {
                return obj;
            }
            TDSecreteKey key = config.getSecreteKey();
            if (isKeyMissing(key)) {
                return obj;
            }
            // Reuses the cached encryptor while it matches, so the list is scanned only when the
            // key's algorithms change.
            if (!matchesEncryptor(encryptor, key)) {
                encryptor = findEncryptor(key);
            }
            if (encryptor == null) {
                return obj;
            }

            String publicKey = key.publicKey;
            if (publicKey.startsWith("EC:")) { // strip the key type prefix
                // indexOf finds the first colon, so "EC:abc" becomes "abc".
                publicKey = publicKey.substring(publicKey.indexOf(":") + 1);
            }

            String ekey = encryptor.encryptKey(publicKey);
            if (TextUtils.isEmpty(ekey)) {
                return obj;
            }

            String ciphertext = encryptor.encrypt(obj.toString());
            if (TextUtils.isEmpty(ciphertext)) {
                return obj;
            }

            // Encrypted key, key version and ciphertext replace the original object's fields.
            JSONObject result = new JSONObject();
            result.put("ekey", ekey);
            result.put("pkv", key.version);
            result.put("payload", ciphertext);
            return result;
        } catch (Exception e) {
            return obj;
        }
    }

    public final boolean hasMissingKeys(Encryptor encryptor) {
        return TextUtils.isEmpty(encryptor.getAsymmetricEncryption()) || TextUtils.isEmpty(encryptor.getSymmetricEncryption());
    }

    /**
     * The null and key checks come first, so hasMissingKeys never receives a null encryptor.
     */
    public boolean matchesEncryptor(Encryptor encryptor, TDSecreteKey key) {
        return encryptor != null && !isKeyMissing(key) && !hasMissingKeys(encryptor)
                && encryptor.getAsymmetricEncryption().equals(key.asymmetricEncryption)
                && encryptor.getSymmetricEncryption().equals(key.symmetricEncryption);
    }

    public final boolean isKeyMissing(TDSecreteKey key) {
        return key == null || TextUtils.isEmpty(key.publicKey);
    }
}
