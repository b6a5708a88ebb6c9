/*
 * Lists nearby users in result, each with an id, two name fields, an int header picture code and a
 * double value.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class NearByUsersEntity extends BaseEntity {
    public List<NearByUser> result;
    public class NearByUser {
        public long userId;
        public String userName;
        public String heroName;
        public int headerPic;
        public double goldIntegral;
    }
}
