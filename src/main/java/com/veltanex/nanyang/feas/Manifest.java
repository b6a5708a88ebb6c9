/*
 * Holds the package's custom message permission name as a string constant.
 */
package com.veltanex.nanyang.feas;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.veltanex.nanyang.feas.permission.JPUSH_MESSAGE";
    }
}
