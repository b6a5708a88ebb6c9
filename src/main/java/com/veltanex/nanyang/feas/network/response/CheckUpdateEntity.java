/*
 * Wraps one update result, whose url comes with its own message, separate from the inherited
 * message.
 */
package com.veltanex.nanyang.feas.network.response;

public class CheckUpdateEntity extends BaseEntity {
    public CheckUpdate result;
    public class CheckUpdate {
        public String url;
        public String message;
    }
}
