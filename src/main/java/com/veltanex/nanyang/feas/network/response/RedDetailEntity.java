/*
 * Holds one result with four int counters and a list of rob records, each with an amount, a
 * source, a boxed time and a header picture code.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class RedDetailEntity extends BaseEntity {
    public RedDetail result;
    public class RedDetail {
        public int goldNum;
        public int robNum;
        public int redNum;
        public int pushGoldNum;
        public List<RobRecord> robRecords;
        public class RobRecord {
            public int num;
            public String goldFrom;
            public Long getTime;
            public int headerPic;
        }
    }
}
