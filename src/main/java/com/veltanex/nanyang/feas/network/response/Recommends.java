/*
 * A standalone record, not a BaseEntity subclass; its activityId is a String, while other types
 * use long.
 */
package com.veltanex.nanyang.feas.network.response;

public class Recommends {
    public String activityId;
    public int actType;
    public String imageUrl;
    public String name;
    public String descUrl;
    public String pic;
}
