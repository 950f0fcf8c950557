/*
 * Holds one stop on a route as Gson reads it: the address text, its coordinates as strings, and
 * the children picked up or dropped off there. Only children has a setter, so the list can be
 * replaced after parsing, for example with a filtered subset, while id, address and coordinates
 * stay as received.
 */
package com.peltanix.app.param.response.getChild;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Address {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    @SerializedName("children")
    @Expose
    private List<Child> children;

    public Integer getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<Child> getChildren() {
        return children;
    }

    public void setChildren(List<Child> children) {
        this.children = children;
    }
}
