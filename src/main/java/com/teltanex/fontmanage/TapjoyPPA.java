/*
 * Holds one public static string constant, TJC_AWESOME_FONTS.
 */
package com.teltanex.fontmanage;

public class TapjoyPPA
{
	public static final String TJC_AWESOME_FONTS = "YOUR_TAPJOY_APP_ID";
}
