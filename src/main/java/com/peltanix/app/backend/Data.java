/*
 * Holds one static array of state names with a single entry.
 */
package com.peltanix.app.backend;

public class Data {

    public static String[] strArrayState = {
            "INDIA"
    };


}
