/*
 * Makes this app's AddonDeviceAdminReceiver an active device administrator. onCreate asks
 * DevicePolicyManager whether the receiver is already active. If it is, the activity just
 * finishes; otherwise it opens the system add-admin prompt with the text of the string resource
 * addon_device_admin_add_explanation. onActivityResult handles the user's answer, onDestroy
 * handles leaving without one, and both record the outcome in the static resultCode.
 */
package com.almevel.addon;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AddonDeviceAdminActivity extends Activity
{

    DevicePolicyManager 				devicePolicyManager;

    ComponentName 						adminComponent;

    private boolean 					resultReceived 					= 		 false;
    /**
     * Shared by all instances: 0 until an outcome is recorded, 1 when the prompt returns
     * RESULT_OK, and 2 when it is refused or abandoned. An already active admin leaves it
     * unchanged.
     */
    public static int 					resultCode 						= 		 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        adminComponent = new ComponentName(getApplicationContext(), AddonDeviceAdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean isAdmin = devicePolicyManager.isAdminActive(adminComponent);

        if (!isAdmin)
        {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, AddonHelper.getStringResource(getApplicationContext(), "addon_device_admin_add_explanation"));
            intent.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 1);

        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
		// Set before finish, so that onDestroy does not overwrite the recorded answer.
		resultReceived = true;

        if(resultCode == RESULT_OK)
        {
            AddonDeviceAdminActivity.resultCode = 1;
        }
        else
        {
            AddonDeviceAdminActivity.resultCode = 2;
        }
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The prompt stops this activity while the user decides, so only leaving it counts.
        if (!resultReceived && isFinishing())
        {
        	AddonDeviceAdminActivity.resultCode = 2;
        }
    }
}
