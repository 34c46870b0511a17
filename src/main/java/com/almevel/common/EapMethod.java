/*
 * EAP variants, sent by name in WifiProfile parcels, so renaming a constant breaks decoding.
 */
package com.almevel.common;

public enum EapMethod
{
  NONE,  PEAP,  TLS,  TTLS,  PWD,  SIM,  AKA,  FAST,  LEAP;
}
