/*
 * Gson body that reports a child's times for one date: child_id, date, pickup_time and
 * dropoff_time, all sent as strings. Fields never set stay null, and a default Gson leaves null
 * fields out of its output.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChildPickup {

    @SerializedName("child_id")
    @Expose
    private String childId;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("pickup_time")
    @Expose
    private String pickupTime;

    @SerializedName("dropoff_time")
    @Expose
    private String dropoffTime;

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public void setDropoffTime(String dropoffTime) {
        this.dropoffTime = dropoffTime;
    }
}
