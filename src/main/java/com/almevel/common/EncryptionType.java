/*
 * Cipher choices, parceled by name, so both ends must keep the same constant names.
 */
package com.almevel.common;

public enum EncryptionType
{
  TKIP,  AES,  TKIP_AES;
}
