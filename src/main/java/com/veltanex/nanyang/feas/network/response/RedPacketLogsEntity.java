/*
 * Holds one result with a gold count, a double integral, a level string and gold records that
 * carry a type, a source, a proportion and an optional boxed id.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class RedPacketLogsEntity extends BaseEntity {
    public RedPacketLogs result;
    public class RedPacketLogs {
        public int goldNum;
        public double goldIntegral;
        public String level;
        public List<GoldRecord> goldRecords;
        public class GoldRecord {
            public int num;
            public String goldFrom;
            public Long getTime;
            public int type;
            public Long redId; // 1、随机红包 ID
            public String proportion;
        }
    }
}
