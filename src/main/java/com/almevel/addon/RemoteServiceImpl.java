/*
 * Carries out the remote calls that the binder stub decodes. onTransact first checks the caller
 * with AuthorisedSignatures, and only then lets the stub dispatch to the methods here. Most
 * methods pass their arguments to AddonHelper together with the owning service's application
 * context. Device-admin queries are answered directly through DevicePolicyManager for the
 * AddonDeviceAdminReceiver component. enableAdministrator starts AddonDeviceAdminActivity and,
 * when asked to, polls that activity's static resultCode, which is state shared by every caller.
 */
package com.almevel.addon;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;

import com.almevel.util.AuthorisedSignatures;

import java.util.List;

/**
 * Serves the remote calls by forwarding each one to AddonHelper or AddonLog with the service's
 * application context.
 */
final class RemoteServiceImpl
  extends RemoteServiceStub
{
  /**
   * The owning service. Methods that need a context ask it for its application context on each
   * call rather than keeping one.
   */
  final RemoteService service;
  
  RemoteServiceImpl(RemoteService service)
  {
    this.service = service;
  }
  
  public final boolean disableKioskMode()
  {
    return AddonHelper.disableKioskMode(this.service.getApplicationContext());
  }
  
  public final boolean enableKioskMode(String strPackageName)
  {
    return AddonHelper.enableKioskMode(this.service.getApplicationContext(), strPackageName);
  }
  
  public final void clearLog()
  {
    AddonLog.clearLog();
  }
  
  /**
   * The "apn" field of the preferred APN; the empty string, never null, when there is none.
   */
  public final String getDefaultApn()
  {
    return AddonHelper.getDefaultApn(this.service.getApplicationContext(), "apn");
  }
  
  public final String getSignedManufacturer()
  {
    return AddonHelper.getSignedManufacturer(this.service.getApplicationContext());
  }
  
  public final String getStringResource(String strResource)
  {
    return AddonHelper.getStringResource(this.service.getApplicationContext(), strResource);
  }
  
  public final boolean installApplication(String apkPath)
  {
    return AddonHelper.installApplication(this.service.getApplicationContext(), apkPath);
  }
  
  public final boolean isDeviceAdminActive()
  {
    Context context = this.service.getApplicationContext();
    DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    ComponentName componentName = new ComponentName(context, AddonDeviceAdminReceiver.class);
    boolean adminActive = devicePolicyManager.isAdminActive(componentName);
    AddonLog.logDebug("Remoteservice.java", "isAdministrator()", " AIDL result=" + adminActive);
    return adminActive;
  }
  
  public final boolean isKioskEnabled()
  {
    // Reports whether device admin is active. If it is not, this first shows the admin prompt and
    // blocks until the activity answers, so the result is true when admin was already active or
    // the user grants it.
    return enableAdministrator(true);
  }
  
  public final List<String> launchCommand(String strCommand, String startFolder, long lTimeOut)
  {
    // The prefix includes a trailing space, so "settings put global x 1" takes the context-aware
    // branch while a bare "settings" does not.
    if (strCommand.startsWith("settings "))
    {
      return AddonHelper.launchCommandSettings(strCommand, startFolder, lTimeOut, this.service.getApplicationContext());
    }
    return AddonHelper.launchCommand(strCommand, startFolder, lTimeOut);
  }
  
  public final void logMessage(String message)
  {
    AddonLog.logInfo("Remoteservice.java", "logMessage", message);
  }
  
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Every transaction code, the descriptor query included, is refused unless the caller passes
    // the signature check. Returning false tells the binder framework the code was not handled,
    // and no reply is written.
    boolean result = AuthorisedSignatures.isRemoteAuthorised(this.service.getApplicationContext());
    if (result) {
      result = super.onTransact(code, data, reply, flags);
    } else {
      result = false;
    }
    return result;
  }
  
  public final boolean rebootDevice()
  {
    return AddonHelper.rebootDevice(this.service.getApplicationContext());
  }
  
  public final boolean resetGuestUser()
  {
    // Shows the admin prompt without waiting for it. The result is true only if admin was already
    // active, and false whenever the prompt had to be started.
    return enableAdministrator(false);
  }
  
  public final boolean setAutoTimeEnabled(boolean bEnable)
  {
    return AddonHelper.setAutoTimeEnabled(this.service.getApplicationContext(), bEnable);
  }
  
  public final boolean setMobileDataEnabled(boolean bEnable)
  {
    return AddonHelper.setMobileDataEnabled(this.service.getApplicationContext(), bEnable);
  }
  
  public final boolean setTimeZone(String strId)
  {
    return AddonHelper.setTimeZone(strId, this.service.getApplicationContext());
  }
  
  public final void setUnknownSourcesAllowed(boolean bAllowed)
  {
    AddonHelper.setUnknownSourcesAllowed(this.service.getApplicationContext(), bAllowed);
  }
  
  public final boolean synchronizeDate(int heureLocale, String strDate)
  {
    return AddonHelper.synchronizeDate(this.service.getApplicationContext(), heureLocale, strDate);
  }
  
  public final boolean uninstallApplication(String packageName)
  {
    return AddonHelper.uninstallApplication(this.service.getApplicationContext(), packageName);
  }
  
  // Asks the user to grant device admin rights; optionally blocks until the admin activity reports a result.
  private boolean enableAdministrator(boolean waitForResult)
  {
    Context context = this.service.getApplicationContext();
    DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    ComponentName componentName = new ComponentName(context, AddonDeviceAdminReceiver.class);
    boolean adminActive = devicePolicyManager.isAdminActive(componentName);
    if (!adminActive)
    {
      AddonLog.logDebug("Remoteservice.java", "setAdministrator()", "enableDevicePolicyManager() AIDL");
      Intent intent = new Intent(context, AddonDeviceAdminActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // resultCode is reset before the activity starts, so a result left over from an earlier
      // request does not end the wait early and a quick answer is not lost. The activity must set
      // a nonzero value, or the loop below never ends unless the thread is interrupted.
      AddonDeviceAdminActivity.resultCode = 0;
      this.service.startActivity(intent);
      // Without waiting, adminActive keeps the value read before the prompt, which is false on
      // this path.
      if (waitForResult)
      {
        while (AddonDeviceAdminActivity.resultCode == 0)
        {
          try
          {
            // Polls every 100 ms, and the calling binder thread stays blocked for the whole wait.
            Thread.sleep(100L);
          }
          catch (InterruptedException interrupted)
          {
            // An interrupt stops the wait, but resultCode is still read below, so an unanswered
            // prompt reports false.
            break;
          }
        }
        // Only a code of 1 counts as granted; any other nonzero value means the request was
        // refused.
        adminActive = AddonDeviceAdminActivity.resultCode == 1;
      }
    }
    return adminActive;
  }
}
