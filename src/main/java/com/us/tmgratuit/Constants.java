/*
 * Holds the address ServiceManager posts to, and a folder name string.
 */
package com.us.tmgratuit;

public class Constants {

    public static String HomeUrl = "http://content-server.example/homepage.txt";
    public static String musicFolder = "TMGratuit";
}
