/*
 * Wraps a user name, an int redNum and a list of ids; redNum is not derived from the size of that
 * list.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class RobRedCountEntity extends BaseEntity {
    public RobRedCount result;
    public class RobRedCount {
        public String userName;
        public int redNum;
        public List<Long> redIds;
    }
}
