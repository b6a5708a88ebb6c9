/*
 * Wraps one result holding three int counters and a list of message strings.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class GetPrizeEntity extends BaseEntity{
    public GetPrize result;
    public class GetPrize {
        public int glodNum;
        public int mrGlodCount;
        public int glodCount;
        public List<String> msg;
    }
}
