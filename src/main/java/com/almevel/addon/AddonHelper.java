/*
 * Static device-management operations: reboot, package install and uninstall, clock, time zone and
 * settings changes, mobile data, APN lookup, shell commands, and a kiosk mode that pins one home
 * app. Several calls pick their mechanism by SDK level, using pm shell commands on older releases
 * and PackageInstaller sessions or Settings writes on newer ones. launchCommand is the shared
 * shell runner: launchCommandSettings falls back to it, and the kiosk methods use it to disable
 * and re-enable home packages. enableKioskMode saves the packages it disables under the preference
 * key homePackageNames, and disableKioskMode reads that list back.
 */
package com.almevel.addon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import com.almevel.util.AuthorisedSignatures;
import com.almevel.util.PreferencesHelper;

public final class AddonHelper
{

    /**
     * Content URI of the preferred APN row, read by getDefaultApn.
     */
    static final Uri										preferApnUri						=		Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Returns true once PowerManager.reboot returns; any exception, such as a missing reboot
     * permission, gives false.
     */
    public static Boolean rebootDevice(Context context)
    {
    	Boolean result = false;
    	try
    	{
    		AddonLog.logInfo("Addon.java", "reboot", "reboot");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pm.reboot(null);
            result = true;
    	}
    	catch (Exception exception)
    	{
    	}	
    	return result;
    }

    /**
     * Returns " (" + Build.MANUFACTURER + ")" only when this package is signed with the same
     * certificate as the android system package, and an empty string otherwise.
     */
    public static String getSignedManufacturer(Context context)
    {
    	String fmt = "";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.checkSignatures ("android", context.getPackageName()) == PackageManager.SIGNATURE_MATCH)
        {

            fmt =  " (" + Build.MANUFACTURER + ")";
        }    
    	AddonLog.logInfo("Addon.java", "getSignedManufacturer", "result=" + fmt);
        return fmt;
    }


    /**
     * Looks a string up by name in this app's own resources. An unknown name makes getIdentifier
     * return 0, so getString throws Resources.NotFoundException and the method returns null.
     */
    public static String getStringResource(Context context, String strResource)
    {
        String result = null;
        PackageManager packageManager = context.getPackageManager();
        try
        {
        	Resources res = packageManager.getResourcesForApplication(context.getPackageName());
        	int idResource = res.getIdentifier(strResource, "string", context.getPackageName());
        	result = res.getString(idResource);
        }
        catch (PackageManager.NameNotFoundException | Resources.NotFoundException e)
        {
            result = null;
            e.printStackTrace();
        }   
        return result;
    }

    /**
     * Below SDK 24 the pm command is used, and from 24 on a PackageInstaller session. True means
     * the install ran or was requested, not in every case that it has finished.
     */
    public static Boolean installApplication (Context context, String strApkPath)
    {
        Boolean result = false;
    	AddonLog.logDebug("Addon.java", "installApplication", " apkPath=" + AuthorisedSignatures .getArchivePackageName(context, strApkPath) + " context.getPackageName()" + context.getPackageName());
        if (Build.VERSION.SDK_INT < 24)
           result = installApplicationBeforeNougat(context, strApkPath);
        else
           result = installApkFile(context, strApkPath);
        return result;       
    }

    private static Boolean installApplicationBeforeNougat (Context context, String strApkPath)
    {
    	Boolean result = false;
    	AddonLog.logDebug("Addon.java", "installApplicationBeforeNougat", " apkPath=" + AuthorisedSignatures .getArchivePackageName(context, strApkPath) + " context.getPackageName()" + context.getPackageName());
        // When the archive is this app itself, the install is handed to InstallTask and true is
        // returned at once, without waiting. Other archives run pm install -r synchronously,
        // replacing any installed version, and succeed only on exit code 0.
        if (AuthorisedSignatures .getArchivePackageName (context, strApkPath).equals(context.getPackageName()))
        {
            new InstallTask(strApkPath, context).execute();
        	result = true;
        }
        else
        {
        	String[] strCommands = new String[] { "pm", "install", "-r", strApkPath };
        	try
        	{
        		java.lang.Process process = Runtime.getRuntime().exec(strCommands);
        		int iResultCode = process.waitFor();
        		if (iResultCode == 0)
        			result = true;
        		else
        			result = false;
        	}
        	catch (IOException ioe)
        	{
        		result = false;
        		ioe.printStackTrace();
        		AddonLog.logError("Addon.java", "installApplication", " apkPath=" + strApkPath + " IOException");
        	} 
        	catch (InterruptedException interruptedException)
        	{
        		result = false;
        		interruptedException.printStackTrace();
        		AddonLog.logError("Addon.java", "installApplication", " apkPath=" + strApkPath + " InterruptedException");
        	}
        	AddonLog.logInfo("Addon.java", "installApplication", " apkPath=" + strApkPath + " result=" + result);
        }	       
    	return result;
    }

    
    /**
     * Opens the APK as a stream for installApkStream; a missing file or an IOException while
     * writing the session gives false.
     */
    private static Boolean installApkFile (Context context, String strApkPath)
    {
    	boolean	result 								= false;

    	try
    	{
    		InputStream in = new FileInputStream(strApkPath);
    		result = installApkStream(context, in);

    	}
    	catch (FileNotFoundException fnfe)
    	{
    		result = false;
    		fnfe.printStackTrace();
    	}
    	catch (IOException exception)
    	{
    		result = false;
    		exception.printStackTrace();
    	}
    	return result;
    }


    /**
     * Copies the stream into a new full-install session under the entry name COSU, in 64 KiB
     * chunks, then syncs and commits it. The returned true only means the commit was requested;
     * the outcome is broadcast later with the action ACTION_INSTALL_COMPLETE. An IOException
     * propagates to installApkFile.
     */
    @SuppressLint("NewApi")
	private static Boolean installApkStream(Context context, InputStream in) throws IOException
    {
    	boolean result = true;
    	PackageManager pm 		= context.getPackageManager();
    	PackageInstaller packageInstaller 	= pm.getPackageInstaller();
    	PackageInstaller.SessionParams params 	= new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
    	int sessionId 							= packageInstaller.createSession(params);
    	PackageInstaller.Session session 		= packageInstaller.openSession(sessionId);
    	OutputStream out 						= session.openWrite("COSU", 0, -1);
    	byte[] buffer = new byte[65536];
    	int c;
    	while ((c = in.read(buffer)) != -1) 
    	{
    		out.write(buffer, 0, c);
    	}
    	// fsync takes the still-open session stream, so it has to run before the stream is closed
    	// and before commit.
    	session.fsync(out);
    	in.close();
    	out.close();
    	session.commit(createCallbackIntent(context, sessionId, "ACTION_INSTALL_COMPLETE"));
    	session.close();
    	return result;
    }


    /**
     * Requests removal through PackageInstaller. True means only that the request was submitted;
     * the result is broadcast with the action ACTION_UNINSTALL_COMPLETE.
     */
    @SuppressLint("NewApi")
	private static boolean uninstallPackage(Context context, String packageName)
    {
    	boolean result = true;
    	PackageManager pm 		= context.getPackageManager();
    	try
    	{
    		PackageInstaller packageInstaller 	= pm.getPackageInstaller();
    		packageInstaller.uninstall(packageName, createCallbackIntent(context, 0, "ACTION_UNINSTALL_COMPLETE"));
    	}
    	catch (Exception e)
    	{
    		result = false;
    		e.printStackTrace();
    	}	
    	return result;
    }

    /**
     * Wraps a broadcast of the given action in an IntentSender for PackageInstaller to fire. The
     * session id serves as the request code, so each install session gets its own pending intent,
     * while uninstalls all pass 0 and share one.
     */
    private static IntentSender createCallbackIntent(Context context, int sessionId, String action)
    {
    	Intent callbackIntent = new Intent(action);
    	int pendingIntentFlags = 0;
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId,callbackIntent, pendingIntentFlags);
    	return pendingIntent.getIntentSender();
    }

    /**
     * Looks setDataEnabled(boolean) up by reflection on the manager's runtime class.
     * getDeclaredMethod throws instead of returning null when the method is absent, and that or
     * any invoke failure gives false.
     */
    public static Boolean setMobileDataEnabled(Context context, boolean enabled)
    {
    	Boolean	result	=	false;
    	try
    	{
    		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		Method setDataEnabledMethod = manager.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
    		if (null != setDataEnabledMethod)
    		{
    			setDataEnabledMethod.invoke(manager, enabled);
    		}
			result	=	true;
    	}
    	catch (Exception exception)
    	{
    		result = false;
    	}
    	return result;
    }

    /**
     * Any exception, including a refused settings write, is logged and gives false.
     */
    @SuppressLint("NewApi") 
    public static Boolean setTimeZone (String timeZoneId, Context context)
    {
        Boolean result = false;
        try
        {
	    	// Automatic time zone is switched off first, since while it is on the network-supplied
	    	// zone would replace the one set here.
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	        {
	            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
	        }
        	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        	am.setTimeZone(timeZoneId);
    		AddonLog.logInfo("Addon.java", "setTimeZone", "set timezone " + timeZoneId + " OK");
        	result = true;
        }
        catch (Exception e)
        {
			AddonLog.logWarning("Addon.java", "setTimeZone", "Exception");
        	e.printStackTrace();
        }
        return result;
    }
    
    
    
    /**
     * Writes the install_non_market_apps secure setting only when its current value (0 if unset)
     * differs from the wanted 1 or 0. An unchanged value returns true without a write, and an
     * exception also leaves the result true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean setUnknownSourcesAllowed(Context context, boolean bAllowed)
    {
        boolean result = true;
    	try
    	{
            int nSource = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
            if (nSource != (bAllowed? 1 : 0))
                result = Settings.Secure.putString(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, String.valueOf(bAllowed? 1 : 0));
    	}
    	catch (Exception e)
    	{
    		result = true;
    	}
    	AddonLog.logDebug("Addon.java", "setUnknownSources()", " allow=" + bAllowed + ", result=" + result);
        return result;
    }


    /**
     * Writes 1 or 0 to the global auto_time setting; the result is putInt's own return value, or
     * false on an exception.
     */
    public static Boolean setAutoTimeEnabled(Context context, boolean bEnable)
    {
        Boolean result = false;
        try
        {
            result = Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, bEnable ? 1 : 0);
        }
        catch (Exception e)
        {
            AddonLog.logWarning("Addon.java", "setAutoTimeEnabled", "Exception");
            e.printStackTrace();
        }
        AddonLog.logDebug("Addon.java", "setAutoTimeEnabled", " enable=" + bEnable + ", result=" + result);
        return result;
    }

    /**
     * Below SDK 23 this runs pm uninstall and succeeds only on exit code 0. From 23 on it
     * delegates to uninstallPackage, whose true means only that the request was submitted.
     */
    public static Boolean uninstallApplication (Context context, String packageName)
    {
        Boolean result = true;
        if (Build.VERSION.SDK_INT < 23)
        {
        	String[] strCommands = new String[] { "pm", "uninstall", packageName };
        	try
        	{
        		java.lang.Process process	=	Runtime.getRuntime().exec(strCommands);
        		int iResultCode				=	process.waitFor();
        		if (iResultCode == 0)
        			result = true;
        		else
        			result = false;
        	}
        	catch (IOException ioe)
        	{
        		result = false;
        		ioe.printStackTrace();
        		AddonLog.logError("Addon.java", "uninstallApplication", " packageName=" + packageName + " IOException");
        	} 
        	catch (InterruptedException interruptedException)
        	{
        		result = false;
        		interruptedException.printStackTrace();
        		AddonLog.logError("Addon.java", "uninstallApplication", " packageName=" + packageName + " InterruptedException");
        	}
        	AddonLog.logInfo("Addon.java", "uninstallApplication", " packageName=" + packageName + " result=" + result);
        }
        else
        	result = uninstallPackage (context, packageName);	       
        return result;
    }

    /**
     * Sets the system clock from text in the form dd/MM/yyyy HH:mm:ss, parsed in the device's
     * default time zone. Only a parse failure is caught and gives false; other exceptions reach
     * the caller.
     */
    @SuppressLint("NewApi")
	public static Boolean synchronizeDate (Context context, int heureLocale, String date)
    {
        Boolean result = false;
        try
        {
        	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        	Date dateToSet = sdf.parse(date);
        	// Any heureLocale other than 1 treats the text as UTC by adding the current offset.
        	// With the device at UTC+2 (offset 7200 s), the text 10:00:00 parses to 08:00 UTC, and
        	// adding 7 200 000 ms gives 10:00 UTC. The offset is taken at the present moment, not
        	// at the target time.
        	if (heureLocale != 1)
        	{
        		TimeZone timeZone = TimeZone.getDefault();
        		int offsetFromUtc = timeZone.getOffset(new Date().getTime())/1000;
        		AddonLog.logDebug("Addon.java", "synchroDate", "[SYNCHRODATE] offsetFromUtc =" + offsetFromUtc);
        		dateToSet.setTime(dateToSet.getTime() + offsetFromUtc * 1000);
        		AddonLog.logDebug("Addon.java", "synchroDate", "[SYNCHRODATE] heureLocale == 0 dateToSet= " + dateToSet.toString());
        	}
    		AddonLog.logDebug("Addon.java", "synchroDate", "BEFORE Calendar[" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "/" + Calendar.getInstance().get(Calendar.MONTH) + "/" + Calendar.getInstance().get(Calendar.YEAR) + " " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE) + ":" + Calendar.getInstance().get(Calendar.SECOND)  + "]");
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTime(dateToSet);
    		AddonLog.logDebug("Addon.java", "synchroDate", "AFTER  calendar[" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND)  + "]");
            // Automatic time is switched off so that network time does not reset the clock. A
            // failure here is ignored, and the clock is still set.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                try
                {                       
                	Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
                }
                catch (Exception e)
                {
                }
            }
        	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        	am.setTime(calendar.getTimeInMillis());
        	result = true;
        }
        catch (ParseException e)
        {
			AddonLog.logWarning("Addon.java", "synchroDate", "ParseException");
        	e.printStackTrace();
        }
    	return result;
    }

    /**
     * A five-word command of the form settings put <namespace> <key> <value> is written directly,
     * so "settings put system screen_off_timeout 60000" becomes Settings.System.putString with
     * that key and "60000". The first word is not checked. A value containing a space yields more
     * than five words and goes to the shell. A successful direct write returns ["0", "0"]. A
     * failed write, an unknown namespace, an exception or SDK below 17 runs strCommand through
     * launchCommand instead.
     */
    @SuppressLint("NewApi") 
    public static List<String> launchCommandSettings(String strCommand, String startFolder, long lTimeOut, Context context)
    {
    	List<String> resultList;
    	AddonLog.logInfo("Addon.java", "launchCommandSettings", " param [" + strCommand + "]");
        Boolean bResult = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
        	try
        	{
        		String[] strAllCommands = strCommand.split(" ");
        		if (strAllCommands != null && strAllCommands.length == 5)
        		{
        			if (strAllCommands[1].equalsIgnoreCase("put"))
        			{
	        			if (strAllCommands[2].equalsIgnoreCase("global"))
	        			{
	        				bResult = Settings.Global.putString(context.getContentResolver(), strAllCommands[3], strAllCommands[4]);
	        			}
	        			else
	        			{
	            			if (strAllCommands[2].equalsIgnoreCase("system"))
	            			{
	            				bResult = Settings.System.putString(context.getContentResolver(), strAllCommands[3], strAllCommands[4]);
	            			}
	            			else
	            			{
	                			if (strAllCommands[2].equalsIgnoreCase("secure"))
	                			{
	                				bResult = Settings.Secure.putString(context.getContentResolver(), strAllCommands[3], strAllCommands[4]);
	                			}	            				
	            			}
	        			}
        			}
        		}
        	} 
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
        AddonLog.logInfo("Addon.java", "launchCommandSettings", " bResult [" + bResult + "]");
        if (bResult)
        {
        	resultList = new ArrayList<String>();
        	resultList.add("0");
        	resultList.add("0");
        }
        else
        	resultList = launchCommand (strCommand, startFolder, lTimeOut);
        AddonLog.logInfo("Addon.java", "Addon::launchCommandSettings", "  resultList [ " + resultList.get(0) + "," + resultList.get(1) + "]");
    	return resultList;
    }
    /**
     * Runs strCommand with sh -c, so pipes and redirections work, optionally in startFolder, and
     * returns [success, exit code] as strings. Success is 1 unless starting or waiting fails, the
     * time-out stops the command, or the exit code is 127, which sh uses for a command not found.
     * A time-out of -1 returns ["1", "0"] without waiting.
     */
    public static List<String> launchCommand(String strCommand, String startFolder, long lTimeOut)
    {
        long lReturnExitCode = 0;
        long lReturnSuccess = 1;
        java.lang.Process process = null;
        String[] command = new String[] { "sh", "-c", strCommand };
        List<String> resultList;

    	AddonLog.logInfo("Addon.java", "launchCommand", " param [" + strCommand + "," + startFolder + "," + lTimeOut + "]");

        try
        {
            if (startFolder != null && startFolder.length() != 0)
                process = Runtime.getRuntime().exec(command, null, new File(startFolder));
            else 
                process = Runtime.getRuntime().exec(command);
            // the output is read and dropped, so that the command never blocks on a full pipe
            process.getOutputStream().close();
            for (final InputStream stream : new InputStream[] { process.getInputStream(), process.getErrorStream() })
            {
                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            byte[] buffer = new byte[4096];
                            while (stream.read(buffer) != -1);
                            stream.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }.start();
            }
            // a time-out of -1 launches the command without waiting for it; from SDK 26 on, a command
            // that outlasts its time-out (in milliseconds) is stopped and fails
            if (lTimeOut != -1)
            {
                // Below SDK 26 there is no timed wait, so the call waits for the exit however long
                // that takes.
                if (Build.VERSION.SDK_INT >= 26 && !process.waitFor(lTimeOut, TimeUnit.MILLISECONDS))
                {
                    process.destroy();
                    lReturnSuccess = 0;
                }
                else
                {
                    // After a timed wait that saw the exit, this returns the exit code at once.
                    lReturnExitCode = process.waitFor();
                    if (lReturnExitCode == 127)
                        lReturnSuccess = 0;
                }
            }              
        }
        catch (Exception e)
        {
            lReturnSuccess = 0;			
        }
        resultList = new ArrayList<String>();
        resultList.add(String.valueOf(lReturnSuccess));
        resultList.add(String.valueOf(lReturnExitCode));
        AddonLog.logInfo("Addon.java", "Addon::launchCommand", "  resultList [ " + resultList.get(0) + "," + resultList.get(1) + "]");
    	
		return resultList;
    }
    
    
    /**
     * Returns column strField of the first preferred APN row. It gives an empty string when there
     * is no row, when the column is missing or null, or when the query fails; a null cursor also
     * ends in the catch.
     */
    public static String getDefaultApn(Context context, String strField)
    {
        String apn = "";
        try
        {
        	Cursor cursor = context.getContentResolver().query(preferApnUri, null, null, null, null);
        	if(cursor.moveToFirst())
        	{
        		apn = readApnColumn(cursor,strField);
        	}
        	cursor.close();
        }
        catch(Exception e)
        {
        	StringBuilder strDebug = new StringBuilder(" Exception : ").append(e);
        	AddonLog.logWarning("McNetworkManager", "getDefaultAccesPoint()", strDebug.toString());
        }
        
        return apn == null ? "" : apn;
    }
    
    /**
     * An absent column (index -1) and a null or unreadable value all give an empty string.
     */
    private static String readApnColumn(Cursor cursor, String columnName)
    {
        String result = "";

        int iIndex = cursor.getColumnIndex(columnName);
        if(iIndex != -1)
        {
            try
            {
                result = cursor.getString(iIndex);

            }
            catch(Exception e)
            {}
            if(result == null)
            {
                result = "";
            }
        }
        return result;
    }
    

	/**
	 * Writes the global guest_user_enabled setting: enableKioskMode passes 0 and disableKioskMode
	 * passes 1. Failures are only logged, and both callers ignore the returned value.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean setGuestUser(Context context, int parameter)
    {
        boolean result = false;
    	try
    	{
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	        {
                Settings.Global.putInt(context.getContentResolver(), "guest_user_enabled", parameter);
				AddonLog.logInfo("Addon.java", "setGuestUser", "Settings.Global.putInt PASSED");
	        }
    	}
        catch (Exception e)
		{
			AddonLog.logInfo("Addon.java", "setGuestUser", "Settings.Global.putInt ERROR");
			e.printStackTrace();
		}

    	return result;
    }

    /**
     * Makes strPackageName the home app and turns the guest user off. Returns true only when home
     * then resolves to that package; otherwise, or on any exception, it returns false, and nothing
     * is saved or disabled.
     */
    public static boolean enableKioskMode(Context context, final String strPackageName)
    {
        try
        {
            setGuestUser(context,0);
        	Context c = context.getApplicationContext();
        	if (c != null)
        	{
        	    Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    c.startActivity(i);
        	}
            PackageManager packageManager = context.getPackageManager();
        	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_HOME);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            List<ComponentName> preferredActivities = new ArrayList<ComponentName>();
            List<String> homePackageNames = new ArrayList<String>();
        	Intent intent = new Intent(Intent.ACTION_MAIN);
        	intent.addCategory(Intent.CATEGORY_HOME);
        	intent.addCategory(Intent.CATEGORY_DEFAULT);
        	List<ResolveInfo> activitiesResolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        	if (activitiesResolveInfo != null)
        	{
        		for (ResolveInfo resolveInfo : activitiesResolveInfo)
        		{
            		preferredActivities.add(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        			// The target and Settings stay enabled; every other home package is recorded
        			// for disabling.
        			if (!resolveInfo.activityInfo.packageName.equals(strPackageName) && !resolveInfo.activityInfo.packageName.equals("com.android.settings"))
        			{
        				homePackageNames.add(resolveInfo.activityInfo.packageName);
        			}
      			  
        		}
        	}
            
            // look up the home activity class declared by the given package
           	String strActivityName = "";
           	Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(i, 0);
           	// The first home activity of the package wins. If the package declares none, the class
           	// name stays empty.
           	for (ResolveInfo info : infos)
        	{
        		if (info.activityInfo.packageName.equalsIgnoreCase(strPackageName))
        		{
        			strActivityName = info.activityInfo.name;
        			break;
        		}
        	} 
            ComponentName cn = new ComponentName(strPackageName, strActivityName);
            
            // Every current home candidate goes into the set, so that cn is preferred over each of
            // them.
            packageManager.addPreferredActivity(intentFilter, IntentFilter.MATCH_CATEGORY_EMPTY, preferredActivities.toArray(new ComponentName[preferredActivities.size()]), cn);
            
            // Verification
			i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
			// Success is judged by resolving home again. If another app still wins, false is
			// returned.
			if (resolveInfo.activityInfo.packageName.equals(strPackageName))
			{
                // The list is saved before any package is disabled, so disableKioskMode can find
                // it. Each pm disable is launched without waiting, and its outcome is not checked.
                JSONArray jsonPackageNames = new JSONArray(homePackageNames);
                PreferencesHelper prefs = new PreferencesHelper(context);
                // write
                prefs.editor.remove("homePackageNames");
                prefs.editor.putString("homePackageNames", jsonPackageNames.toString());
                prefs.editor.commit();
        		for (String strHome : homePackageNames ) 
        		{
        			launchCommand("pm disable " + strHome, "", -1);
        		}
            	return true;
			}  
        }	     
        catch (Exception e)
        {
        	e.printStackTrace();
        	return false;
        }   
		return false;
    }
    
   /**
    * Remove Kiosk Mode.
    */
   public static boolean disableKioskMode(Context context)
   {
	   try
	   {
			   setGuestUser(context,1);
			   PreferencesHelper prefs = new PreferencesHelper(context);
	        
			   // Reads the packages enableKioskMode saved under homePackageNames and re-enables
			   // each with pm enable, without waiting for the result. The method returns true even
			   // after an exception.
			   List<String> list = prefs.getStringList("homePackageNames");
			   for (String item : list)
			   {
				   AddonHelper.launchCommand("pm enable " + item, "", -1);
			   }
	   } 
	   catch (Exception e)
	   {
		   e.printStackTrace();
	   }
	   return true;
   }

}
