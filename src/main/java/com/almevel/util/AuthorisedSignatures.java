/*
 * Checks whether the process calling in over Binder may use this component by comparing each
 * signing certificate of the caller's package against a fixed table of certificate strings, and
 * debuggable builds skip the check. A failed check posts a NotAuthorisedToast to the main looper,
 * so the message is shown on the UI thread even when the check runs on a Binder thread. A separate
 * helper reads the package name of an APK file on disk without installing it.
 */
package com.almevel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class AuthorisedSignatures {

	/**
	 * Keys are full certificate encodings as returned by Signature.toCharsString(), and values are
	 * labels. Only the presence of a key is tested, so the labels never change the result.
	 */
	private static final Map signatureHashes = new HashMap() ;

	static {
		// Matching is exact string equality, so a certificate that differs in any character is not
		// authorised.
		signatureHashes.put(
		        "308201c13082012aa00302010202044f465ab3300d06092a864886f70d01010505003025310f300d060355040813064672616e636531123010060355040a130954656c656c6f676f73301e170d3132303232333135323634335a170d3337303231363135323634335a3025310f300d060355040813064672616e636531123010060355040a130954656c656c6f676f7330819f300d06092a864886f70d010101050003818d00308189028181008830f892f018187085f4c0a1509fe79bc42ba6a80104a02ec85368a760d1b5ac080808b40ab2f65f754ef9354f91b854f842a025807d0adb338d52c31f431da5ab1fd68056aa9b27ddf25858873a86a4fa167f6bd1a84abc03d9f8c4621daaa722a4a153cff25fbf941eec716984b9cbdb6f7e18cc2b50464bf089d4f47d574b0203010001300d06092a864886f70d0101050500038181006e050a9c05531668410f342f18e8534dea0e63a772c91b3cabbfe83d2a55a22787fec15fcc786d8a5c2668385884835cf3996d2d5d1ec9f6d4b95a9f1cbf24f2a7d7749a1850610dfaf00cd977b47d8f59e678d97909a6a3d299fcbc17314bed991331e4e142c5cc282f8a80add96b3dcde7193449a21f4b2700708a96bba0c2",
		        "MediaContactLib");
	    
		signatureHashes.put(
		        "3082037930820261a003020102020470ed0cde300d06092a864886f70d01010b0500306c3110300e06035504061307556e6b6e6f776e3110300e06035504081307556e6b6e6f776e3110300e06035504071307556e6b6e6f776e3110300e060355040a1307556e6b6e6f776e3110300e060355040b1307556e6b6e6f776e3110300e06035504031307556e6b6e6f776e3020170d3135303430333037353534395a180f32303833303931333037353534395a306c3110300e06035504061307556e6b6e6f776e3110300e06035504081307556e6b6e6f776e3110300e06035504071307556e6b6e6f776e3110300e060355040a1307556e6b6e6f776e3110300e060355040b1307556e6b6e6f776e3110300e06035504031307556e6b6e6f776e30820122300d06092a864886f70d01010105000382010f003082010a0282010100d0ac9c0b9ac663a3327730c32c203ae1603744d8a0c870ecfffb55fd6b5d4dac77eda446fdcdeca41f20e05d7a63890eff2f826e8b9ee36b5fb346b61bd63aadfab87cc75f0e16b4b22a89babd14e97bc3d24f445699de2704b087bf03072653aa1517a129565e10039984c158266c6a5b0bbe93fecfd1f5b3f5c1701b2b0cca2ed5d3b06889ce2c06970dc04ac6bd484d0e43d2c09e40a335a0f0fb59c1c313fba2e354c15a29d3d7380ab78e1e62f525d3a1c09f481938ed2ead95df6909507cd782dd22e1d2dd7af2d4d64612ffde9b866df8ddbd4ecbe71e2c61c81b4e3cfb3d7ffd99bb1ca0ddb1cef98b820c3a73289bbb7ed81d67919f86983e39fd510203010001a321301f301d0603551d0e04160414812473a91dd5d7be463dfeeb28ea1353e140b523300d06092a864886f70d01010b0500038201010081fbdef5ef482ba47622124546c1a3e34c11a228f7ff0c3873529fe3f3e5464863d9adedbb834cd79c4630e218b61ac9536291cd1a682587cf2cb5de6f105bf4796c01c33afbd7970da4a953029877babd84a74f69598838620815fefa32ad3bb67ac87d8f5e956d108f37ce36a6c4c2843ca85573027eb6c4667061eb7dc999b3e81012a569021d3ae105b616db673c82e17bf3c0088dc934585f1952fc3c55ececf5280a1352e0f2bdaa68bb5a9c662290c3c4de5046a8ca9e62d37a3dad5cf2ff41a40bee2bb8c0dbc0665e797f04e4acd55abc08a4934696dff6603bc4d23804e46784c8631427b05fc24ae512d15213f6ad16b0e29696bb0694190e3162",
		        "McBuildPackage");
	
	}

	/**
	 * Utility method returning the package name of an APK file, or an empty
	 * string if it can't be read
	 */
	public static String getArchivePackageName(Context context, String apkFile)	{
		String ret = "";
		
		// Flags 0 asks only for the basic package data. getPackageArchiveInfo parses the file at
		// that path and returns null when it is not a readable package, which leaves ret empty.
		PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile, 0);
		
		if (packageInfo != null) {
			ApplicationInfo info = packageInfo.applicationInfo;
			if (info!= null)
				ret = info.packageName;
		}
		
		return ret;	
	}
	
	/**
	 * Utility method to check if the calling process is signed with one of
	 * the authorised certificates. Shows a toast when it is not.
	 */
	public static boolean isRemoteAuthorised(Context context) {
	    boolean result = false;
	    // The flag is read from this app's own ApplicationInfo, not the caller's, so a debuggable
	    // build of this app accepts every caller.
	    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
	        // always ok for debug builds
	        result = true;
	    } else {
    	    PackageManager pm = context.getPackageManager();
    	    try {
    	        // Binder.getCallingUid() identifies the remote caller only while an incoming
    	        // Binder transaction is being handled; outside one it returns this process's own
    	        // uid. getNameForUid turns the uid into a package name, and GET_SIGNATURES makes
    	        // getPackageInfo fill pi.signatures.
    	        PackageInfo pi = pm.getPackageInfo(pm.getNameForUid(Binder.getCallingUid()),  PackageManager.GET_SIGNATURES);
    	        Signature[] signatures = pi.signatures;
    
    	        // One matching certificate is enough, and the loop stops at the first one found in
    	        // the table.
    	        for (int i = 0; i < signatures.length; i++) {
    		        if (signatureHashes.get(signatures[i].toCharsString()) != null) {
    		            result = true;
    		            break;
    		        }
    		    }
            } catch (PackageManager.NameNotFoundException nnfe) {
                // An unknown calling package leaves result false, so it leads to the toast and a
                // false return.
                nnfe.printStackTrace();
            }
        }

        if (!result) {
            // A Toast needs a thread with a Looper, so it is posted to the main looper. The method
            // returns its answer at once, before the toast appears.
            new Handler(Looper.getMainLooper()).post(new NotAuthorisedToast(context));
        }

	    return result;
    }
}
