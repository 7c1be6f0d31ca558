/*
 * Holds the custom MAPS_RECEIVE permission name as a compile-time string constant.
 */
package com.fenlerel.driver.impl;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.fenlerel.driver.impl.permission.MAPS_RECEIVE";
    }
}
