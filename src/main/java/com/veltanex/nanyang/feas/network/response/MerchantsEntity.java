/*
 * Carries a list of stores in result, each with id, name, contact details, coordinates, a distance
 * value and int level and distribution codes.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class MerchantsEntity extends BaseEntity{
    public List<Merchants> result;
    public class Merchants {
        public long storeId;
        public String name;
        public int headerPic;
        public String address;
        public String phone;
        public double distance;
        public double lat;
        public double lng;
        public String loginName;
        public int storelevel;
        public int distribution;
    }
}
