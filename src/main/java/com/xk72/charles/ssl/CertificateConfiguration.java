package com.xk72.charles.ssl;

/**
 * A certificate file the user chose (PKCS#12), kept in the file store under an alias, with the
 * name it had when chosen.
 */
public class CertificateConfiguration {

    private String name;
    /**
     * FileStore keeps the file under this key, and SSLKeyGenerator remembers its password by it.
     */
    private String fileAlias;

    /**
     * For reading from the configuration file.
     */
    private CertificateConfiguration() {
    }

    public CertificateConfiguration(String name, String fileAlias) {
        this.name = name;
        this.fileAlias = fileAlias;
    }

    public String getName() {
        return name;
    }

    public String getFileAlias() {
        return fileAlias;
    }

    @Override
    public String toString() {
        // Lists show the name the file had when chosen.
        return name;
    }
}
