/*
 * Lists nearby entries in result with name, address, mobile and boxed Double coordinates that can
 * be null.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class NearByPacketsEntity extends BaseEntity {
    public List<NearByPacket> result;

    public class NearByPacket {
        public String name;
        public String address;
        public String mobile;
        public Double lat;
        public Double lng;
    }
}
