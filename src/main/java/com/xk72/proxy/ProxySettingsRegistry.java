/*
 * Holds upstream proxy settings keyed by scheme, with a list of host rules and an enabled flag.
 * Lookups read the current map directly.
 */
package com.xk72.proxy;

import com.xk72.net.CertificateHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxySettingsRegistry {
  /**
   * Keyed by scheme string. getSettings returns null for a scheme with no entry.
   */
  private Map<String, ProxySettings> settingsByName = new HashMap<String, ProxySettings>();
  /**
   * Null until setHostRules is called; the list is kept as given.
   */
  private List<CertificateHolder> hostRules;
  private boolean enabled;

  public final ProxySettings getSettings (String scheme) {
    return settingsByName.get(scheme);
  }

  private void putSettings (String scheme, ProxySettings settings) {
    settingsByName.put(scheme, settings);
  }

  public final List<CertificateHolder> getHostRules() {
    return hostRules;
  }

  public final void setHostRules(List<CertificateHolder> hostRules) {
    this.hostRules = hostRules;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  private Map<String, ProxySettings> getSettingsMap() {
    return settingsByName;
  }

  /**
   * Stores the caller's map by reference, so later changes to that map show up in getSettings.
   */
  public final void setSettingsMap(Map<String, ProxySettings> settingsByName) {
    this.settingsByName = settingsByName;
  }
}
