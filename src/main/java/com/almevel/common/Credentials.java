/*
 * Holds login strings for a profile. The no-argument constructor leaves all five empty, while the
 * other constructor stores its arguments as given, nulls included.
 */
package com.almevel.common;

public final class Credentials
{
  public String domain = "";
  public String password = "";
  public String realm = "";
  public String token = "";
  public String username = "";
  
  public Credentials() {}
  
  public Credentials(String username, String password, String domain, String realm, String token)
  {
    this.username = username;
    this.password = password;
    this.domain = domain;
    this.realm = realm;
    this.token = token;
  }
}
