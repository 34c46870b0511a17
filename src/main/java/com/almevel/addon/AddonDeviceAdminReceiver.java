package com.almevel.addon;

import android.app.admin.DeviceAdminReceiver;

/**
 * The add-on's device admin component, registered in the manifest.
 */
public class AddonDeviceAdminReceiver extends DeviceAdminReceiver
{
}
