/*
 * Builds backend endpoint URLs by appending a fixed relative path to the base URL taken from
 * Config, with no separator added between them. Each method only concatenates and returns a
 * string; none of them makes a request. For example, a base ending in api/ gives api/login from
 * fUserLogin.
 */
package com.peltanix.app.backend;

public class API {

    /**
     * Read from Config once, when this class is first initialized, so every method here uses that
     * same base.
     */
    private static String BASE_URL = Config.getBaseUrl();
    public static String fUserLogin() {

        return BASE_URL+"login";
    }
    public static String fSendOtp() {

        return BASE_URL+"reset-otp";
    }

    public static String fVerifyOtp() {
        return BASE_URL+"verify-otp";
    }
    public static String fGetBuses() {

        return BASE_URL+"buses";
    }
    public static String fGetRoutes() {

        return BASE_URL+"routes";
    }
    public static String fResetPassword() {

        return BASE_URL+"reset-password";
    }
    public static String fChildren()
    {
        return BASE_URL+"children";
    }

    public static String fBeginRouteRequest()
    {
        return BASE_URL+"route-status";
    }
    public static String fChildDropOff(){
        return BASE_URL+"child-dropoff";
    }

    public static String fChildPickup()
    {
        return BASE_URL+"child-pickup";
    }
    public static String fDriverLocation()
    {
        return BASE_URL + "driver-location";
    }
    public static String fProfile()
    {
        // This is the only path that ends in a slash, so a segment appended to it needs no slash
        // of its own.
        return BASE_URL + "profile/";
    }

    public static String fSupport()
    {
        return BASE_URL + "support";
    }

    public static String fParentChildren()
    {
        return BASE_URL + "parent-children";
    }

    public static String fChildStatus()
    {
        return BASE_URL + "child-status";
    }

    public static String fChildDriver()
    {
        return BASE_URL + "child-driver";
    }

    public static String fSetChildStatus() {
        return BASE_URL + "set-child-status";
    }
}
