/*
 * Holds one user profile in result, with ids and codes, code pictures, contact details, free-text
 * fields and several int counters and flags.
 */
package com.veltanex.nanyang.feas.network.response;

public class TabUserEntity extends BaseEntity {
    public TabUser result;
    public class TabUser{
        public long userId;
        public int headerPic;
        public String uCode;
        public String userName;
        public String qrcodePic;
        public String barcodePic;
        public int integral;
        public String address;
        public String phone;
        public String wish;
        public String declaration;
        /**
         * isVisible and isRead are ints, not booleans.
         */
        public int isVisible;
        public int isRead;
        public int prizeCount;
        public int secKillCount;
    }
}
