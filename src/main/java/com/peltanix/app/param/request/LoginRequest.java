/*
 * Gson body for signing in: email, password and user_type, plus device_type and device_token
 * describing the device. Every field is a String with only a setter. The JSON keys come from
 * @SerializedName, so renaming a Java field does not change the request.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("user_type")
    @Expose
    private String user_type;

    @SerializedName("device_type")
    @Expose
    private String device_type;

    @SerializedName("device_token")
    @Expose
    private String device_token;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }
}
