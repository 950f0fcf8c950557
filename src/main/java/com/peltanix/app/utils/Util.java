/*
 * Offers static helpers for any screen. Each user getter opens RealmController afresh, reads the
 * stored User_tb through getUserInfo and dereferences it without a null check. The date helpers
 * format the current time, or re-format a date string from one pattern to another. Every call
 * creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.peltanix.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.peltanix.app.backend.RealmController;
import com.peltanix.app.param.table.User_tb;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stored user's details, and the date formats the screens and the server share.
 */
public class Util {

    private static User_tb user(Context context) {
        return RealmController.with(context).getUserInfo();
    }

    public static boolean getIsDriver(Context context) {
        return user(context).getDriver();
    }

    public static String getId(Context context) {
        return user(context).getUserId();
    }

    public static String getToken(Context context) {
        return user(context).getToken();
    }

    public static String getFirstName(Context context) {
        return user(context).getFirstName();
    }

    public static String getLastName(Context context) {
        return user(context).getLastName();
    }

    public static String getEmail(Context context) {
        return user(context).getEmail();
    }

    public static String getPhoneNo(Context context) {
        return user(context).getPhoneNo();
    }

    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty also accepts null, so a null or empty email is rejected before the
        // pattern's matcher is ever built.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String FetchCurrentDate() {
        // hh with a gives a 12-hour clock, e.g. "03-05-2024 02:07 PM"; the default locale decides
        // the AM/PM text here and the month names in FetchCurrentDate2.
        return new SimpleDateFormat("MM-dd-yyyy hh:mm a").format(new Date());
    }

    public static String FetchCurrentDate2() {
        return new SimpleDateFormat("dd MMM, yyyy").format(new Date());
    }

    public static String FetchCurrentDate3() {
        // yyyy-MM-dd, e.g. "2024-03-05", is the form DriverJobsTest sends to the server as today's
        // date.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Re-writes value from one date pattern to another, e.g. "2024-03-05" from "yyyy-MM-dd" to
     * "MM-dd-yyyy" gives "03-05-2024". A value that does not match fromPattern comes back as it
     * is.
     */
    public static String ChangeDateFormat(String value, String fromPattern, String toPattern) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern);
            // Strict parsing rejects out-of-range values such as "2024-13-05", which a lenient
            // parser would roll into January of the next year; the rejected value reaches the
            // catch and comes back unchanged.
            from.setLenient(false);
            return new SimpleDateFormat(toPattern).format(from.parse(value));
        } catch (Exception e) {
            return value;
        }
    }
}
