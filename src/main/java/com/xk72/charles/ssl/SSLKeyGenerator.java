package com.xk72.charles.ssl;

import com.xk72.charles.model.FileStore;
import com.xk72.charles.model.TransactionTimings;

import java.awt.GraphicsEnvironment;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes the root certificate and key that sign the certificates the proxy shows for SSL proxied
 * hosts, and reads the key entries of the PKCS#12 files the user chose. The password of a file is
 * asked for when the empty one does not open it, and remembered while the program runs.
 */
public class SSLKeyGenerator {

    private static final Logger logger = Logger.getLogger("com.xk72.charles.ssl.SSLKeyGenerator");

    private final FileStore fileStore;
    /**
     * Holds the password that last opened each file alias, in memory only. It is synchronized
     * because loads may come from several threads.
     */
    private final Map<String, char[]> passwords = Collections.synchronizedMap(new HashMap<String, char[]>());

    SSLKeyGenerator(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    /**
     * A self-signed root: 2048 bit RSA, may sign certificates, valid for ten years.
     */
    TransactionTimings generateRootCertificate(String commonName) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The subject is also the issuer, which makes the certificate self-signed.
        X500Principal subject = new X500Principal("CN=" + commonName + ", OU=SSL Proxying, O=Proxy");
        // The time in milliseconds doubles as the serial number, so roots made at different times
        // get different serials.
        long now = System.currentTimeMillis();
        try {
            // Validity starts a day back (86,400,000 ms), so a client whose clock runs a little
            // behind still accepts the root. 10 × 365 days is 315,360,000,000 ms.
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now),
                    new Date(now - 24L * 60 * 60 * 1000), new Date(now + 10L * 365 * 24 * 60 * 60 * 1000), subject, pair.getPublic());
            // Critical and marked as a CA, so clients accept certificates this root signs.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            // keyCertSign is what lets the root sign host certificates.
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
            builder.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(pair.getPublic()));
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256WITHRSA").build(pair.getPrivate())));
            return new TransactionTimings(certificate, pair.getPrivate(), new Certificate[]{certificate});
        } catch (OperatorCreationException | IOException e) {
            // Wrapped so callers only handle GeneralSecurityException.
            throw new GeneralSecurityException(e.toString(), e);
        }
    }

    /**
     * The certificates with their keys in the stored PKCS#12 file.
     *
     * @param reason shown when the password has to be asked for
     * @return null when the file cannot be opened
     */
    public Collection<TransactionTimings> loadKeyEntries(CertificateConfiguration certificate, String reason) {
        // A remembered password is tried first, else the empty one.
        char[] password = passwords.getOrDefault(certificate.getFileAlias(), new char[0]);
        while (true) {
            try {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                // The file is opened anew on each try, since a failed load has used up the stream.
                InputStream in = new FileInputStream(fileStore.fileFor(certificate.getFileAlias()));
                try {
                    keyStore.load(in, password);
                } finally {
                    in.close();
                }
                // Only a password that opened the file is remembered.
                passwords.put(certificate.getFileAlias(), password);
                List<TransactionTimings> entries = new ArrayList<TransactionTimings>();
                for (String alias : Collections.list(keyStore.aliases())) {
                    // Trusted-certificate entries carry no key and are skipped. chain[0] is the
                    // entry's own certificate.
                    if (keyStore.isKeyEntry(alias)) {
                        Certificate[] chain = keyStore.getCertificateChain(alias);
                        // Each key is read with the file's password. A key under any other
                        // password throws GeneralSecurityException, and the whole file then gives
                        // null.
                        entries.add(new TransactionTimings(chain[0], keyStore.getKey(alias, password), chain));
                    }
                }
                // Empty when the file holds no key entry.
                return entries;
            } catch (IOException e) {
                // A wrong password fails the load; anything else fails again with the next one.
                if ((password = askPassword(certificate, reason)) == null) {
                    // Reached on cancel or headless; e is the last failure.
                    logger.log(Level.WARNING, "Failed to open the certificate " + certificate.getName() + ": " + e, e);
                    return null;
                }
            } catch (GeneralSecurityException e) {
                // e.g. the PKCS12 type is missing or a key cannot be recovered. The user is not
                // asked again.
                logger.log(Level.WARNING, "Failed to read the certificate " + certificate.getName() + ": " + e, e);
                return null;
            }
        }
    }

    /**
     * Null when nobody can be asked or the user cancels.
     */
    private static char[] askPassword(CertificateConfiguration certificate, String reason) {
        // Headless, nothing prompts, so loadKeyEntries gives up after the first password that
        // fails.
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        JPasswordField field = new JPasswordField(20);
        int answer = JOptionPane.showConfirmDialog(null, new Object[]{reason, "Password for the certificate " + certificate.getName() + ":", field},
                "Certificate Password", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // An empty entry with OK gives an empty array, which is tried like any other password.
        return answer == JOptionPane.OK_OPTION ? field.getPassword() : null;
    }
}
