/*
 * Holds one award summary in result, with an integral count, the recommended users, one prize
 * string and the full list of prize strings.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class MyAwardEntity extends BaseEntity {
    public MyAward result;

    public class MyAward {
        public int integral;
        public List<Recommend> recommends;
        public String getPrize;
        public List<String> allPrizes;

        /**
         * A non-static inner class that MyAllyEntity also uses, so plain Java code needs a MyAward
         * instance to create one.
         */
        public class Recommend {
            public String userName;
            public int headerPic;
            public long inTime;
            public long uid;
        }
    }
}
