/*
 * Process-wide mutable static state shared between activities, with no synchronization.
 * SplashActivity sets picassoInitialized, and ConfigurationsViewActivity resets idxNavigated and
 * viewType.
 */
package com.velvovia.himnarioadventistainfantil;

public class GlobalVars {
    public static int lastClickedPosition = 0;
    public static String searchText = "";
    public static String categorySearch = "";
    public static boolean isAppVisible = true;
    public static boolean isAppJustOpened = true;
    public static boolean goBackToViewer = false;
    public static boolean picassoInitialized = false;

    public static boolean backPressed = false;
    public static boolean startWithPlaying = false;
    public static int idxNavigated = -1;
    public static String viewType = "";
}
