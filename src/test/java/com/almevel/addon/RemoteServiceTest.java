/*
 * Drives RemoteService as a bound Robolectric service. Before each test the add-on's own package
 * is signed with certificate 1 and bound through AddonRun.bind. Most tests then call IAddonService
 * on the local interface, whose calls never pass through transact; one test uses transact to see
 * the caller check refuse. Results are read back from shadows of system services, Settings, shared
 * preferences and the add-on's log file. Calls that wait for device admin run through
 * AddonRun.callAsBinderThread, so the main looper can show and answer the admin prompt meanwhile.
 */
package com.almevel.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest
{
    private Context context;
    private IBinder binder;
    private IAddonService service;

    @Before
    public void bind()
    {
        context = RuntimeEnvironment.getApplication();
        // Certificate 1 is the add-on's own; the signedManufacturer test compares the platform
        // package against it.
        AddonRun.sign(context.getPackageName(), 1);
        binder = AddonRun.bind();
        // The local interface is the service object itself, so its calls run on this thread
        // without a Parcel.
        service = (IAddonService) binder.queryLocalInterface(AddonRun.DESCRIPTOR);
    }

    private int global(String name) throws Exception
    {
        // getInt throws SettingNotFoundException for a setting never written, which fails the test
        // instead of giving a default.
        return Settings.Global.getInt(context.getContentResolver(), name);
    }

    @Test
    public void remoteCallerWithoutAuthorisedSignatureIsRefused() throws Exception
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(AddonRun.DESCRIPTOR);
        // Transaction code 3 comes from this process, whose signature is not an authorised one, so
        // transact answers false and writes nothing to the reply.
        assertFalse(binder.transact(3, data, reply, 0));
        assertEquals(0, reply.dataSize());
        // The refusal toast is posted to the main looper and only shows once the looper has been
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This application is not authorised to use the add-on.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logMessageLandsInTheLog() throws Exception
    {
        service.logMessage("hello from the caller");
        assertTrue(AddonRun.log().contains("hello from the caller"));
    }

    @Test
    public void clearLogDeletesTheLogFiles() throws Exception
    {
        service.logMessage("hello");
        service.clearLog();
        assertEquals("", AddonRun.log());
    }

    @Test
    public void signedManufacturerOnlyWithThePlatformSignature()
    {
        PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        shadowOf(context.getPackageManager()).installPackage(platform);
        AddonRun.sign("android", 2);
        // Certificate 2 differs from the add-on's 1 and gives ""; a matching certificate gives the
        // manufacturer in brackets after a leading space.
        assertEquals("", service.getSignedManufacturer());
        AddonRun.sign("android", 1);
        assertEquals(" (" + Build.MANUFACTURER + ")", service.getSignedManufacturer());
    }

    @Test
    public void defaultApnIsThePreferredApnOrEmpty()
    {
        // With no preferred APN row the call answers "" rather than null.
        AddonRun.setPreferredApn(null);
        assertEquals("", service.getDefaultApn());
        AddonRun.setPreferredApn("internet.example");
        assertEquals("internet.example", service.getDefaultApn());
    }

    @Test
    public void installApplicationCommitsASessionOrFailsForAMissingFile() throws Exception
    {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        // A missing file fails before any installer session is opened.
        assertFalse(service.installApplication("/no/such.apk"));
        assertTrue(installer.getAllSessions().isEmpty());
        File apk = File.createTempFile("app", ".apk");
        // With an existing file one session is left in the installer and the call answers true.
        Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4 });
        assertTrue(service.installApplication(apk.getPath()));
        assertEquals(1, installer.getAllSessions().size());
    }

    @Test
    public void rebootDeviceReboots()
    {
        assertTrue(service.rebootDevice());
        // The shadow PowerManager counts reboot calls; exactly one is expected.
        assertEquals(1, shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }

    @Test
    public void uninstallApplicationAsksPackageInstaller()
    {
        assertTrue(service.uninstallApplication("com.example"));
        // The call answers true once the shadow installer holds a status receiver for the package.
        assertNotNull(shadowOf(context.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example"));
    }

    @Test
    public void synchronizeDateTurnsAutomaticTimeOffOrFailsToParse() throws Exception
    {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // A date in yyyy-MM-dd form is not accepted, so the call answers false and automatic time
        // stays on.
        assertFalse(service.synchronizeDate(0, "2030-02-01 10:20:30"));
        assertEquals(1, global(Settings.Global.AUTO_TIME));
        // The slash-separated form parses, and a successful call leaves automatic time off.
        assertTrue(service.synchronizeDate(0, "01/02/2030 10:20:30"));
        assertEquals(0, global(Settings.Global.AUTO_TIME));
    }

    @Test
    public void settingsCallsWriteTheirSetting() throws Exception
    {
        // setUnknownSourcesAllowed answers nothing, so its Secure setting is read back instead.
        service.setUnknownSourcesAllowed(true);
        assertEquals(1, Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS));
        assertTrue(service.setAutoTimeEnabled(true));
        assertEquals(1, global(Settings.Global.AUTO_TIME));
        assertTrue(service.setAutoTimeEnabled(false));
        assertEquals(0, global(Settings.Global.AUTO_TIME));
        assertTrue(service.setMobileDataEnabled(true));
        // Mobile data is checked through the TelephonyManager shadow, not a Settings value.
        assertTrue(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
    }

    @Test
    public void setTimeZoneTurnsAutomaticZoneOff() throws Exception
    {
        // A known zone becomes the JVM default zone, and automatic zone is switched off.
        assertTrue(service.setTimeZone("Europe/Paris"));
        assertEquals("Europe/Paris", TimeZone.getDefault().getID());
        assertEquals(0, global(Settings.Global.AUTO_TIME_ZONE));
    }

    /** Android's AlarmManager refuses a zone id that it does not know. */
    @Implements(AlarmManager.class)
    public static class CheckingAlarmManager extends ShadowAlarmManager
    {
        @Implementation
        @Override
        protected void setTimeZone(String timeZone)
        {
            // The default shadow accepts any id; this one checks the JDK's zone list and throws,
            // so the service's failure path can run.
            if (!ZoneId.getAvailableZoneIds().contains(timeZone))
                throw new IllegalArgumentException("Timezone: " + timeZone + " is not an Olson ID");
            super.setTimeZone(timeZone);
        }
    }

    @Test
    @Config(shadows = CheckingAlarmManager.class)
    public void setTimeZoneFailsForAnUnknownZone()
    {
        String zone = TimeZone.getDefault().getID();
        // The thrown exception turns into false, and the default zone is left as it was.
        assertFalse(service.setTimeZone("Nowhere/Atlantis"));
        assertEquals(zone, TimeZone.getDefault().getID());
    }

    /**
     * The timeout stops the test if launchCommand never returns for a long command or a large
     * output.
     */
    @Test(timeout = 60000)
    public void launchCommandRunsInTheFolderAndAnswersSuccessAndExitCode() throws Exception
    {
        File folder = Files.createTempDirectory("command").toFile();
        // Each answer is a pair of strings. A command that finishes in the given folder gives "1"
        // and its exit code, here 3, and touch creates the file in that folder.
        assertEquals(Arrays.asList("1", "3"), service.launchCommand("touch here; exit 3", folder.getPath(), 5000));
        assertTrue(new File(folder, "here").exists());
        // An unknown command gives "0" with the shell's 127; an empty folder is accepted.
        assertEquals(Arrays.asList("0", "127"), service.launchCommand("no-such-command-here", "", 5000));
        // A negative time-out gives "1", "0" even though the command exits 5.
        assertEquals(Arrays.asList("1", "0"), service.launchCommand("exit 5", "", -1));
        // Much output, and a command that outlasts its time-out.
        assertEquals(Arrays.asList("1", "0"), service.launchCommand("seq 200000; seq 200000 >&2", "", 20000));
        // The seq line above writes 200000 lines to each stream and must still finish within its
        // 20000 ms; here sleep 30 outlasts its 200 ms and gives "0", "0".
        assertEquals(Arrays.asList("0", "0"), service.launchCommand("sleep 30", "", 200));
    }

    @Test
    public void launchCommandWritesSettingsItself() throws Exception
    {
        // A null folder is accepted. The answer is "0", "0", yet the Global setting is written as
        // 3, which the test then reads back.
        assertEquals(Arrays.asList("0", "0"), service.launchCommand("settings put global stay_on_while_plugged_in 3", null, 5000));
        assertEquals(3, global("stay_on_while_plugged_in"));
    }

    @Test
    public void getStringResourceReadsTheAddonsString()
    {
        // The name is looked up among the add-on's own strings; an unknown name gives null, not an
        // exception.
        assertEquals("Add-on", service.getStringResource("app_name"));
        assertEquals(null, service.getStringResource("no_such_string"));
    }

    @Test
    public void kioskModeMakesThePackageHomeAndBack() throws Exception
    {
        AddonRun.installHome("com.android.launcher3");
        AddonRun.installHome("com.example.kiosk");
        // A package without a HOME activity is refused.
        assertFalse(service.enableKioskMode("com.example.nohome"));
        // Once enabled, HOME resolves to the kiosk package. The other launcher is saved as a JSON
        // array under homePackageNames, the guest user is disabled, and pm disable for that
        // launcher is logged.
        assertTrue(service.enableKioskMode("com.example.kiosk"));
        PackageManager pm = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        assertEquals("com.example.kiosk", pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName);
        assertEquals("[\"com.android.launcher3\"]",
            PreferenceManager.getDefaultSharedPreferences(context).getString("homePackageNames", null));
        assertEquals(0, global("guest_user_enabled"));
        assertTrue(AddonRun.log().contains("pm disable com.android.launcher3"));

        // Disabling reverses it: guest user back to 1, and pm enable for the saved launcher is
        // logged.
        assertTrue(service.disableKioskMode());
        assertEquals(1, global("guest_user_enabled"));
        assertTrue(AddonRun.log().contains("pm enable com.android.launcher3"));
    }

    @Test
    public void deviceAdminPromptAnswersWhetherGranted() throws Exception
    {
        // No admin yet. isKioskEnabled opens the prompt and waits for it: cancelled, it answers
        // false with resultCode 2; granted, true with resultCode 1, after which admin is active.
        assertFalse(service.isDeviceAdminActive());
        assertEquals(Boolean.FALSE, AddonRun.callAsBinderThread(() -> service.isKioskEnabled(), false));
        assertEquals(2, AddonDeviceAdminActivity.resultCode);
        assertFalse(service.isDeviceAdminActive());
        assertEquals(Boolean.TRUE, AddonRun.callAsBinderThread(() -> service.isKioskEnabled(), true));
        assertEquals(1, AddonDeviceAdminActivity.resultCode);
        assertTrue(service.isDeviceAdminActive());
    }

    @Test
    public void resetGuestUserPromptsWithoutWaiting()
    {
        // Without admin, resetGuestUser starts the prompt activity but answers false at once
        // instead of waiting.
        assertFalse(service.resetGuestUser());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddonDeviceAdminActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void adminActivityAsksForTheReceiverAndRecordsTheAnswer()
    {
        // Even without an intent, the activity asks at once to add its receiver as device admin,
        // with an explanation text.
        AddonDeviceAdminActivity activity = Robolectric.buildActivity(AddonDeviceAdminActivity.class).setup().get();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.intent.getAction());
        assertEquals(new ComponentName(context, AddonDeviceAdminReceiver.class),
            prompt.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals("The add-on needs device administration to run the device in kiosk mode.",
            prompt.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        // An OK result sets the static resultCode to 1 and finishes the activity.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertEquals(1, AddonDeviceAdminActivity.resultCode);
        assertTrue(activity.isFinishing());

        // Stopped under the prompt, then left without an answer.
        AddonDeviceAdminActivity.resultCode = 0;
        // resultCode is static and keeps the earlier 1, hence the reset above. Paused and stopped
        // with no answer, it stays 0 until the activity is destroyed, which records 2, as a cancel
        // does.
        ActivityController<AddonDeviceAdminActivity> left = Robolectric.buildActivity(AddonDeviceAdminActivity.class).setup().pause().stop();
        assertEquals(0, AddonDeviceAdminActivity.resultCode);
        left.get().finish();
        left.destroy();
        assertEquals(2, AddonDeviceAdminActivity.resultCode);
    }
}
