/*
 * Holds the response text that ServiceManager fetches from the home address.
 */
package com.us.tmgratuit;

public class Globals {
    public static String g_HomeUrl = "";
}
