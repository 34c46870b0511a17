package com.almevel.addon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the add-on as Android would when a caller app binds RemoteService.
 * mvn -q test -Dtest=AddonRun -Dcall='launchCommand,echo hello,/tmp,5000;installApplication,/no/such.apk'
 */
@RunWith(RobolectricTestRunner.class)
public class AddonRun
{
    @Test
    public void run() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // 1. Android signs every package; this certificate is not an authorised one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
            new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };

        // 2. The host creates and binds the service.
        IBinder binder = Robolectric.buildService(RemoteService.class).create().get().onBind(new Intent());

        // 3. A remote caller's transaction goes through the signature check.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.almevel.addon.IRemoteService");
        boolean handled = binder.transact(3, data, reply, 0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("remote transaction: handled=" + handled + ", reply bytes=" + reply.dataSize()
            + ", toast=" + ShadowToast.getTextOfLatestToast());

        // 4. The calls, in process on the local interface, each on a worker thread.
        IAddonService service = (IAddonService) binder.queryLocalInterface("com.almevel.addon.IRemoteService");
        ExecutorService worker = Executors.newSingleThreadExecutor();
        String calls = System.getProperty("call", "");
        for (String call : calls.isEmpty() ? new String[0] : calls.split(";"))
        {
            String[] parts = call.split(",", -1);
            Method method = find(parts[0]);
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++)
            {
                args[i] = convert(method.getParameterTypes()[i], i + 1 < parts.length ? parts[i + 1] : "");
            }
            Future<Object> result = worker.submit((Callable<Object>) () -> method.invoke(service, args));
            while (!result.isDone())
            {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println(call + " -> " + result.get());
        }
        worker.shutdown();

        // 7. The add-on's log.
        File log = new File(context.getApplicationInfo().dataDir, "tmp/java_addon_1.txt");
        System.out.println("log " + log + ":");
        if (log.exists())
        {
            System.out.print(new String(Files.readAllBytes(log.toPath())));
        }
    }

    private static Method find(String name)
    {
        return Arrays.stream(IAddonService.class.getMethods()).filter(m -> m.getName().equals(name)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("no call " + name));
    }

    private static Object convert(Class<?> type, String value)
    {
        if (type == int.class)
            return Integer.valueOf(value);
        if (type == long.class)
            return Long.valueOf(value);
        if (type == boolean.class)
            return Boolean.valueOf(value);
        return value;
    }
}
