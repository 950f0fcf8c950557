/*
 * Stores one user's account details plus notification, login and driver flags as a Realm object,
 * with a getter and setter per field. An instance read from Realm is managed, so its setters must
 * run inside a write transaction and its getters reflect the stored row; a newly constructed one
 * is unmanaged until copied into Realm. No field is marked as primary key, so Realm itself
 * enforces no uniqueness on userId.
 */
package com.peltanix.app.param.table;

import io.realm.RealmObject;

public class User_tb extends RealmObject {
    private String userId,password,firstName,lastName,userName,email,phoneNo,token,countryCode;
    /**
     * Boxed Booleans become nullable Realm fields, so an unset flag reads back null, and unboxing
     * it to boolean throws NullPointerException.
     */
    private Boolean isPickUpNotification,isDropOffNotification,isLogin,isDriver;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Accessor names drop the is prefix, so getPickUpNotification reads isPickUpNotification; the
     * other three flags follow the same pattern.
     */
    public Boolean getPickUpNotification() {
        return isPickUpNotification;
    }

    public void setPickUpNotification(Boolean pickUpNotification) {
        isPickUpNotification = pickUpNotification;
    }

    public Boolean getDropOffNotification() {
        return isDropOffNotification;
    }

    public void setDropOffNotification(Boolean dropOffNotification) {
        isDropOffNotification = dropOffNotification;
    }

    public Boolean getLogin() {
        return isLogin;
    }

    public void setLogin(Boolean login) {
        isLogin = login;
    }

    public Boolean getDriver() {
        return isDriver;
    }

    public void setDriver(Boolean driver) {
        isDriver = driver;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
