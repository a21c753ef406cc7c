/*
 * Holds the name of the custom MAPS_RECEIVE permission as a string constant.
 */
package com.raldevan.csa.raldevan;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.raldevan.csa.raldevan.permission.MAPS_RECEIVE";
    }
}
