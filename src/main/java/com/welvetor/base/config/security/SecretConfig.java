package com.welvetor.base.config.security;

/**
 * Holds the AES key of the uu upload. This build holds no key, so getSecret gives null and
 * AesUtil.encrypt returns null, which UuUploader handles by skipping the upload.
 */
public class SecretConfig {
    /**
     * Created eagerly; every caller shares this one instance.
     */
    private static final SecretConfig instance = new SecretConfig();

    /**
     * Never assigned in this class, so it stays null.
     */
    private String secret;

    public static SecretConfig getInstance() {
        return instance;
    }

    public String getSecret() {
        return secret;
    }
}
