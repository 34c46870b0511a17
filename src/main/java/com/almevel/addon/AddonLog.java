/*
 * Addon-specific front end to TraceLog. initialize stores the enabled flag and sets the log
 * directory to a tmp folder under TraceLog's app data directory, creating it when missing. When
 * that base directory is unknown, the log directory becomes null. Every other method passes the
 * fixed tag addon to TraceLog; the four log methods add the level strings ERROR, WARNING, INFO and
 * DEBUG.
 */
package com.almevel.addon;

import android.content.Context;

import java.io.File;

import com.almevel.util.TraceLog;

public final class AddonLog extends TraceLog
{
	public static void initialize (Context context, Boolean enabled)
    {
        AddonLog.logEnabled = enabled;
        String strLogDir = TraceLog.getAppDataDir(context);
        if (strLogDir != null)
        {
            strLogDir = strLogDir + "/tmp";
            File theDir = new File(strLogDir);
            if (!theDir.exists())
            {
            	theDir.mkdirs();
            }
        }
        AddonLog.logDir = strLogDir;
    }
	
	public static void clearLog()
    {
        deleteLogs("addon");
    }
    
    public static void extractLogs(String strLogDir)
    {
        extractLogs("addon",strLogDir);
    }

    public static void logError(String className, String functionName, String strMessage)
    {
        trace("addon", className, functionName, "ERROR", strMessage);
    }

    public static void logWarning(String className, String functionName, String strMessage)
    {
        trace("addon", className, functionName, "WARNING", strMessage);
    }

    public static void logInfo(String className, String functionName, String strMessage)
    {
        trace("addon", className, functionName, "INFO", strMessage);
    }

    public static void logDebug(String className, String functionName, String strMessage)
    {
        trace("addon", className, functionName, "DEBUG", strMessage);
    }
}
