/*
 * Pairs an X.500 principal with an X.509 certificate for use as a map or set key. Both fields are
 * fixed at construction and either may be null. Two keys are equal only when both fields match,
 * with null matching null, and hashCode is built from the same two fields so equal keys hash
 * alike.
 */
package com.xk72.proxy.ssl;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

final class CertificateKey
{
    private final X500Principal principal;
    private final X509Certificate certificate;

    public CertificateKey(X500Principal principal, X509Certificate certificate)
    {
        this.principal = principal;
        this.certificate = certificate;
    }

    @Override
    public final int hashCode()
    {
        // With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + (certificate == null ? 0 : certificate.hashCode());
        result = prime * result + (principal == null ? 0 : principal.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Compares exact runtime classes; because the class is final, this rejects only objects of
        // other types.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        CertificateKey other = (CertificateKey) obj;
        if (certificate == null)
        {
            if (other.certificate != null)
            {
                return false;
            }
        }
        else if (!certificate.equals(other.certificate))
        {
            return false;
        }
        if (principal == null)
        {
            if (other.principal != null)
            {
                return false;
            }
        }
        else if (!principal.equals(other.principal))
        {
            return false;
        }
        return true;
    }
}
