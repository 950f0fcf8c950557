/*
 * Wraps the answer's data array; the list is null when the key is missing, so check it before
 * iterating.
 */
package com.peltanix.app.param.response.childDriver;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChildDriverResponse {

    @SerializedName("data")
    @Expose
    private List<ChildDriverData> data;

    public List<ChildDriverData> getData() {
        return data;
    }
}
