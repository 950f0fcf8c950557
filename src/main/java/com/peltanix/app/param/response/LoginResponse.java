/*
 * Gson target for login and profile replies: a numeric ReturnCode, a ReturnMessage, and a nested
 * Data with the user's id, names, email, phone, country code and token. AccountFragment treats a
 * ReturnCode above zero as success before reading Data.
 */
package com.peltanix.app.param.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, as login and profile answer it.
 */
public class LoginResponse {

    @SerializedName("ReturnCode")
    @Expose
    private Integer ReturnCode;

    @SerializedName("ReturnMessage")
    @Expose
    private String ReturnMessage;

    @SerializedName("data")
    @Expose
    private Data data;

    public Integer getReturnCode() {
        return ReturnCode;
    }

    public String getReturnMessage() {
        return ReturnMessage;
    }

    public Data getData() {
        return data;
    }

    /**
     * Static nested class, so Gson can build it without an outer LoginResponse instance.
     */
    public static class Data {

        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("first_name")
        @Expose
        private String firstName;

        @SerializedName("last_name")
        @Expose
        private String lastName;

        @SerializedName("email")
        @Expose
        private String email;

        @SerializedName("phone_number")
        @Expose
        private String phoneNumber;

        @SerializedName("country_code")
        @Expose
        private String country_code;

        @SerializedName("token")
        @Expose
        private String token;

        public Integer getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getToken() {
            return token;
        }
    }
}
