/*
 * Formats a UTC timestamp given in whole seconds as a date or time string, always in the GMT zone
 * so the text does not shift with the device's time zone. The flags pick a locale-dependent style,
 * and flag 0 uses a caller pattern after a few whole-string tokens are mapped to SimpleDateFormat
 * letters.
 */
package com.almevel.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateTime {
	final static String TAG = "DateTime";
    
   public static String GetDateFormat(int flags, int secondsSince19701Jan01Utc, String format)
  {
           // The value is widened to long before the multiply to avoid int overflow, since
           // 2000000000 seconds times 1000 is far above Integer.MAX_VALUE.
           Date date = new Date((long)secondsSince19701Jan01Utc * 1000);
           switch (flags) {
           case DATE_LONGDATE:
               return gmt(DateFormat.getDateInstance(DateFormat.LONG)).format(date);
           case DATE_SHORTDATE:
               return gmt(DateFormat.getDateInstance(DateFormat.SHORT)).format(date);
           case 0:
        	   // Every style pins the zone to GMT, as GetTimeFormat does.
        	   SimpleDateFormat simpleDateFormat = new SimpleDateFormat(convertMcToJavaFormat(format));
        	   simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
               return simpleDateFormat.format(date);
           // Unknown flags give the same long style as DATE_LONGDATE.
           default:
               return gmt(DateFormat.getDateInstance(DateFormat.LONG)).format(date);
           }
   }

   /**
    * Sets the zone on the given object itself and returns that same object so it can be chained
    * into format().
    */
   private static DateFormat gmt(DateFormat dateFormat) {
           dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
           return dateFormat;
   }
   
   public static String GetTimeFormat(int flags, int secondsSince19701Jan01Utc, String format)
  {
           Date date = new Date((long)secondsSince19701Jan01Utc * 1000);
           // Unlike GetDateFormat, these cases use plain literals: 2 selects the short style, 0 a
           // custom pattern, and any other value the medium style.
           switch (flags) {
           case 2:
               // Short time picture
        	   DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
     		   dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
           	   return dateFormat.format(date);

           case 0:
               // An empty pattern falls through to the default case, so flag 0 with an empty
               // format gives the medium style.
               if (!format.equals("")) {
            	   SimpleDateFormat simpleDateFormat = new SimpleDateFormat(convertMcToJavaFormat(format));
            	   simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                   return simpleDateFormat.format(date);
               }   
               // No break on purpose
               
           default: 
        	   DateFormat dateFormatLong = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        	   dateFormatLong.setTimeZone(TimeZone.getTimeZone("GMT"));
              return dateFormatLong.format(date);
               
          }
  }
// Date & Time Formatting
    static public final int DATE_SHORTDATE         = 0x00000001;  // use short date picture
    static public final int DATE_LONGDATE          = 0x00000002;  // use long date picture
    
    private static String convertMcToJavaFormat(String mcFormat) {
        // Only an exact whole-string match is converted, e.g. "ddd" becomes "EEE" (short
        // day name, a letter that every SimpleDateFormat knows), but "ddd HH:mm" is not.
        if(mcFormat.equals("ddd")) {
        	return  "EEE";
        } else if(mcFormat.equals("dddd")) {
        	return "EEEE";
        } else if(mcFormat.equals("tt")) {
        	return "a";
        }
        // Any other pattern is passed to SimpleDateFormat unchanged and must already be a valid
        // Java pattern, or the constructor throws IllegalArgumentException.
        return mcFormat;
    }
}
