/*
 * Holds the permission string constant for the Baidu location service.
 */
package com.elvator.haoyoujie.ui;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
