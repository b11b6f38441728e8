package analytics;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * RSA for the key, AES for the data. One random AES key is made per public key and reused until
 * the public key changes. Outputs are Base64 without line breaks; the AES output is the 12-byte
 * IV followed by the GCM ciphertext.
 */
public class DefaultEncryptor implements Encryptor {

    private final SecureRandom random = new SecureRandom();
    private String publicKeyText;
    private String encryptedKey;
    private SecretKey aesKey;

    @Override
    public String getAsymmetricEncryption() {
        return "RSA";
    }

    @Override
    public String getSymmetricEncryption() {
        return "AES";
    }

    /**
     * publicKey is the Base64 of an X.509 RSA public key.
     */
    @Override
    public synchronized String encryptKey(String publicKey) {
        if (publicKey.equals(publicKeyText) && encryptedKey != null) {
            return encryptedKey;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128, random);
            SecretKey key = generator.generateKey();
            PublicKey rsaKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
            encryptedKey = Base64.encodeToString(cipher.doFinal(key.getEncoded()), Base64.NO_WRAP);
            aesKey = key;
            publicKeyText = publicKey;
            return encryptedKey;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized String encrypt(String text) {
        if (aesKey == null) {
            return null;
        }
        try {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
