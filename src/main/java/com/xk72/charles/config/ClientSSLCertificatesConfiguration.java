package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The client certificates offered to remote hosts, each for the hosts its location matches.
 */
public class ClientSSLCertificatesConfiguration extends AbstractConfiguration {

	private List<ClientSSLCertificatesConfiguration$ClientSSLCertificate> certificates = new ArrayList<ClientSSLCertificatesConfiguration$ClientSSLCertificate>();

	/**
	 * The live list: adding or removing entries through it changes the configuration with no
	 * change event.
	 */
	public List<ClientSSLCertificatesConfiguration$ClientSSLCertificate> getCertificates() {
		return certificates;
	}

	/**
	 * The list is kept as given, not copied.
	 */
	public void setCertificates(List<ClientSSLCertificatesConfiguration$ClientSSLCertificate> certificates) {
		this.certificates = certificates;
	}
}
