/*
 * Gson body for a password change, carrying user_id and password, both as JSON strings. It has
 * only setters, so values go in but are never read back.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {

    @SerializedName("user_id")
    @Expose
    private String user_id;

    @SerializedName("password")
    @Expose
    private String password;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
