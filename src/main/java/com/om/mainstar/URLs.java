/*
 * Server endpoints, each a path appended to one base address.
 */
package com.om.mainstar;

public class URLs {
    /**
     * Taken from the mainstar.server system property if set; it must end in a slash. The other
     * fields are computed once at class load, so reassigning this later leaves them unchanged.
     */
    public static String NG_ROK_LINK = System.getProperty("mainstar.server", "https://payments-host.example/app1/");
    public static String login = NG_ROK_LINK + "android/login.php";
    public static String setSession = NG_ROK_LINK + "android/setLogin.php";
    public static String MainURL = NG_ROK_LINK + "index.php";
    public static String addblance = NG_ROK_LINK + "android/addblance.php";
    public static String register = NG_ROK_LINK + "android/newaccount.php";
    public static String getUpiId = NG_ROK_LINK + "android/get_upi.php";
}
