/*
 * Holds one history record as plain mutable fields with a getter and setter for each, storing
 * values exactly as given with no validation or conversion. Dates and times are all kept as
 * Strings, and only the pickup-completion flag is a boxed Integer. It carries no Gson annotations,
 * so any reflection-based mapping works from the raw field names themselves.
 */
package com.peltanix.app.param;

public class HistoryParams {

    /**
     * Eight String fields in one declaration; times stay unparsed text, so callers must agree on
     * their format.
     */
    private String date,child_id,isDropOffPickedUp,pickup_time,dropoff_time,id,dropoff_pickup_time,pickup_dropoff_time;
    /**
     * Boxed, so an unset value stays null, and unboxing it to int throws NullPointerException.
     */
    private Integer isPickupRootCompleted;

    public Integer getIsPickupRootCompleted() {
        return isPickupRootCompleted;
    }

    public void setIsPickupRootCompleted(Integer isPickupRootCompleted) {
        this.isPickupRootCompleted = isPickupRootCompleted;
    }

    public String getPickup_dropoff_time() {
        return pickup_dropoff_time;
    }

    public void setPickup_dropoff_time(String pickup_dropoff_time) {
        this.pickup_dropoff_time = pickup_dropoff_time;
    }

    public String getDropoff_pickup_time() {
        return dropoff_pickup_time;
    }

    public void setDropoff_pickup_time(String dropoff_pickup_time) {
        this.dropoff_pickup_time = dropoff_pickup_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDropoff_time() {
        return dropoff_time;
    }

    public void setDropoff_time(String dropoff_time) {
        this.dropoff_time = dropoff_time;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    public void setPickup_time(String pickup_time) {
        this.pickup_time = pickup_time;
    }

    public String getIsDropOffPickedUp() {
        return isDropOffPickedUp;
    }

    public void setIsDropOffPickedUp(String isDropOffPickedUp) {
        this.isDropOffPickedUp = isDropOffPickedUp;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
