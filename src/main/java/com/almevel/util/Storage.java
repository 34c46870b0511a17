/*
 * Finds usable storage locations on the device: the primary external storage, a removable SD card
 * root, folders granted through persisted document-tree permissions, and a Downloads folder. When
 * the platform's primary path is missing or not writable, it falls back to mount points parsed
 * line by line from /system/etc/vold.fstab and /proc/mounts and takes the first writable one. SD
 * card roots come from the app's OBB directories, each walked up to the top of its volume. On
 * Lollipop and later they also come from the removable volumes that StorageManager lists, reached
 * through reflection.
 */
package com.almevel.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Storage {
	private static final String TAG = "Storage";
	
	// Get the primary storage path, or the first writable storage if that path can't be used
	
	@SuppressWarnings("deprecation")
	public static String getExternalStorageDirectory() {
		String ret = Environment.getExternalStorageDirectory().getAbsolutePath();
		File f = new File(ret);
		// The fallback runs only when the primary path is missing or read-only, and an empty
		// fallback leaves the result empty.
		if(!f.exists() || !f.canWrite()) {
			// Environment.getExternalStorageDirectory() has returned a path that doesn't exist or on which we can't write
			ret = getFirstStorage();
        	if (ret == null || ret.isEmpty()) {
        		ret = "";
        	}
        }
		
		return ret;
	}

	/**
	 * Returns the first path found, or an empty string below Honeycomb or when neither source
	 * lists a path. OBB-derived roots are placed first in the list, so the Lollipop reflection
	 * results matter only when the OBB scan finds nothing.
	 */
	public static String getExternalSdCardStorageDirectory(Context context) {
    	String ret = "";
    	
    	// External SD card
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// Keep only the higher path (ie /storage/extSdCard/ and not /storage/extSdCard/Android/obb/com.aa.bb.cc/files)
        	List<String> listPath = getExternalStoragePaths(context, false);
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		listPath.addAll(listAvaliableStorageForLollipop(context));
        	}
        	
        	// Only the first element is kept; later ones are ignored once ret is no longer empty.
        	for (String p : listPath)
        	{
        		if (ret.isEmpty())
        			ret = p;
        	}
        }
    
        return ret;
    }
	
	/**
	 * The hidden StorageManager.getVolumeList and the StorageVolume getters are called by
	 * reflection. A missing method or a changed return type is caught by the outer handler, and
	 * the paths collected up to that point are returned.
	 */
	private static ArrayList<String> listAvaliableStorageForLollipop(Context ctx) {
        // Return the paths of the mounted removable storage volumes
        ArrayList<String> PATHS = new ArrayList<String>();  

           final StorageManager storageManager =
                      (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
            try {

                final Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
                getVolumeList.setAccessible(true);

                Object[] result = (Object[]) getVolumeList.invoke(storageManager);

                if (result != null) {
                    for (Object storageVolumeElement : result) {
                        final String path = (String) storageVolumeElement.getClass().getMethod("getPath").invoke(storageVolumeElement);

                        File tmpFile = new File(path);
                        // Entries whose path is not an existing directory are skipped before their
                        // state is queried.
                        if (!tmpFile.exists() || !tmpFile.isDirectory()) {
                            continue;
                        }
                    
                        final Method isRemovable = storageVolumeElement.getClass().getMethod("isRemovable");
                        
                        // An error for one volume is caught here, so the loop goes on with the
                        // next volume.
                        try {
                        	final Method method = StorageManager.class.getMethod("getVolumeState", String.class);
	                        // A volume is kept only if it is both in the MEDIA_MOUNTED state and
	                        // reported removable, which leaves out emulated internal storage.
	                        if (((String) method.invoke(storageManager, path)).equals(Environment.MEDIA_MOUNTED)
	                            && (Boolean) isRemovable.invoke(storageVolumeElement)) {
	                                //Add removable storage path
	                                PATHS.add(path);
	                        }
                            
                           } catch (final Exception e) {
                               e.printStackTrace();
                         }
          
                        
                    }
                }
            } catch (final Exception exp) {
                exp.printStackTrace();                      
            }
        
        PATHS.trimToSize();

        return PATHS;     
    }
	
	/**
	 * Builds a comma-separated list of file paths for the persisted tree URIs that are writable.
	 * The part of each tree path after its first colon is appended to the SD card root. For
	 * example, tree path /tree/ABCD-1234:Music/ with card root /storage/ABCD-1234 gives
	 * /storage/ABCD-1234/Music/, and the trailing slash is then removed.
	 */
	@TargetApi(19)
	public static String getExternalStorageUriPermissons(Context context) {
    	String ret = "";
    	
    	try {
	    	for(android.content.UriPermission uriPermission : context.getContentResolver().getPersistedUriPermissions()) {
	    	    try {
	    	    	android.net.Uri uriDocumentTree = uriPermission.getUri();
	    	    	
	    	    	DocumentFile file = null;
	    	    	
	    	    	// DocumentFile.fromTreeUri needs Lollipop. Below that, file stays null and the
	    	    	// permission adds nothing.
	    	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)	{
	    	    		file = DocumentFile.fromTreeUri(context, uriDocumentTree);
	    	    	}
                    
                    // The card root is computed again for every permission. An empty result means
                    // there is no card root, so that permission adds nothing.
                    String strListePath = getExternalSdCardStorageDirectory(context);
                    String realPath = "";
                    if (!strListePath.isEmpty() && file != null && file.canWrite())
                    {
	                    String uriPath = uriPermission.getUri().getPath();
	                    int colonIndex = uriPath.indexOf(":");
	                    String rootFolderName = uriPath.substring(colonIndex + 1);
	                    realPath = strListePath + File.separator + rootFolderName;
	                    // Remove trailing "/"
	                    realPath = Pattern.compile("/$").matcher(realPath).replaceAll("");
	                    
	                    // Entries are joined with ", ", so the first entry has no leading
	                    // separator.
	                    if (!ret.isEmpty())
	                    	ret = ret + ", " + realPath;
	                    else ret = realPath;
                    }
	    	    } catch (SecurityException e) {
	    	    	// Errors for one URI are logged, and the loop moves on to the next permission.
	    	    	e.printStackTrace();
	    	    } catch (IndexOutOfBoundsException e1) {
	    	    	e1.printStackTrace();
	    	    }
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    
        return ret;
    }
	
	/**
	 * Lists one storage root per OBB directory. Index 0 of the OBB array is the primary storage
	 * and later indexes are secondary volumes. With getBaseDirOfStorage false, the primary storage
	 * is included only when it is the only directory, is mounted and is not emulated.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static List<String> getExternalStoragePaths(Context context, boolean getBaseDirOfStorage) {
        final File externalStorage = Environment.getExternalStorageDirectory();
        final List<String> externalStoragePaths = new ArrayList<String>();

        // If there is no SD card, just return an empty ArrayList.
        final File[] filesDirs = ContextCompat.getObbDirs(context);
        if(filesDirs == null || filesDirs.length == 0) {
        	return externalStoragePaths;
        } else if(filesDirs.length == 1) {
            // Only get android storage dir on device without an sdcard
            if(filesDirs[0] == null || !Environment.MEDIA_MOUNTED.equals(
                    EnvironmentCompat.getStorageState(filesDirs[0]))) return externalStoragePaths;
            if(!getBaseDirOfStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Environment.isExternalStorageEmulated())
                // Don't return the internal storage of the non-sdcard devices
            	return externalStoragePaths;
        	
        }

        // Add the primary SD card path, or it's base dir equivalent
        if(getBaseDirOfStorage || filesDirs.length == 1) {
            // Environment's primary directory is preferred. Only when it is null is the first OBB
            // directory walked up to its volume root.
            if(externalStorage != null) {
                externalStoragePaths.add(externalStorage.getAbsolutePath());
            } else {
                // No external storage directory, use the root of the first files dir
                externalStoragePaths.add(getRootOfInnerSdCardFolder(filesDirs[0]));
            }
        }

        // Add all secondary storages
        for(int i = 1; i < filesDirs.length; i++) {
            final File file = filesDirs[i];
            // A null entry means that volume is not available right now, so it is skipped.
            if(file == null)
            	continue;
            if(Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file)))
                externalStoragePaths.add(getRootOfInnerSdCardFolder(filesDirs[i]));
        }

        return externalStoragePaths;
    }
    
    /**
     * Climbs from the given directory while the parent reports the same total space, and treats a
     * change in total space as the edge of the volume. For example,
     * /storage/ABCD-1234/Android/obb/pkg climbs to /storage/ABCD-1234 when /storage reports a
     * different total space.
     */
    private static String getRootOfInnerSdCardFolder(File file) {
        if(file == null)
        	return null;
        final long totalSpace = file.getTotalSpace();
        while(true) {
            final File parentFile = file.getParentFile();
            if(parentFile == null || parentFile.getTotalSpace() != totalSpace)
            	return file.getAbsolutePath();
            file = parentFile;
        }
    }
    
	/**
	 * Uses the public Downloads folder if it exists and is writable. Otherwise it uses
	 * DIRECTORY_DOWNLOADS under the first writable mount point. mkdirs creates the chosen folder
	 * and its parents, and its return value is not checked.
	 */
	@SuppressWarnings ("deprecation")
	public static String getExternalStoragePublicDirectoryDownload() {
        String ret = "";
        
        String dirPath = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File f = new File(dirPath);
        if(!f.exists() || !f.canWrite()) {
        	String strListStorage = getFirstStorage();
        	if (strListStorage != null && !strListStorage.isEmpty())
        		ret = strListStorage + "/" + Environment.DIRECTORY_DOWNLOADS;
        } else {
        	ret = dirPath;
        }
        
        if (ret != null && !ret.isEmpty())
        	new File(ret).mkdirs();
    
        return ret;
    }
	
    public static native String MyGetPrivateProfileString(String AppName, String KeyName, String Default, String FileName);
    public static native int MyWritePrivateProfileString(String AppName, String KeyName, String String, String FileName);
    
    public static String getM4DRootFolder() {
    	return getExternalStorageDirectory() + "/Media4Display";
    }
    
    /**
     * HashSet iteration order is unspecified, so when several mount points are writable, which one
     * is picked depends on that order. The result is an empty string when none is writable.
     */
    private static String getFirstStorage() {
    	String ret = "";
    	
    	HashSet<String> hsStoragePath = getStorageSet();
    	if (hsStoragePath != null) {
    		for (String strStorage : hsStoragePath) {
        		if (new File(strStorage).canWrite()) {
        			ret = strStorage;
        			break;
        		}
        	}
    	}
    	
    	return ret;
    }
    
    /**
     * Merges the candidates from both files. Each per-file set also holds the primary external
     * directory, even when the file cannot be read.
     */
    private static HashSet<String> getStorageSet() {
    	HashSet<String> storageSet = getStorageSet(new File("/system/etc/vold.fstab"), true);
        storageSet.addAll(getStorageSet(new File("/proc/mounts"), false));

        if (storageSet == null || storageSet.isEmpty())
        {
        	storageSet = new HashSet<String>();
        	storageSet.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        
        return storageSet;
	}
	
	/**
	 * Reads the file line by line with the parser for its format. A missing or unreadable file is
	 * logged and adds only the primary directory that is added at the end.
	 */
	private static HashSet<String> getStorageSet(File dir, boolean vold) {
		HashSet <String> storageSet = new HashSet<String>();
        BufferedReader       bufReader = null;
        try {
	        bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(dir)));
	        String line;
	        HashSet <String> storageSetOfOneFile = null;
	        while ((line = bufReader.readLine()) != null) {
	        	if (vold) {
	                storageSetOfOneFile = parseVoldFile(line);
	        	} // mounts
	        	else {
	        		storageSetOfOneFile = parseMountsFile(line);
	        	}
	        	if (storageSetOfOneFile != null)
	        		    storageSet.addAll(storageSetOfOneFile);
	        }
        } catch (Exception e) {
       	 	e.printStackTrace();
       	} finally {
       		try {
       			bufReader.close();
       	    } catch (Exception e) {
       		 	e.printStackTrace();
       		}
       	}
        storageSet.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return storageSet;
	}
	
	/**
	 * Takes the mount point of a vold block device mounted as vfat. For example,
	 * "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0" yields /mnt/sdcard, because the lazy .+?
	 * stops at the first " vfat ". Blank and comment lines return null, and lines that do not
	 * match return an empty set.
	 */
	private static HashSet<String> parseMountsFile(String line) {
		if (line == null)
			return null;
		if (line.length() == 0)
			return null;
		if (line.startsWith("#"))
			return null;
		HashSet<String> storageSet = new HashSet<String>();
		
		Pattern p = Pattern.compile("/dev/block/vold.*?(/mnt/.+?) vfat .*");
		Matcher m = p.matcher(line);
		if (m.find()) {
		    storageSet.add(m.group(1));
		}
		return storageSet;
	}
	
	/**
	 * Tries three patterns in order of preference and adds at most one path per line. For example,
	 * "dev_mount sdcard /mnt/sdcard auto /devices/x" yields /mnt/sdcard through the first pattern.
	 */
	private static HashSet<String> parseVoldFile(String line) {
		HashSet<String> storageSet = new HashSet<String>();
        if (line == null) {
        	return null;
        }
        try {
	        if (line.length() == 0) {
	        	return null;
	        }
	        if (line.startsWith("#")) {
	        	return null;
	        }
	        
	        // The first pattern takes a /mnt/ path followed by "auto" or by spaces around optional
	        // digits, and the second takes any /mnt/ path followed by a space.
	        Matcher matcherTypeAuto = Pattern.compile("(/mnt/[^ ]+?)((?=[ ]+auto[ ]+)|(?=[ ]+(\\d*[ ]+)))").matcher(line);
	        Matcher matcherTypeOther = Pattern.compile("(/mnt/.+?)[ ]+").matcher(line);
	        Matcher matcherPath = Pattern.compile("/.+?(?= )").matcher(line); // Any other path followed by a space
	        boolean hasMatchedTypeAuto = matcherTypeAuto.find();
	        if (hasMatchedTypeAuto)
	        	storageSet.add(matcherTypeAuto.group(1));
	        boolean hasMatchedTypeOther = matcherTypeOther.find();
	        if (!hasMatchedTypeAuto && hasMatchedTypeOther)
	        	storageSet.add(matcherTypeOther.group(1));
	        boolean hasMatchedPath = matcherPath.find();
	        // The last pattern starts at the first slash in the line, so on a line without /mnt/
	        // it returns the first slash-led token.
	        if (!hasMatchedTypeAuto && !hasMatchedTypeOther && hasMatchedPath)
	        	storageSet.add(matcherPath.group());
        
        } catch (ArrayIndexOutOfBoundsException e) {
       	 	e.printStackTrace();
       	} catch (Exception e) {
       	 	e.printStackTrace();
       	}
		
		return storageSet;
	}
}
