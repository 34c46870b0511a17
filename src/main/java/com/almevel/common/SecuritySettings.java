/*
 * Combines a network's security type, cipher, passphrase and EAP settings. The defaults are no
 * security, AES, an empty passphrase and a fresh EapSettings, so writeToParcel can reach every
 * nested field.
 */
package com.almevel.common;

public final class SecuritySettings
{
  public EapSettings eapSettings = new EapSettings();
  public EncryptionType encryption = EncryptionType.AES;
  public String passphrase = "";
  public SecurityType security = SecurityType.NONE;
  
  public SecuritySettings() {}
  
  public SecuritySettings(SecurityType security, EncryptionType encryption, String passphrase, EapSettings eapSettings)
  {
    this.security = security;
    this.encryption = encryption;
    this.passphrase = passphrase;
    this.eapSettings = eapSettings;
  }
}
