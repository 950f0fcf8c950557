/*
 * Gson target for one child in the parent's children reply: ids, names, school and pick-up
 * details, three Integer route flags and a pick_drop_data list. ParentDashboardFragment hands
 * these to its adapter. For a tapped child, it passes the name, childId and id on to live
 * tracking.
 */
package com.peltanix.app.param.response.ParentChildResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One child of the parent, with its pick-up and drop-off records. Serializable, since the list travels to live tracking in an Intent bundle.
 */
public class ParentChildData implements Serializable {

    /**
     * Numeric id that ParentDashboardFragment.getInfo unboxes to an int extra, so a null here
     * throws there.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * A string, separate from the numeric id above; both are sent to live tracking.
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

    /**
     * These flags are Integers and are null when a key is absent, so reading one as an int needs a
     * null check first.
     */
    @SerializedName("is_route_begin")
    @Expose
    private Integer isRouteBegin;

    @SerializedName("is_route_complete")
    @Expose
    private Integer isRouteComplete;

    /**
     * The key is spelled isPickupRootCompleted, in camelCase unlike the underscored keys around
     * it.
     */
    @SerializedName("isPickupRootCompleted")
    @Expose
    private Integer isPickupRootCompleted;

    @SerializedName("pick_drop_data")
    @Expose
    private List<PickDropData> pickDropData;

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

    public Integer getIsRouteBegin() {
        return isRouteBegin;
    }

    public Integer getIsRouteComplete() {
        return isRouteComplete;
    }

    public Integer getIsPickupRootCompleted() {
        return isPickupRootCompleted;
    }

    public List<PickDropData> getPickDropData() {
        return pickDropData;
    }
}
