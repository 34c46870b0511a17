/*
 * Network security kinds, also sent by name through WifiProfile parcels.
 */
package com.almevel.common;

public enum SecurityType
{
  NONE,  WEP,  WPA,  WPA2,  EAP;
}
