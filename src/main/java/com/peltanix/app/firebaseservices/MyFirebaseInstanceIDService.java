/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.peltanix.app.firebaseservices;

public class MyFirebaseInstanceIDService {
}
