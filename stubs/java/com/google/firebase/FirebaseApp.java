// Stand-in for Firebase (com.google.firebase): the app ships no Firebase configuration, so no
// Firebase app is ever initialised in this process and getApps lists none.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    public static List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>();
    }
}
