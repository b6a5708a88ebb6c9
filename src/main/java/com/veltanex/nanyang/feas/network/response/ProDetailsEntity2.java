/*
 * Another shape for promotion details: name, picture, time range and id, a code, barcode and QR
 * picture strings, prize entries and scheme strings.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class ProDetailsEntity2 extends BaseEntity {
    public ProDetails result;
    public class ProDetails{
        public String name;
        public String pic;
        public long startTime;
        public long endTime;
        public long activityId;
        public String uCode;
        public String barcodePic;
        public String qrcodePic;
        public List<ProPrizes2> prizeInfos;
        public List<String> schemes;
        /**
         * Uses pic and prizeName instead of the prizeInfo and prizePic used in ProDetailsEntity.
         */
        public class ProPrizes2{
            public String pic;
            public String prizeName;
        }
    }
}
