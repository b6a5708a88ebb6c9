/*
 * Common success code and message that most response types here extend.
 */
package com.veltanex.nanyang.feas.network.response;

public class BaseEntity {
    public int success;
    public String message;
}
