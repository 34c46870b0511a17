/*
 * Checks DateTime's date and time formatting with New York as the default zone and the US locale.
 * Midnight UTC is still the previous day there, so the expected strings show the formatting works
 * in UTC. The defaults are JVM-wide, so each test saves them first and restores them after.
 */
package com.almevel.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateTimeTest
{
    // 2023-11-15 00:00:00 UTC, still the 14th in a zone west of UTC.
    private static final int MIDNIGHT_UTC = 1700006400;
    private TimeZone zone;
    private Locale locale;

    @Before
    public void westOfUtc()
    {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore()
    {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void dateStylesShowTheUtcDay()
    {
        assertEquals("11/15/23", DateTime.GetDateFormat(DateTime.DATE_SHORTDATE, MIDNIGHT_UTC, null));
        assertEquals("November 15, 2023", DateTime.GetDateFormat(DateTime.DATE_LONGDATE, MIDNIGHT_UTC, null));
        // Flag 7 gives the long date as well.
        assertEquals("November 15, 2023", DateTime.GetDateFormat(7, MIDNIGHT_UTC, null));
        // A custom pattern is applied as given when the flag is 0.
        assertEquals("2023-11-15", DateTime.GetDateFormat(0, MIDNIGHT_UTC, "yyyy-MM-dd"));
    }

    @Test
    public void customPatternsAreConverted()
    {
        // ddd and dddd become the short and full day names; 2023-11-15 is a Wednesday.
        assertEquals("Wed", DateTime.GetDateFormat(0, MIDNIGHT_UTC, "ddd"));
        assertEquals("Wednesday", DateTime.GetDateFormat(0, MIDNIGHT_UTC, "dddd"));
        // 3600 s past midnight UTC is 1 AM, so tt gives AM.
        assertEquals("AM", DateTime.GetTimeFormat(0, MIDNIGHT_UTC + 3600, "tt"));
        // Only a whole pattern is converted.
        assertEquals("015 00:00", DateTime.GetDateFormat(0, MIDNIGHT_UTC, "ddd HH:mm"));
    }

    @Test
    public void timeStylesShowTheUtcTime()
    {
        // 3720 s is 1:02. Newer JDK locale data puts a narrow no-break space before AM, which
        // replace turns into a plain space.
        assertEquals("1:02 AM", DateTime.GetTimeFormat(2, MIDNIGHT_UTC + 3720, null).replace('\u202f', ' '));
        // 3723 s is 01:02:03 in UTC.
        assertEquals("01:02:03", DateTime.GetTimeFormat(0, MIDNIGHT_UTC + 3723, "HH:mm:ss"));
        // An empty custom pattern, like any other flag, gives the medium style.
        assertEquals("1:02:03 AM", DateTime.GetTimeFormat(0, MIDNIGHT_UTC + 3723, "").replace('\u202f', ' '));
        // Flag 9 also gives the medium style.
        assertEquals("1:02:03 AM", DateTime.GetTimeFormat(9, MIDNIGHT_UTC + 3723, null).replace('\u202f', ' '));
    }
}
