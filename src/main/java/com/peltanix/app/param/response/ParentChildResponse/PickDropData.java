/*
 * Holds one day's ride record for a child. Gson fills it from a JSON object, matching each field
 * to the key in its @SerializedName, and the record is then read only through getters, since it
 * has no setters. It implements Serializable, so a whole record can be put in an Intent extra or a
 * Bundle. A key missing from the JSON leaves its field null.
 */
package com.peltanix.app.param.response.ParentChildResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One day of a child's rides: the morning leg (pickup_time, pickup_dropoff_time) and the afternoon leg (dropoff_pickup_time, dropoff_time).
 */
public class PickDropData implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("child_id")
    @Expose
    private Integer childId;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("pickup_time")
    @Expose
    private String pickupTime;

    @SerializedName("pickup_dropoff_time")
    @Expose
    private String pickup_dropoff_time;

    @SerializedName("dropoff_pickup_time")
    @Expose
    private String dropoff_pickup_time;

    @SerializedName("dropoff_time")
    @Expose
    private String dropoffTime;

    /**
     * Kept as a boxed Integer like id and childId, so a missing key reads as null, and unboxing it
     * straight into an int would throw.
     */
    @SerializedName("isDropOffPickedUp")
    @Expose
    private Integer isDropOffPickedUp;

    public Integer getId() {
        return id;
    }

    public Integer getChildId() {
        return childId;
    }

    public String getDate() {
        return date;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public String getPickup_dropoff_time() {
        return pickup_dropoff_time;
    }

    public String getDropoff_pickup_time() {
        return dropoff_pickup_time;
    }

    public String getDropoffTime() {
        return dropoffTime;
    }

    public Integer getIsDropOffPickedUp() {
        return isDropOffPickedUp;
    }
}
