package analytics;

/**
 * Encrypts event data for upload: a symmetric key encrypts the data, and the server's public key
 * encrypts that symmetric key.
 */
public interface Encryptor {

    /** Name of the public-key algorithm, compared with TDSecreteKey.asymmetricEncryption. */
    String getAsymmetricEncryption();

    /** Name of the data algorithm, compared with TDSecreteKey.symmetricEncryption. */
    String getSymmetricEncryption();

    /**
     * Returns the symmetric key encrypted with the given public key, or null on failure.
     */
    String encryptKey(String publicKey);

    /**
     * Returns the text encrypted with the current symmetric key, or null on failure.
     */
    String encrypt(String text);
}
