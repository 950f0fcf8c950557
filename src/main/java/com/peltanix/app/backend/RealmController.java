package com.peltanix.app.backend;

import android.content.Context;

import com.peltanix.app.param.table.User_tb;

import io.realm.Realm;

/**
 * Gives the screens the default Realm and the stored user. Realm is initialised here, since every
 * screen that reads the store comes through this class first.
 */
public class RealmController {
    private final Realm realm;

    private RealmController(Context context) {
        Realm.init(context.getApplicationContext());
        realm = Realm.getDefaultInstance();
    }

    public static RealmController with(Context context) {
        return new RealmController(context);
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * The signed-in user, or null when none is stored.
     */
    public User_tb getUserInfo() {
        return realm.where(User_tb.class).findFirst();
    }
}
