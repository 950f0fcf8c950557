package com.peltanix.app.backend;

public class Config {
    /**
     * API appends endpoint paths directly to this, so it must keep its trailing slash. The system
     * property backend.url, when set, points the app at another server, such as the backend
     * stand-in on this machine.
     */
    private static String BASE_URL = System.getProperty("backend.url", "https://login.schoolride.example/api/");
    private static String IMAGE_BASE_URL = "https://login.schoolride.example/api/";
    public static String getBaseUrl(){
        return BASE_URL;
    }
    public static String getImageBaseUrl(){return IMAGE_BASE_URL;}
}
