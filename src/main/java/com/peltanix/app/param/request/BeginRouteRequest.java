/*
 * Carries the values sent when a route begins or completes, mapped to JSON by Gson. Each field's
 * wire key comes from its @SerializedName, not from the Java name, and @Expose only matters if
 * Gson is built to exclude unannotated fields. Every field, flags and ids included, is a String,
 * so the caller chooses the textual form of each value.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeginRouteRequest {

    /**
     * The capitalised field name never reaches the JSON; the key written and read is
     * pickup_dropoff_time.
     */
    @SerializedName("pickup_dropoff_time")
    @Expose
    private String Pickup_dropoff_time;

    @SerializedName("is_route_begin")
    @Expose
    private String isRouteBegin;

    @SerializedName("route_id")
    @Expose
    private String routeId;

    /**
     * Unlike the snake_case keys around it, this key is camelCase and must be matched exactly as
     * written.
     */
    @SerializedName("isPickupRootCompleted")
    @Expose
    private String isPickupRootCompleted;

    @SerializedName("driver_id")
    @Expose
    private String driverId;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("bus_id")
    @Expose
    private String busId;

    @SerializedName("is_route_complete")
    @Expose
    private String isRouteComplete;

    public String getPickup_dropoff_time() {
        return Pickup_dropoff_time;
    }

    public void setPickup_dropoff_time(String pickup_dropoff_time) {
        // No this prefix is needed because the field and parameter differ only by case; renaming
        // the parameter to match the field would turn this into the parameter assigned to itself.
        Pickup_dropoff_time = pickup_dropoff_time;
    }

    public String getIsRouteBegin() {
        return isRouteBegin;
    }

    public void setIsRouteBegin(String isRouteBegin) {
        this.isRouteBegin = isRouteBegin;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getIsPickupRootCompleted() {
        return isPickupRootCompleted;
    }

    public void setIsPickupRootCompleted(String isPickupRootCompleted) {
        this.isPickupRootCompleted = isPickupRootCompleted;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getIsRouteComplete() {
        return isRouteComplete;
    }

    public void setIsRouteComplete(String isRouteComplete) {
        this.isRouteComplete = isRouteComplete;
    }
}
