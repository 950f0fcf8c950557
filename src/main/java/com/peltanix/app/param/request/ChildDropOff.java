/*
 * Describes one child's drop-off or pickup event for Gson to serialize, with wire keys fixed by
 * @SerializedName. Times and the picked-up flag are Strings while the child id is a boxed Integer,
 * so Gson writes it as a JSON number. With Gson's default settings, fields left null are omitted
 * from the output rather than sent as null.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChildDropOff {

    @SerializedName("pickup_time")
    @Expose
    private String pickup_time;

    @SerializedName("pickup_dropoff_time")
    @Expose
    private String pickup_dropoff_time;

    /**
     * Key word order is isPickedUpDropOff, the reverse of HistoryParams' isDropOffPickedUp, so the
     * two names are not interchangeable.
     */
    @SerializedName("isPickedUpDropOff")
    @Expose
    private String isPickedUpDropOff;

    @SerializedName("child_id")
    @Expose
    private Integer childId;
    @SerializedName("dropoff_time")
    @Expose
    private String dropoffTime;
    @SerializedName("date")
    @Expose
    private String date;

    public String getPickup_time() {
        return pickup_time;
    }

    public void setPickup_time(String pickup_time) {
        this.pickup_time = pickup_time;
    }

    public String getPickup_dropoff_time() {
        return pickup_dropoff_time;
    }

    public void setPickup_dropoff_time(String pickup_dropoff_time) {
        this.pickup_dropoff_time = pickup_dropoff_time;
    }

    public String getIsPickedUpDropOff() {
        return isPickedUpDropOff;
    }

    public void setIsPickedUpDropOff(String isPickedUpDropOff) {
        this.isPickedUpDropOff = isPickedUpDropOff;
    }

    public Integer getChildId() {
        return childId;
    }

    public void setChildId(Integer childId) {
        this.childId = childId;
    }

    public String getDropoffTime() {
        return dropoffTime;
    }

    public void setDropoffTime(String dropoffTime) {
        this.dropoffTime = dropoffTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


}
