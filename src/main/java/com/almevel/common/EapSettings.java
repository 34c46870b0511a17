/*
 * Holds the EAP method plus identity, certificate, key and password strings. The no-argument
 * constructor leaves the method NONE and every string empty. WifiProfile's parcel constructor
 * depends on the order of the long constructor's parameters, so reordering them silently swaps
 * fields.
 */
package com.almevel.common;

public final class EapSettings
{
  public String anonymousIdentity = "";
  public String caCertificate = "";
  public String clientCertificate = "";
  public String identity = "";
  public EapMethod method = EapMethod.NONE;
  public String password = "";
  public String privateKey = "";
  public String privateKeyPassword = "";
  
  public EapSettings() {}
  
  public EapSettings(EapMethod method, String identity, String anonymousIdentity, String caCertificate, String clientCertificate, String privateKey, String password, String privateKeyPassword)
  {
    this.method = method;
    this.identity = identity;
    this.anonymousIdentity = anonymousIdentity;
    this.caCertificate = caCertificate;
    this.clientCertificate = clientCertificate;
    this.privateKey = privateKey;
    this.password = password;
    this.privateKeyPassword = privateKeyPassword;
  }
}
