package com.almevel.addon;

import android.os.IInterface;

import java.util.List;

/**
 * Binder interface of the add-on service: device control, app install and removal, clock,
 * settings, shell commands and kiosk mode.
 */
public interface IAddonService extends IInterface
{

    // Reboot device.
	boolean rebootDevice();

    // Clear the add-on log.
    void clearLog();

    void logMessage(String message);

    // get signedManufacturer.
    String getSignedManufacturer();

    // get string resource .
    String getStringResource(String strResource);

    // Install application with specified apk path in param.
    boolean installApplication(String apkPath);

    // Uninstall application with package name in param.
    boolean uninstallApplication(String packageName);

    // Synchronize date
    boolean synchronizeDate(int heureLocale, String strDate);

    // Add or remove unknown source option
    void setUnknownSourcesAllowed(boolean bAllowed);

    // Manage mobile data activation (2G/3G)
    boolean setMobileDataEnabled(boolean bEnable);


    // Automatic time zone handling
    boolean setAutoTimeEnabled(boolean bEnable);

    boolean setTimeZone(String strId);

    // Launch command
    List<String> launchCommand(String strCommand, String startFolder, long lTimeOut);


    // get default access point
    String getDefaultApn();

    boolean isDeviceAdminActive();

	boolean isKioskEnabled();

	boolean resetGuestUser();

	/**
	 * strPackageName names the app that is to become the only home app.
	 */
	boolean enableKioskMode(String strPackageName);
	
	boolean disableKioskMode();
}
