// Stand-in for Firebase Instance ID: with no Firebase app and no Google servers there is no push
// token, so getToken gives none, as the real one does before a token is issued.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
