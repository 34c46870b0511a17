/*
 * Groups a server endpoint with the credentials used for it, as carried inside a WifiProfile.
 */
package com.almevel.common;

public final class AuthConfig
{
  public Credentials credentials;
  public ServerConfig server;
  
  public AuthConfig(ServerConfig server, Credentials credentials)
  {
    this.server = server;
    this.credentials = credentials;
  }
}
