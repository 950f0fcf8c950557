/*
 * Receives a child's route status from JSON through Gson: a list of Address entries plus the date
 * and three route-state flags. The flags arrive as boxed Integers, whereas BeginRouteRequest sends
 * similar values as Strings, so callers convert between the two.
 */
package com.peltanix.app.param.response.getChild;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetChildData {

    @SerializedName("address")
    @Expose
    private List<Address> address = null;

    @SerializedName("isPickupRootCompleted")
    @Expose
    private Integer isPickupRootCompleted;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("is_route_complete")
    @Expose
    private Integer isRouteComplete;

    /**
     * Boxed Integer: a missing or JSON null value reads back as null, not zero.
     */
    @SerializedName("is_route_begin")
    @Expose
    private Integer isRouteBegin;

    public Integer getIsRouteBegin() {
        return isRouteBegin;
    }

    public void setIsRouteBegin(Integer isRouteBegin) {
        this.isRouteBegin = isRouteBegin;
    }

    public Integer getIsRouteComplete() {
        return isRouteComplete;
    }

    public void setIsRouteComplete(Integer isRouteComplete) {
        this.isRouteComplete = isRouteComplete;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getIsPickupRootCompleted() {
        return isPickupRootCompleted;
    }

    public void setIsPickupRootCompleted(Integer isPickupRootCompleted) {
        this.isPickupRootCompleted = isPickupRootCompleted;
    }

    public List<Address> getAddress() {
        return address;
    }

    public void setAddress(List<Address> address) {
        this.address = address;
    }


}
