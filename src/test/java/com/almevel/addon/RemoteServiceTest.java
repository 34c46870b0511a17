package com.almevel.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest
{
    private Context context;
    private IBinder binder;

    @Before
    public void bind()
    {
        context = RuntimeEnvironment.getApplication();
        // Android always signs a package; this certificate is not an authorised one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
            new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        binder = Robolectric.buildService(RemoteService.class).create().get().onBind(new Intent());
    }

    @Test
    public void remoteCallerWithoutAuthorisedSignatureIsRefused() throws Exception
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.almevel.addon.IRemoteService");
        assertFalse(binder.transact(3, data, reply, 0));
        assertEquals(0, reply.dataSize());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This application is not authorised to use the add-on.", ShadowToast.getTextOfLatestToast());
    }
}
