/*
 * Finds the client certificates configured in the global application configuration for an https
 * host and port. It either reports whether any exist or loads their keys into a KeyStore. Both
 * public methods match configured entries the same way through CertificateMatcher and skip entries
 * without a certificate. Installation hands each remaining entry to the SSL manager's key
 * generator and stores every returned entry under the next free numeric alias.
 */
package com.xk72.proxy.ssl;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration$ClientSSLCertificate;
import com.xk72.charles.model.TransactionTimings;
import com.xk72.charles.ssl.SSLKeyGenerator;
import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Collection;

public class ClientCertificateInstaller
{
    /**
     * Checks if there is any client certificate configured for the specified host and port.
     */
    public boolean hasClientCertificate(final String host, final int port)
    {
        final ClientSSLCertificatesConfiguration sslCertificateConfiguration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();

        // The scheme is always https, so only the host and port vary between lookups.
        final Collection<? extends CertificateHolder> clientCerts = CertificateMatcher.findMatching(
                new Location("https", host, port),
                sslCertificateConfiguration.getCertificates());

        for (CertificateHolder holder : clientCerts)
        {
            // Every matched holder is cast to the configuration's certificate type, so any other
            // holder type would throw ClassCastException.
            final ClientSSLCertificatesConfiguration$ClientSSLCertificate clientCert = (ClientSSLCertificatesConfiguration$ClientSSLCertificate) holder;
            if (clientCert.getCertificate() != null)
            {
                // Stops at the first match that has a certificate; an empty match list gives
                // false.
                return true;
            }
        }

        return false;
    }

    /**
     * Installs the client certificates configured for the specified host and port into the KeyStore.
     *
     * @param host     the host
     * @param port     the port
     * @param keyStore the KeyStore to install the certificates into
     * @param password the password for the keys
     * @throws KeyStoreException the KeyStoreException
     */
    public void installClientCertificates(String host, int port, KeyStore keyStore, char password[]) throws KeyStoreException
    {
        final ClientSSLCertificatesConfiguration sslCertificateConfiguration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
        final Collection<? extends CertificateHolder> configuredCerts = CertificateMatcher.findMatching(
                new Location("https", host, port),
                sslCertificateConfiguration.getCertificates());

        for (CertificateHolder holder : configuredCerts)
        {
            final ClientSSLCertificatesConfiguration$ClientSSLCertificate certificate = (ClientSSLCertificatesConfiguration$ClientSSLCertificate) holder;
            if (certificate.getCertificate() != null)
            {
                // Several matching entries are installed one after another into the same store,
                // each continuing the alias numbering after the aliases already there.
                installCertificates(certificate, host, port, keyStore, password);
            }
        }
    }

    private static boolean installCertificates(
            ClientSSLCertificatesConfiguration$ClientSSLCertificate certificate,
            String host,
            int port,
            KeyStore keyStore,
            char[] password) throws KeyStoreException
    {
        final SSLKeyGenerator sslKeyGenerator = CharlesContext.getInstance().getSSLManager().getKeyGenerator();

        // The second argument is descriptive text naming the host and port; a null result installs
        // nothing and makes this method return false.
        final Collection<TransactionTimings> transactions = sslKeyGenerator.loadKeyEntries(
                certificate.getCertificate(),
                "Attempting secure connection to " + host + ":" + port);

        if (transactions != null)
        {
            for (TransactionTimings transaction : transactions)
            {
                // find the first free numeric alias
                int i = 1;
                // The search restarts at 1 for each entry: with aliases 1 and 2 present, the next
                // entry gets 3.
                while (keyStore.containsAlias("" + i))
                {
                    i++;
                }

                final String alias = String.valueOf(i);
                keyStore.setCertificateEntry(alias, transaction.getCertificate());
                // The key goes under the same alias as the certificate, protected by the caller's
                // password and carrying the chain the generator returned.
                keyStore.setKeyEntry(alias, transaction.getKey(), password, transaction.getCertificateChain());
            }
            return true;
        }
        return false;
    }
}
