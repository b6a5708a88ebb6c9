/*
 * Wraps the logged-in user record in result, which holds an id, name, contact details, barcode,
 * role and two int balances.
 */
package com.veltanex.nanyang.feas.network.response;

public class LoginEntity extends BaseEntity {
    public User result;
    public class User {
        public long userId;
        public String name;
        /**
         * Held as an int, not as a picture path string.
         */
        public int headerPic;
        public String mobile;
        public String address;
        public String barcode;
        public String role;
        public String bcPic;
        public int integral;
        public int goldNum;
    }
}
