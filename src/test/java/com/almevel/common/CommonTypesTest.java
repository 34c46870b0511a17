/*
 * Checks the parcel format of the shared types. A WifiProfile is read from a hand-written parcel
 * whose write order fixes that format, compared field by field, and written back byte for byte. A
 * profile given default settings survives a round trip. McConfigResultReceiver is sent to directly
 * and again after a trip through a parcel.
 */
package com.almevel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonTypesTest
{
    /** A parcel as the caller's side writes a profile, every field set. */
    private static Parcel written()
    {
        // Order: ssid, hidden, priority, security type, encryption, passphrase, EAP method and
        // seven EAP strings, server host, port, then path and five credential strings.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("office");
        // hidden travels as one byte, 1 for true.
        parcel.writeByte((byte) 1);
        parcel.writeInt(7);
        // Enum fields travel as their constant names, such as EAP and TKIP_AES.
        for (String value : new String[] { "EAP", "TKIP_AES", "secret", "TTLS", "id", "anon", "ca", "client", "key", "eap-pw", "key-pw", "radius.example" })
            parcel.writeString(value);
        parcel.writeInt(1812);
        for (String value : new String[] { "/auth", "ann", "pw", "corp", "realm", "token" })
            parcel.writeString(value);
        // Rewinds so that reading starts at the first field.
        parcel.setDataPosition(0);
        return parcel;
    }

    private static WifiProfile read(Parcel parcel)
    {
        return WifiProfile.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void wifiProfileTravelsFieldForField()
    {
        Parcel parcel = written();
        WifiProfile profile = read(parcel);
        assertEquals("office", profile.ssid);
        assertTrue(profile.hidden);
        assertEquals(7, profile.priority);
        SecuritySettings security = profile.securitySettings;
        EapSettings eap = security.eapSettings;
        assertArrayEquals(new Object[] { SecurityType.EAP, EncryptionType.TKIP_AES, "secret", EapMethod.TTLS, "id", "anon", "ca", "client", "key", "eap-pw", "key-pw" },
            new Object[] { security.security, security.encryption, security.passphrase, eap.method, eap.identity, eap.anonymousIdentity, eap.caCertificate,
                eap.clientCertificate, eap.privateKey, eap.password, eap.privateKeyPassword });
        ServerConfig server = profile.authConfig.server;
        Credentials credentials = profile.authConfig.credentials;
        assertArrayEquals(new Object[] { "radius.example", 1812, "/auth", "ann", "pw", "corp", "realm", "token" },
            new Object[] { server.host, server.port, server.path, credentials.username, credentials.password, credentials.domain, credentials.realm, credentials.token });

        Parcel again = Parcel.obtain();
        profile.writeToParcel(again, 0);
        // Writing the read profile back must give identical bytes, so reader and writer keep one
        // field order.
        assertArrayEquals(parcel.marshall(), again.marshall());
    }

    @Test
    public void wifiProfileWithDefaultSettingsTravels()
    {
        WifiProfile profile = read(written());
        // Freshly built SecuritySettings and Credentials must still write and read back: their
        // defaults come back as NONE, AES, NONE and empty strings, not null.
        profile.securitySettings = new SecuritySettings();
        profile.authConfig = new AuthConfig(new ServerConfig("radius.example", 1812, "/"), new Credentials());
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WifiProfile back = read(parcel);
        assertEquals(SecurityType.NONE, back.securitySettings.security);
        assertEquals(EncryptionType.AES, back.securitySettings.encryption);
        assertEquals(EapMethod.NONE, back.securitySettings.eapSettings.method);
        assertEquals("", back.securitySettings.eapSettings.identity);
        assertEquals("", back.authConfig.credentials.username);
    }

    @Test
    public void resultReceiverIsPassedAlongAndSentTo()
    {
        McConfigResultReceiver receiver = new McConfigResultReceiver() {};
        receiver.send(1, new Bundle());
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Read back as a plain ResultReceiver, as on the receiving side; the test passes if send
        // to it does not throw.
        ResultReceiver passed = ResultReceiver.CREATOR.createFromParcel(parcel);
        passed.send(2, null);
    }
}
