/*
 * Appends timestamped trace lines to per-device text files in logDir when logging is enabled and
 * logDir is set, keeping two files of about 10000 lines each. Lines go to file _1 until it holds
 * 10000 lines and then to _2. Once _2 also reaches 10000 lines, _2 replaces _1 and is deleted, so
 * older lines are dropped one file at a time. Subclasses set the shared static fields and call
 * these helpers, which also copy or delete both files.
 */
package com.almevel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TraceLog {
	
	/**
	 * Both fields are static and shared by every subclass. trace writes nothing until logEnabled
	 * is true and logDir is non-empty.
	 */
	protected static Boolean logEnabled = false;
    protected static String logDir = null;

	/**
	 * Returns the app's private data directory from its own PackageInfo, or null when context is
	 * null or the lookup fails.
	 */
	protected static String getAppDataDir(Context context)
	{
		if (context != null)
		{
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo packageInfo;
			try {
				packageInfo = pm.getPackageInfo(packageName, 0);
				return packageInfo.applicationInfo.dataDir;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	protected static void trace(String androidId, String strClass, String methodName, String type, String message)
    {
    	if (logEnabled && logDir != null && !logDir.isEmpty())
        {
	        // Both names include androidId, so each id gets its own pair of files; for example, id
	        // abc uses java_abc_1.txt and java_abc_2.txt.
	        String fileName1 = logDir + "/java_" + androidId + "_1.txt";
	        String fileName2 = logDir + "/java_" + androidId + "_2.txt";
	        String fileName = fileName1;
	        
	        // Write to the second file once the first one is full
	        if (countLines(fileName1) >= 10000)
	        {
	        	fileName = fileName2;
	        }
	        File f = new File(fileName);

	        // Append mode creates the file if it is missing and keeps the existing lines.
	        try (FileOutputStream of = new FileOutputStream(f, true))
	        {
	        	
	        	// Get the current date
	        	String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
	        	
	            //Write the data in the file
	        	of.write((currentDate + " " + type + " " + strClass + "::" + methodName + " " + message + "\n").getBytes());
	            //flush the file; the try closes it, also after an error
	            of.flush();
	        }
	        catch(IOException e)
	        {
	        	// Write errors are ignored
	        }
	        
	        // Rotate Log
	        if (countLines(fileName2) >= 10000)
	        {
	        	// _1 is deleted first so the copy writes a fresh file. _2 is then removed so that
	        	// the next overflow starts it from zero.
	        	new File(fileName1).delete();
	        	FileUtils.copyFile(new File(fileName2), new File(fileName1));
	        	new File(fileName2).delete();
	        }
        }
    }
	
	/**
	 * Uses the current logDir, which must be set first; a null logDir is concatenated as the text
	 * "null".
	 */
	protected static void deleteLogs(String androidId)
	{
		File fToDelete = new File(logDir + "/java_" + androidId + "_1.txt");
		if (fToDelete.exists())
			fToDelete.delete();
		fToDelete = new File(logDir + "/java_" + androidId + "_2.txt");
		if (fToDelete.exists())
			fToDelete.delete();
	}
	
	/**
	 * Copies whichever of the two files exists into extractPath under the same names.
	 */
	protected static void extractLogs(String androidId, String extractPath)
	{
		File fLastLogFile = new File(logDir + "/java_" + androidId + "_1.txt");
		File fLastExtractFile = new File(extractPath + "/java_" + androidId + "_1.txt");
    	if (fLastLogFile.exists())
    	{
    		FileUtils.copyFile(fLastLogFile, fLastExtractFile);
    	}
    	fLastLogFile = new File(logDir + "/java_" + androidId + "_2.txt");
    	fLastExtractFile = new File(extractPath + "/java_" + androidId + "_2.txt");
    	if (fLastLogFile.exists())
    	{
    		FileUtils.copyFile(fLastLogFile, fLastExtractFile);
    	}
	}
	
	/**
	 * Counts newline bytes in 1024-byte chunks, so a last line without a trailing newline is not
	 * counted. A missing file gives 0.
	 */
	private static int countLines(String filename) {
	    InputStream is;
	    int count = 0;
		try {
			is = new BufferedInputStream(new FileInputStream(filename));
	    
		    byte[] c = new byte[1024];
		    int readChars = 0;
		    while ((readChars = is.read(c)) != -1) {
		        for (int i = 0; i < readChars; ++i) {
		            if (c[i] == '\n')
		                ++count;
		        }
		    }
		    is.close();
		    return count;
		} catch (IOException e) {
			// Return the lines counted so far
		}
	    return count;
	}
}
