package com.xk72.charles.config;

import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.ssl.CertificateConfiguration;

/**
 * The certificate offered to the hosts matching a location; null offers none.
 */
public class ClientSSLCertificatesConfiguration$ClientSSLCertificate extends DefaultLocationMatch {

	/**
	 * Matching by location comes from DefaultLocationMatch; this class adds only the certificate.
	 */
	private CertificateConfiguration certificate;

	public CertificateConfiguration getCertificate() {
		return certificate;
	}

	public void setCertificate(CertificateConfiguration certificate) {
		this.certificate = certificate;
	}
}
