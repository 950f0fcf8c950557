/*
 * Holds one child in a stop's children list, filled by Gson and read through getters. Only
 * pickupTime and dropoffTime have setters, so those two times are the only values that can change
 * on a parsed object.
 */
package com.peltanix.app.param.response.getChild;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Child {

    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * childId is text while id is a boxed number, so compare childId with equals.
     */
    @SerializedName("child_id")
    @Expose
    private String childId;

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("school_district")
    @Expose
    private String schoolDistrict;

    @SerializedName("school_address")
    @Expose
    private String schoolAddress;

    @SerializedName("pickup_address")
    @Expose
    private String pickupAddress;

    @SerializedName("pickup_time")
    @Expose
    private String pickupTime;

    @SerializedName("dropoff_time")
    @Expose
    private String dropoffTime;

    /**
     * Both flags are boxed Integers; in DriverJobsTest isPickedUpDropOff reads 1 after the morning
     * drop-off and isDropOffPickedUp reads 1 after the afternoon pickup. A missing key gives null,
     * so compare with Integer.valueOf(1).equals(...) rather than unboxing.
     */
    @SerializedName("isPickedUpDropOff")
    @Expose
    private Integer isPickedUpDropOff;

    @SerializedName("isDropOffPickedUp")
    @Expose
    private Integer isDropOffPickedUp;

    public Integer getId() {
        return id;
    }

    public String getChildId() {
        return childId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSchoolDistrict() {
        return schoolDistrict;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getDropoffTime() {
        return dropoffTime;
    }

    public void setDropoffTime(String dropoffTime) {
        this.dropoffTime = dropoffTime;
    }

    public Integer getIsPickedUpDropOff() {
        return isPickedUpDropOff;
    }

    public Integer getIsDropOffPickedUp() {
        return isDropOffPickedUp;
    }
}
