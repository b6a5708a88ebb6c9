/*
 * Wraps a single int integral returned in result.
 */
package com.veltanex.nanyang.feas.network.response;

public class RegisterEntity extends BaseEntity {
    public Register result;
    public class Register{
        public int integral;
    }
}
