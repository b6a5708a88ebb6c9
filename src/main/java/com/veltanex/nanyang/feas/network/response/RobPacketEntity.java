/*
 * Wraps one result that names a user by id and name and gives an int gold number.
 */
package com.veltanex.nanyang.feas.network.response;

public class RobPacketEntity extends BaseEntity {
    public RobPacketResult result;
    public class RobPacketResult {
        public long uid;
        public String uName;
        public int goldNum;
    }
}
