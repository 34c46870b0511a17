package com.almevel.common;

/**
 * The authentication server of a WifiProfile, written field by field in its parcel.
 */
public final class ServerConfig
{
  /**
   * The parcel carries these three in this order: host, port, path.
   */
  public String host;
  public int port;
  public String path;
  
  public ServerConfig(String host, int port, String path)
  {
    this.host = host;
    this.port = port;
    this.path = path;
  }
}
