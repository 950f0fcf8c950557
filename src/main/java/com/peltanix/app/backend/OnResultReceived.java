/*
 * Callback that receives a string result tagged with its request.
 */
package com.peltanix.app.backend;

public interface OnResultReceived {
    void dispatchString(RequestSource requestSource, String data);
}
