/*
 * Runs pm install -r on apkPath off the main thread after a fixed 10-second pause and logs the
 * outcome. installApplicationBeforeNougat starts it when the archive is this app itself. The
 * execute parameters are ignored, nothing is returned, and the pre- and post-execute hooks do
 * nothing.
 */
package com.almevel.addon;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

public final class InstallTask extends AsyncTask<Object, Void, Object> 
{
	String 			apkPath 			=		null;
	Context 		context				=		null;

	@Override
	protected final void onPreExecute() 
	{
    }

    @Override
    protected final Void doInBackground(Object... params) 
    {
    	return runInstall();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
     }

    public InstallTask (String strApkPath, Context applicationContext)
    {
    	apkPath = strApkPath;
    	context = applicationContext;
    }
    
    private Void runInstall ()
    {
       	if (apkPath != null && context != null)
    	{
       		try 
    		{
				// An interrupted pause is only logged; the install still runs.
				Thread.sleep(10000);
			} 
    		catch (InterruptedException e) 
    		{
				e.printStackTrace();
			}
       		String [] 			strCommands = new String [] { "pm", "install", "-r", apkPath};
        	try 
        	{
        		java.lang.Process 	process = Runtime.getRuntime().exec(strCommands);
            	int 				iResultCode = process.waitFor();
            	// Exit code 0 is logged as success. Any other code, or a failure to start or wait,
            	// is logged as an error and is not retried.
            	if (iResultCode == 0)
            		AddonLog.logDebug("Addon.java", "installApplication", " doInBackground apkPath=" + apkPath + "  OK");
            	else
            		AddonLog.logError("Addon.java", "installApplication", " doInBackground apkPath=" + apkPath + " exit code " + iResultCode);
			} 
        	catch (IOException ioe) 
        	{
        		ioe.printStackTrace();
        		AddonLog.logError("Addon.java", "installApplication", " doInBackground apkPath=" + apkPath + " IOException");
			} 
    		catch (InterruptedException interruptedException) 
    		{
    			interruptedException.printStackTrace();
    			AddonLog.logError("Addon.java", "installApplication", " doInBackground apkPath=" + apkPath + " InterruptedException");
			}
    	}
        return null;
    }

}
