/*
 * Compile-time integer resource ids for the app_name and addon_connection_not_authorised strings.
 */
package com.almevel.resources;

public final class StringIds
{

    /* resId */ public static final int app_name = 0x7f030003;
    /* resId */ public static final int addon_connection_not_authorised =0x7f030000;

}
