/*
 * Gson body setting a child's drop-off or pick-up state for a date. All four values, including the
 * flag, go out as JSON strings.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetChildStatus {

    @SerializedName("child_id")
    @Expose
    private String child_id;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("dropoff_pickup_time")
    @Expose
    private String dropoff_pickup_time;

    @SerializedName("isDropOffPickedUp")
    @Expose
    private String isDropOffPickedUp;

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDropoff_pickup_time(String dropoff_pickup_time) {
        this.dropoff_pickup_time = dropoff_pickup_time;
    }

    public void setIsDropOffPickedUp(String isDropOffPickedUp) {
        this.isDropOffPickedUp = isDropOffPickedUp;
    }
}
