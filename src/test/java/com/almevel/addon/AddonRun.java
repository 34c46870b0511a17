package com.almevel.addon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.android.providers.telephony.TelephonyProvider;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the add-on as Android would when a caller app binds RemoteService.
 * mvn -q test -Dtest=AddonRun -Dcall='launchCommand,echo hello,/tmp,5000;installApplication,/no/such.apk'
 * -Dapn=NAME sets the preferred APN, -Dhome=pkg,pkg installs HOME activities, -Dadmin=ok grants
 * the device admin prompt (anything else cancels it).
 */
@RunWith(RobolectricTestRunner.class)
public class AddonRun
{
    /**
     * Every transaction must start with this token, and queryLocalInterface answers only to it.
     */
    static final String DESCRIPTOR = "com.almevel.addon.IRemoteService";

    @Test
    public void run() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // 1. Android signs every package; this certificate is not an authorised one.
        sign(context.getPackageName(), 1);
        // 6. The device that the calls find.
        setPreferredApn(System.getProperty("apn"));
        for (String home : System.getProperty("home", "com.android.launcher3").split(","))
        {
            installHome(home);
        }

        // 2. The host creates and binds the service.
        IBinder binder = bind();

        // 3. A remote caller's transaction goes through the signature check.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // Code 3 carries only the token; with an unauthorised certificate it is unhandled, the
        // reply stays empty and a toast is shown.
        boolean handled = binder.transact(3, data, reply, 0);
        // The toast is posted to the main looper and appears only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("remote transaction: handled=" + handled + ", reply bytes=" + reply.dataSize()
            + ", toast=" + ShadowToast.getTextOfLatestToast());

        // 4. The calls, in process on the local interface, each on a worker thread.
        IAddonService service = (IAddonService) binder.queryLocalInterface(DESCRIPTOR);
        // Any other value, or none, cancels the prompt.
        boolean grant = "ok".equals(System.getProperty("admin"));
        String calls = System.getProperty("call", "");
        for (String call : calls.isEmpty() ? new String[0] : calls.split(";"))
        {
            // Limit -1 keeps trailing empty fields, so "name,," still yields empty arguments
            // instead of fewer parts.
            String[] parts = call.split(",", -1);
            Method method = Arrays.stream(IAddonService.class.getMethods()).filter(m -> m.getName().equals(parts[0]))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no call " + parts[0]));
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++)
            {
                // A left-out argument becomes "": false for a boolean, a NumberFormatException for
                // an int or long.
                args[i] = convert(method.getParameterTypes()[i], i + 1 < parts.length ? parts[i + 1] : "");
            }
            System.out.println(call + " -> " + callAsBinderThread(() -> method.invoke(service, args), grant));
        }

        // 7. The add-on's log.
        System.out.print("log:\n" + log());
    }

    /** The add-on's log file, "" when there is none. */
    static String log() throws Exception
    {
        // Only the first file is read, so lines that spilled into java_addon_2.txt are not shown.
        File log = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "tmp/java_addon_1.txt");
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    static IBinder bind()
    {
        // Each call builds and creates a new service instance.
        return Robolectric.buildService(RemoteService.class).create().get().onBind(new Intent());
    }

    /** Gives the package a certificate, as Android does for every installed package. */
    static void sign(String packageName, int certificate)
    {
        // The signature bytes are just the certificate number, so equal numbers give equal
        // signatures.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(packageName).signatures =
            new Signature[] { new Signature(new byte[] { (byte) certificate }) };
    }

    /** Registers the telephony provider and, when apn is given, makes it the preferred APN. */
    static void setPreferredApn(String apn)
    {
        // The provider is registered even without an APN, so queries of the telephony authority
        // find it.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        if (apn != null)
        {
            ContentValues values = new ContentValues();
            values.put("apn", apn);
            // The row goes in through the same preferred-APN URI that the add-on reads back.
            RuntimeEnvironment.getApplication().getContentResolver().insert(AddonHelper.preferApnUri, values);
        }
    }

    /** Installs a package with a HOME activity, as a launcher has. */
    static void installHome(String packageName)
    {
        ComponentName home = new ComponentName(packageName, packageName + ".Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        // Without CATEGORY_DEFAULT, resolving with MATCH_DEFAULT_ONLY would not find this
        // activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity has to exist before a filter can be added to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /**
     * Runs the call on a worker thread, as a binder thread would, while the main thread runs the
     * add-on's activities and answers the device admin prompt as the user: grant or cancel.
     */
    static Object callAsBinderThread(Callable<Object> call, boolean grant) throws Exception
    {
        // A single worker per call, shut down in the finally block so that no thread outlives the
        // call.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try
        {
            Future<Object> result = worker.submit(call);
            // The call may wait on the admin prompt, which only the main looper can run, so this
            // thread keeps idling it until the worker is done.
            while (!result.isDone())
            {
                shadowOf(Looper.getMainLooper()).idle();
                // Each started activity is taken off the queue once; only the admin activity is
                // answered, and any other is dropped.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(AddonDeviceAdminActivity.class.getName()))
                {
                    answerAdminPrompt(started, grant);
                }
                Thread.sleep(20);
            }
            // A failure inside the call comes back from get wrapped in an ExecutionException.
            return result.get();
        }
        finally
        {
            worker.shutdown();
        }
    }

    /** Starts AddonDeviceAdminActivity and answers the system's prompt that it opens. */
    static AddonDeviceAdminActivity answerAdminPrompt(Intent intent, boolean grant)
    {
        // After setup the activity has already asked for the system prompt, so that prompt is next
        // in line.
        AddonDeviceAdminActivity activity = Robolectric.buildActivity(AddonDeviceAdminActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        if (grant)
        {
            DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Only a grant marks the receiver named in the prompt as active, as the system would.
            shadowOf(dpm).setActiveAdmin((ComponentName) prompt.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        }
        // The answer goes back on the prompt's own intent so that it matches the request.
        shadowOf(activity).receiveResult(prompt.intent, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return activity;
    }

    /**
     * Any type but int, long or boolean gets the raw string, "" included.
     */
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
