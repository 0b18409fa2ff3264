/*
 * Holds mutable static state for the package: two default server base URLs, a shared Calendar and
 * a list of server strings.
 */
package com.velvovia.advenzutils;

import java.util.ArrayList;
import java.util.Calendar;

public class GlobalUtilitiesVars {
    public  static String onlineApiServer = "http://api.sample-server.example";
    public static String onlineFileServer = "http://sample-server.example";
    public  static Calendar googleDate;
    public static ArrayList<String> serversTried = new ArrayList<>();
}
