/*
 * Carries one Wi-Fi network's settings across processes as a Parcelable. writeToParcel flattens
 * the ssid, flags and the nested security, EAP, server and credential objects into a fixed
 * sequence. The Parcel constructor rebuilds them by reading that same sequence back, so the two
 * must change together. Enums travel as their names and are restored with valueOf.
 * WifiProfileCreator serves as CREATOR and calls the Parcel constructor.
 */
package com.almevel.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiProfile
  implements Parcelable
{
  public static final Parcelable.Creator<WifiProfile> CREATOR = new WifiProfileCreator();
  public AuthConfig authConfig;
  public boolean hidden;
  public int priority;
  public SecuritySettings securitySettings;
  public String ssid;
  
  public WifiProfile(Parcel parcel)
  {
    this.ssid = parcel.readString();
    this.hidden = parcel.readByte() != 0;
    this.priority = parcel.readInt();
    // Java evaluates arguments left to right, so these nested reads follow the written order:
    // security, encryption, passphrase, then the method and seven EAP strings. valueOf throws on
    // an unknown name.
    this.securitySettings = new SecuritySettings(SecurityType.valueOf(parcel.readString()), EncryptionType.valueOf(parcel.readString()), parcel.readString(), new EapSettings(EapMethod.valueOf(parcel.readString()), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()));
    // Next come the server host, port and path, then the five credential strings, again in written
    // order.
    this.authConfig = new AuthConfig(new ServerConfig(parcel.readString(), parcel.readInt(), parcel.readString()), new Credentials(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()));
  }
  
  public int describeContents()
  {
    // Returns 0 because no file descriptors are written.
    return 0;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.ssid);
    // The flag goes out as one byte, 1 or 0, and is read back as nonzero meaning true.
    parcel.writeByte((byte) (this.hidden ? 1 : 0));
    parcel.writeInt(this.priority);
    // Every nested object and enum must be non-null here, or name() and the field reads throw
    // NullPointerException.
    parcel.writeString(this.securitySettings.security.name());
    parcel.writeString(this.securitySettings.encryption.name());
    parcel.writeString(this.securitySettings.passphrase);
    parcel.writeString(this.securitySettings.eapSettings.method.name());
    parcel.writeString(this.securitySettings.eapSettings.identity);
    parcel.writeString(this.securitySettings.eapSettings.anonymousIdentity);
    parcel.writeString(this.securitySettings.eapSettings.caCertificate);
    parcel.writeString(this.securitySettings.eapSettings.clientCertificate);
    parcel.writeString(this.securitySettings.eapSettings.privateKey);
    parcel.writeString(this.securitySettings.eapSettings.password);
    parcel.writeString(this.securitySettings.eapSettings.privateKeyPassword);
    parcel.writeString(this.authConfig.server.host);
    parcel.writeInt(this.authConfig.server.port);
    parcel.writeString(this.authConfig.server.path);
    parcel.writeString(this.authConfig.credentials.username);
    parcel.writeString(this.authConfig.credentials.password);
    parcel.writeString(this.authConfig.credentials.domain);
    parcel.writeString(this.authConfig.credentials.realm);
    parcel.writeString(this.authConfig.credentials.token);
  }
}
