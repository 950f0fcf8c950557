/*
 * Gson target for the parent's children reply: a ReturnCode and a data list of ParentChildData.
 * ParentDashboardFragment shows the list only when ReturnCode is above zero.
 */
package com.peltanix.app.param.response.ParentChildResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParentChild {

    @SerializedName("ReturnCode")
    @Expose
    private Integer ReturnCode;

    @SerializedName("data")
    @Expose
    private List<ParentChildData> data;

    public Integer getReturnCode() {
        return ReturnCode;
    }

    public List<ParentChildData> getData() {
        return data;
    }
}
