/*
 * Wraps the children answer's data object; getData returns null when that key is missing.
 */
package com.peltanix.app.param.response.getChild;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetChildResponse {

    @SerializedName("data")
    @Expose
    private GetChildData data;

    public GetChildData getData() {
        return data;
    }
}
