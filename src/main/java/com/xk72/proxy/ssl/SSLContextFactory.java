/*
 * Builds SSLContexts whose key manager presents a certificate generated on demand and signed by
 * the CA given to setCaCredentials. The certificate either carries a bare host name or mirrors a
 * reference certificate's subject, validity and extensions. Each generated key store is looked up
 * first in an in-memory map keyed by subject and reference certificate, then in a file under the
 * store directory. Only when both miss is it generated with a fresh 2048-bit RSA key, then kept in
 * memory and, for mirrored certificates, on disk. setCaCredentials must come before any
 * generation, since it supplies both the signing key and the key-store password. Other entry
 * points build contexts for outbound connections: one with client certificates from a configured
 * installer or a shared default, and one that trusts the platform store plus the CA.
 */
package com.xk72.proxy.ssl;

import com.xk72.util.TemplateUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class SSLContextFactory {

  private static final Logger logger = Logger.getLogger("com.xk72.proxy.ssl.SSLContextFactory");

  private static String keyAlgorithm = "RSA";
  /**
   * Used with the CA private key for every generated certificate, so the CA key must be RSA.
   */
  private static String signatureAlgorithm = "SHA256WITHRSA";

  /**
   * Compared with the reference certificate's getVersion to choose between the v3 and v1 builders.
   */
  private static final int v3Version = 3;
  private static final int v2Version = 2;

  /**
   * Protects every generated or loaded key store and its key entry; null until setCaCredentials
   * runs.
   */
  private static char[] password;
  /**
   * Guarded by synchronizing on the map itself around each get and put.
   */
  private static Map<CertificateKey, KeyStore> keyStoreCache = new HashMap<CertificateKey, KeyStore>();
  /**
   * When false, nothing is read from or written to the memory map or disk, so every request
   * generates a new key pair.
   */
  private static boolean cacheEnabled = true;
  /**
   * Seeded with the current time in milliseconds; each request takes the next value, even one
   * later served from cache.
   */
  private static long serialCounter = System.currentTimeMillis();
  private static SecureRandom secureRandom = new SecureRandom();
  /**
   * Built once by getDefaultContext and then shared.
   */
  private static SSLContext defaultContext;

  private static X509Certificate caCertificate;
  private static PrivateKey caPrivateKey;
  private static ClientCertificateInstaller certSource;
  private static String sslProtocol;
  private static File storeDirectory;

  static {
    // Registers the BC provider that the signer and certificate converter ask for by name.
    Security.addProvider(new BouncyCastleProvider());
    try {
      // Probes whether the platform accepts the SSL_TLS protocol name; if it throws, SSL is used
      // instead.
      SSLContext.getInstance("SSL_TLS");
      sslProtocol = "SSL_TLS";
    }
    catch (NoSuchAlgorithmException ex) {
      sslProtocol = "SSL";
    }
  }

  public static void setCertSource(ClientCertificateInstaller certSource) {
    SSLContextFactory.certSource = certSource;
  }

  public static void setStoreDirectory(File storeDirectory) {
    SSLContextFactory.storeDirectory = storeDirectory;
  }

  public static SSLContext createContextForName(String name) {
    String dn = buildSubjectDn(name);
    // The L suffix keeps the arithmetic in long: 1000*60*60*24*30 is 2,592,000,000, above the int
    // maximum.
    return createContextWithValidity(new X500Principal(dn),
            new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30)),
            new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 365)),
            null,
            name);
  }

  private static String buildSubjectDn(String name) {
    return "CN=" + name + ", C=NZ, O=Example Company, OU=Charles";
  }

  private static SSLContext createContextForDn(String dn, String commonName) {
    return createContextWithValidity(new X500Principal(dn),
            new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30)),
            new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 365)),
            null,
            commonName);
  }

  public static void setCaCredentials(X509Certificate cert, PrivateKey caPrivateKey) {
    SSLContextFactory.caPrivateKey = caPrivateKey;
    SSLContextFactory.caCertificate = cert;
    // The password is derived by digesting text built from the CA's subject, issuer and serial, so
    // the same CA gives the same password and key store files written earlier stay readable.
    password = TemplateUtil.digest("2" + cert.getSubjectDN() + cert.getIssuerDN() + cert.getSerialNumber(), "SHA-1").toCharArray();
  }

  public static String getPassword() {
    // Before setCaCredentials, password is null and this throws NullPointerException.
    return new String(password);
  }

  private static SSLContext createContextForCertificate(X509Certificate certificate) {
    return createContextWithValidity(certificate.getSubjectX500Principal(),
            certificate.getNotBefore(),
            certificate.getNotAfter(),
            certificate,
            null);
  }

  public static SSLContext createMirroredContext(X509Certificate certificate, String hostname) {
    X500Principal subject = certificate.getSubjectX500Principal();
    X500Principal principalToUse = subject;
    boolean markedAlternate = false;
    String currentCn = extractCommonName(principalToUse);
    String targetHostname = null;
    if (hostname != null && !hostname.equals(currentCn)) {
      String newDn = replaceCommonName(hostname, principalToUse);
      principalToUse = new X500Principal(newDn);
      markedAlternate = true;
      targetHostname = hostname;
    }
    return createContextWithValidity(principalToUse,
            certificate.getNotBefore(),
            certificate.getNotAfter(),
            certificate,
            markedAlternate ? targetHostname : null);
  }

  private static String extractCommonName(X500Principal principal) {
    // getName returns the RFC 2253 form, with commas between attributes and no spaces, which both
    // parsers below rely on.
    String dn = principal.getName();
    int pos = dn.indexOf("CN=");
    // Takes the text from the first CN= up to the next comma or the end; with no CN it returns
    // null, which never equals a non-null hostname.
    if (pos != -1) {
      int pos2 = dn.indexOf(",", pos);
      if (pos2 != -1) {
        return dn.substring(pos + 3, pos2);
      } else {
        return dn.substring(pos + 3);
      }
    }
    return null;
  }

  /**
   * Splices hostname between CN= and the next comma, keeping the other attributes; a DN without CN
   * is replaced by a fresh one from buildSubjectDn.
   */
  private static String replaceCommonName(String hostname, X500Principal principal) {
    String dn = principal.getName();
    int pos = dn.indexOf("CN=");
    if (pos != -1) {
      int pos2 = dn.indexOf(",", pos);
      String newDn;
      if (pos2 != -1) {
        newDn = dn.substring(0, pos + 3) + hostname + dn.substring(pos2);
      } else {
        newDn = dn.substring(0, pos + 3) + hostname;
      }
      return newDn;
    }
    return buildSubjectDn(hostname);
  }

  private static SSLContext createContextWithValidity(
          X500Principal subjectPrincipal,
          Date start,
          Date end,
          X509Certificate referenceCertificate,
          String sanCommonName) {
    // sanCommonName only matters when a reference certificate is given, since extensions are
    // copied only then.
    return generateContext(
            subjectPrincipal,
            BigInteger.valueOf(serialCounter++),
            start,
            end,
            referenceCertificate,
            sanCommonName);
  }

  @SneakyThrows
  private static SSLContext generateContext(X500Principal subjectPrincipal,
                                            BigInteger serialNumber,
                                            Date start, Date end,
                                            X509Certificate referenceCertificate,
                                            String sanCommonName) {
    try {
      KeyStore ks = null;
      synchronized (keyStoreCache) {
        // An in-memory hit skips both the disk lookup and key generation.
        ks = keyStoreCache.get(new CertificateKey(subjectPrincipal, referenceCertificate));
      }
      if (ks == null && cacheEnabled) {
        // A disk lookup needs a reference certificate and a store directory; otherwise it returns
        // null.
        ks = loadCachedKeyStore(subjectPrincipal, referenceCertificate);
      }
      if (ks == null) {
        // generate the key pair
        if (caCertificate == null || caPrivateKey == null) {
          throw new IOException("SSLContextFactory does not have a CA certificate set");
        }

        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(2048);
        KeyPair pair = keyGen.generateKeyPair();

        X509Certificate clientCrt;
        // A reference of version 3, or no reference, gives a v3 certificate with extensions; any
        // other version gives a v1 certificate with none.
        int version = referenceCertificate != null ? referenceCertificate.getVersion() : v3Version;
        if (version == v3Version) {
          JcaX509v3CertificateBuilder x509v3CertGen = new JcaX509v3CertificateBuilder(
                  caCertificate.getSubjectX500Principal(),
                  serialNumber,
                  start, end,
                  subjectPrincipal,
                  pair.getPublic());
          if (referenceCertificate != null) {
            // Copied before the key identifiers are added; copyExtension drops the reference's own
            // identifier extensions, so each appears only once.
            copyExtensions(referenceCertificate, x509v3CertGen, sanCommonName);
          }
          JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
          // The authority identifier ties the certificate to the CA key, and the subject
          // identifier ties it to the new public key.
          x509v3CertGen.addExtension(Extension.authorityKeyIdentifier, false, extUtils.createAuthorityKeyIdentifier(caCertificate));
          x509v3CertGen.addExtension(Extension.subjectKeyIdentifier, false, extUtils.createSubjectKeyIdentifier(pair.getPublic()));

          // Signed with the CA private key under the CA subject as issuer, so the leaf verifies
          // against the CA certificate.
          ContentSigner sigGen = new JcaContentSignerBuilder(signatureAlgorithm).setProvider("BC").build(caPrivateKey);
          x509v3CertGen.build(sigGen);
          clientCrt = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509v3CertGen.build(sigGen));
        }
        else {
          JcaX509v1CertificateBuilder v1CertGen = new JcaX509v1CertificateBuilder(
                  caCertificate.getSubjectX500Principal(),
                  serialNumber,
                  start, end,
                  subjectPrincipal,
                  pair.getPublic());
          ContentSigner sigGen = new JcaContentSignerBuilder(signatureAlgorithm).setProvider("BC").build(caPrivateKey);
          v1CertGen.build(sigGen);
          clientCrt = new JcaX509CertificateConverter().setProvider("BC").getCertificate(v1CertGen.build(sigGen));
        }

        // Leaf first, then the CA, so a peer can follow the chain to the CA.
        java.security.cert.Certificate[] chain = new java.security.cert.Certificate[2];
        chain[0] = clientCrt;
        chain[1] = caCertificate;

        // set up the key store
        ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, password);
        // Fixed alias, with the key protected by the same password later given to the
        // KeyManagerFactory.
        ks.setKeyEntry("mycert", pair.getPrivate(), password, chain);

        // ensure that we can "reload" the keystore successfully
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // If the store cannot be serialized and read back, this fails before the store is cached
        // or written to disk.
        ks.store(bout, password);
        ks.load(new ByteArrayInputStream(bout.toByteArray()), password);

        if (cacheEnabled) {
          synchronized (keyStoreCache) {
            keyStoreCache.put(new CertificateKey(subjectPrincipal, referenceCertificate), ks);
          }
          // Writes only for mirrored certificates with a store directory; name-based ones stay in
          // memory.
          storeKeyStore(subjectPrincipal, referenceCertificate, ks);
        }
      }

      // set up the factory that serves the proxy certificate
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      // Must match the entry password set above, or key recovery fails.
      kmf.init(ks, password);

      // Peer certificates are judged by createTrustManagers, not by the platform trust store.
      TrustManager[] trustManagers = createTrustManagers();

      // now put it all together
      SSLContext sc = SSLContext.getInstance(sslProtocol);

      sc.init(kmf.getKeyManagers(), trustManagers, secureRandom);
      return sc;
    }
    catch (IOException ex) {
      throw ex;
    }
    catch (GeneralSecurityException gse) {
      // Security failures become IOExceptions that carry only the message text, not the cause.
      throw new IOException(gse.toString());
    }
    catch (OperatorCreationException oce) {
      throw new IOException(oce.toString());
    }
  }

  private static void storeKeyStore(X500Principal subjectPrincipal, X509Certificate referenceCertificate, KeyStore ks) throws KeyStoreException, NoSuchAlgorithmException, CertificateException {
    if (referenceCertificate != null && storeDirectory != null) {
      try {
        File storeFile = keyStoreFile(subjectPrincipal, referenceCertificate);
        // Creates the directory tree as needed; write failures are logged and otherwise ignored,
        // and the in-memory entry stays in place.
        storeFile.getParentFile().mkdirs();
        FileOutputStream fout = new FileOutputStream(storeFile);
        try {
          ks.store(fout, password);
        }
        finally {
          fout.close();
        }
      }
      catch (IOException ex) {
        logger.log(Level.WARNING, "Failed to store generated SSL certificated: " + ex.getMessage(), ex);
      }
    }
  }

  private static KeyStore loadCachedKeyStore(X500Principal subjectPrincipal, X509Certificate referenceCertificate) {
    if (referenceCertificate != null) {
      File storeFile = keyStoreFile(subjectPrincipal, referenceCertificate);
      // storeFile is null when no store directory is set.
      if (storeFile != null && storeFile.exists()) {
        try {
          KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
          FileInputStream in = new FileInputStream(storeFile);
          // Loaded with the current password, so a file written under another CA's password fails
          // here.
          ks.load(in, password);
          in.close();
          synchronized (keyStoreCache) {
            keyStoreCache.put(new CertificateKey(subjectPrincipal, referenceCertificate), ks);
          }
          return ks;
        }
        catch (IOException ex) {
          // Unreadable files count as a miss, so a new certificate is generated and written over
          // the same file.
          return null;
        }
        catch (GeneralSecurityException ex) {
          return null;
        }
      }
    }
    return null;
  }

  private static File keyStoreFile(X500Principal subjectPrincipal, X509Certificate referenceCertificate) {
    if (referenceCertificate != null && storeDirectory != null) {
      String filename = null;
      // Combines a digest of the subject, the reference serial, the CA serial and a digest of the
      // reference issuer, so a different CA or a re-issued reference maps to a new file;
      // caCertificate must already be set.
      filename = TemplateUtil.digest(subjectPrincipal.getName(), "SHA-1")
              + "-" + referenceCertificate.getSerialNumber().toString()
              + "-" + caCertificate.getSerialNumber().toString() + "-"
              + TemplateUtil.digest(referenceCertificate.getIssuerX500Principal().toString(), "SHA-1") + ".keystore";
      return new File(storeDirectory, filename);
    }
    return null;
  }

  private static void copyExtensions(X509Certificate referenceCertificate, JcaX509v3CertificateBuilder x509v3CertGen, String sanCommonName) throws IOException, CertificateEncodingException {
    // Critical and non-critical extensions are copied with their original criticality.
    Set extns = referenceCertificate.getCriticalExtensionOIDs();
    if (extns != null) {
      for (Object extn : extns) {
        copyExtension(new ASN1ObjectIdentifier((String) extn), referenceCertificate, x509v3CertGen, true, sanCommonName);
      }
    }
    extns = referenceCertificate.getNonCriticalExtensionOIDs();
    if (extns != null) {
      for (Object extn : extns) {
        copyExtension(new ASN1ObjectIdentifier((String) extn), referenceCertificate, x509v3CertGen, false, sanCommonName);
      }
    }
  }

  private static void copyExtension(ASN1ObjectIdentifier oid, X509Certificate referenceCertificate, JcaX509v3CertificateBuilder x509v3CertGen, boolean critical, String sanCommonName) throws IOException, CertificateEncodingException {
    // skip issuer based extensions
    if (oid.equals(Extension.authorityInfoAccess) ||
            oid.equals(Extension.certificatePolicies) ||
            oid.equals(Extension.authorityKeyIdentifier) ||
            oid.equals(Extension.subjectKeyIdentifier) ||
            oid.equals(Extension.cRLDistributionPoints)) {
      return;
    }
    // The original names are decoded from the extension's octet string, and the new name is
    // appended. Example: SAN [example.com, *.example.com] with name api.example.com gives three
    // entries, ending in api.example.com.
    if (oid.equals(Extension.subjectAlternativeName) && sanCommonName != null) {
      // Tag 2 is the dNSName choice of GeneralName.
      GeneralName alternateName = new GeneralName(2, sanCommonName);
      GeneralNames sans = new GeneralNames(alternateName);

      ASN1OctetString oct = (ASN1OctetString) (ASN1Primitive.fromByteArray(referenceCertificate.getExtensionValue(oid.getId())));
      GeneralNames originalSans = GeneralNames.getInstance(ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(oct.getOctets())));
      GeneralName[] originalNames = originalSans.getNames();
      GeneralName[] newNames = new GeneralName[originalNames.length + 1];
      System.arraycopy(originalNames, 0, newNames, 0, originalNames.length);
      newNames[originalNames.length] = alternateName;

      sans = GeneralNames.getInstance(new DERSequence(newNames));

      x509v3CertGen.addExtension(Extension.subjectAlternativeName, critical, sans);
    }
    else {
      // Any other extension is copied as encoded, whether or not the builder understands it.
      x509v3CertGen.copyAndAddExtension(
              oid,
              critical,
              referenceCertificate);
    }
  }

  /**
   * Reads a PKCS12 file and copies each alias's certificate and key into a new in-memory key
   * store, printing each key along the way.
   */
  public static void main(String[] args)
          throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {

    FileInputStream in = new FileInputStream("/Applications/Charles.app/Contents/Resources/Java/user.P12");
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(in, "PASSWORD".toCharArray());

    KeyStore ks2 = KeyStore.getInstance(KeyStore.getDefaultType());
    ks2.load(null);

    Enumeration e = ks.aliases();
    while (e.hasMoreElements()) {
      String alias = (String) e.nextElement();
      Certificate c = ks.getCertificate(alias);
      Certificate[] cx = ks.getCertificateChain(alias);
      Key k = ks.getKey(alias, "PASSWORD".toCharArray());
      System.out.println(k);
      ks2.setCertificateEntry(alias, c);
      ks2.setKeyEntry(alias, k, "".toCharArray(), cx);
    }
  }

  public static SSLContext createContextForHostPort(String hostname, int port) throws IOException {
    // A context with client certificates is built only when the installer reports one for this
    // host and port; the installer fills an empty key store protected by the factory password.
    if (certSource != null && certSource.hasClientCertificate(hostname, port)) {
      try {
        TrustManager[] tm = createTrustManagers();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, password);
        certSource.installClientCertificates(hostname, port, keyStore, password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance(sslProtocol);
        sslContext.init(kmf.getKeyManagers(), tm, secureRandom);
        return sslContext;
      }
      catch (GeneralSecurityException ex) {
        throw new IOException(ex.toString());
      }
    }
    else {
      // Shared context whose empty key store means no client certificate is offered.
      return getDefaultContext();
    }
  }

  private static SSLContext getDefaultContext() throws IOException {
    if (defaultContext != null) {
      return defaultContext;
    }
    try {
      TrustManager[] tm = createTrustManagers();
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, password);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keyStore, password);
      SSLContext sslContext = SSLContext.getInstance(sslProtocol);
      sslContext.init(kmf.getKeyManagers(), tm, secureRandom);
      defaultContext = sslContext;
      return sslContext;
    }
    catch (GeneralSecurityException ex) {
      throw new IOException(ex.toString());
    }
  }

  private static SSLContext createBaseContext() throws NoSuchAlgorithmException {
    return SSLContext.getInstance(sslProtocol);
  }

  private static TrustManager[] createTrustManagers() {
    // Always holds exactly one element.
    TrustManager[] trustManager = new TrustManager[1];
    try {
      // prefer the extended trust manager when it is available
      trustManager[0] = (TrustManager) Class.forName("com.xk72.proxy.ssl.NullX509ExtendedTrustManager").newInstance();
    }
    catch (Throwable th) {
      // revert to a plain trust all manager
      trustManager[0] = new TrustAllManager();
    }
    return trustManager;
  }

  /**
   * Trusts the platform default store plus the CA certificate, so servers whose chains end in the
   * CA are accepted; a null CA makes addAcceptedIssuer throw, so setCaCredentials must come first.
   */
  public static SSLContext createIssuerAwareContext() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
    // start with a default trust manager
    TrustManagerFactory sourceTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory use the platform default trust store.
    sourceTrustManagerFactory.init((KeyStore) null);
    TrustManager[] tm = sourceTrustManagerFactory.getTrustManagers();
    // wrap the trust manager with our ExtraIssuer
    for (int i = 0; i < tm.length; i++) {
      TrustManager trustManager = tm[i];
      if (trustManager instanceof X509TrustManager) {
        ExtraIssuerTrustManager extraIssuerTrustManager = new ExtraIssuerTrustManager((X509TrustManager) trustManager);
        extraIssuerTrustManager.addAcceptedIssuer(caCertificate);
        tm[i] = extraIssuerTrustManager;
      }
    }
    SSLContext sc = SSLContext.getInstance(sslProtocol);
    // Null key managers and a null random source let the platform defaults apply.
    sc.init(null, tm, null);
    return sc;
  }

  private static boolean isCacheEnabled() {
    return cacheEnabled;
  }

  private static void setCacheEnabled(boolean cacheEnabled) {
    SSLContextFactory.cacheEnabled = cacheEnabled;
  }
}
