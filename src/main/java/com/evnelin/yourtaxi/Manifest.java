/*
 * Holds one permission name string as a nested constant.
 */
package com.evnelin.yourtaxi;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.ecs.google.maps.v2.actionbarsherlock.permission.MAPS_RECEIVE";
    }
}
