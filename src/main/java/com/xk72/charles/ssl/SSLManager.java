/*
 * Sets up the root certificate for SSL proxying and hands it, with its key, to SSLContextFactory.
 * init takes the first key entry of the PKCS#12 file chosen in the settings through
 * SSLKeyGenerator; failing that, loadOrGenerate reads ca.pem and ca-key.pem when the key fits the
 * certificate, or else generates a new root and writes its key. init then rewrites ca.pem and
 * ca.cer from whichever root is in use. The certificate and key it keeps are what savePKCS12
 * exports, so export works only after init has set them.
 */
package com.xk72.charles.ssl;

import com.xk72.charles.model.FileStore;
import com.xk72.charles.model.TransactionTimings;
import com.xk72.proxy.ssl.ClientCertificateInstaller;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The root certificate of SSL proxying. The one the user chose in the settings is used, else the
 * one generated on the first start and kept in the directory beside the configuration (ca.pem and
 * ca-key.pem, with ca.cer in binary form).
 */
public class SSLManager {

    private static final Logger logger = Logger.getLogger("com.xk72.charles.ssl.SSLManager");

    private final File directory;
    private final SSLKeyGenerator keyGenerator;
    /**
     * Null until init sets it; savePKCS12 checks this field to tell whether there is a root to
     * export.
     */
    private X509Certificate certificate;
    private PrivateKey key;

    public SSLManager(File directory, FileStore fileStore) {
        this.directory = directory;
        this.keyGenerator = new SSLKeyGenerator(fileStore);
    }

    /**
     * Hands the root to the SSL proxying; without one SSL proxying is unavailable, which is logged.
     */
    public void init(CertificateConfiguration rootCertificate) {
        try {
            TransactionTimings root = null;
            if (rootCertificate != null) {
                Collection<TransactionTimings> entries = keyGenerator.loadKeyEntries(rootCertificate, "Opening the SSL proxying root certificate");
                if (entries != null && !entries.isEmpty()) {
                    // Only the first key entry is used, in the order the key store lists its
                    // aliases.
                    root = entries.iterator().next();
                } else {
                    logger.warning("The root certificate " + rootCertificate.getName() + " cannot be used; using the generated one");
                }
            }
            // Still null when no root was chosen, or when the chosen file could not be opened or
            // held no key entry.
            if (root == null) {
                root = loadOrGenerate();
            }
            certificate = (X509Certificate) root.getCertificate();
            key = (PrivateKey) root.getKey();
            // Rewritten on every init, so ca.pem shows the chosen root while one is in use; this
            // is why loadOrGenerate checks that the stored key fits ca.pem.
            writePem(getPemCertificateFile(), "CERTIFICATE", certificate.getEncoded());
            Files.write(getDerCertificateFile().toPath(), certificate.getEncoded());

            SSLContextFactory.setCaCredentials(certificate, key);
            SSLContextFactory.setStoreDirectory(new File(directory, "hosts"));
            SSLContextFactory.setCertSource(new ClientCertificateInstaller());
        } catch (IOException | GeneralSecurityException e) {
            // A failure after the fields are set leaves them set, so savePKCS12 may still export
            // that root.
            logger.log(Level.SEVERE, "SSL proxying is unavailable, as the root certificate cannot be made: " + e, e);
        }
    }

    private TransactionTimings loadOrGenerate() throws IOException, GeneralSecurityException {
        File keyFile = new File(directory, "ca-key.pem");
        if (keyFile.exists() && getPemCertificateFile().exists()) {
            InputStream in = new FileInputStream(getPemCertificateFile());
            try {
                Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
                // Strips the BEGIN and END lines; the MIME decoder skips the line breaks that
                // remain.
                String pem = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", "");
                // Read as PKCS#8, the form writePem stored from getEncoded under the type PRIVATE
                // KEY.
                PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
                // While a chosen root was in use ca.pem held its certificate, which this key does
                // not fit; then a new root is generated.
                if (cert.getPublicKey() instanceof RSAKey && ((RSAKey) cert.getPublicKey()).getModulus().equals(((RSAKey) privateKey).getModulus()))
                    return new TransactionTimings(cert, privateKey, new Certificate[]{cert});
            } finally {
                in.close();
            }
        }
        // Only the key is written here; init writes the new certificate to ca.pem and ca.cer after
        // this returns.
        TransactionTimings root = keyGenerator.generateRootCertificate("Proxy SSL Proxying " + System.getProperty("user.name"));
        directory.mkdirs();
        writePem(keyFile, "PRIVATE KEY", root.getKey().getEncoded());
        // the key is for this user only
        keyFile.setReadable(false, false);
        // Read access is first cleared for everyone and then granted to the owner alone; in the
        // opposite order, the first call would undo the owner-only grant.
        keyFile.setReadable(true, true);
        return root;
    }

    private static void writePem(File file, String type, byte[] encoded) throws IOException {
        // Lines of 64 characters: a 1200-byte DER encoding gives 1600 Base64 characters, so 25
        // lines between the header and footer.
        String pem = "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(encoded) + "\n-----END " + type + "-----\n";
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
    }

    public File getPemCertificateFile() {
        return new File(directory, "ca.pem");
    }

    public File getDerCertificateFile() {
        return new File(directory, "ca.cer");
    }

    public SSLKeyGenerator getKeyGenerator() {
        return keyGenerator;
    }

    /**
     * Writes the root certificate with its key as a PKCS#12 file.
     */
    public void savePKCS12(char[] password, File file) throws IOException {
        if (certificate == null) {
            throw new IOException("There is no root certificate");
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading from null creates an empty key store, which is needed before an entry can be
            // set.
            keyStore.load(null, null);
            // The same password protects the key entry and, at store, the file itself.
            keyStore.setKeyEntry("root", key, password, new Certificate[]{certificate});
            OutputStream out = new FileOutputStream(file);
            try {
                keyStore.store(out, password);
            } finally {
                out.close();
            }
        } catch (GeneralSecurityException e) {
            // Security failures are wrapped so that callers handle only IOException.
            throw new IOException("Failed to export the root certificate: " + e, e);
        }
    }
}
