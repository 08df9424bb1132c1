/*
 * Holds permission name strings as constants, grouped in a nested permission class.
 */
package com.ixrator.main;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixrator.main.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = ".permission.MAPS_RECEIVE";
    }
}
