/*
 * Lists store addresses in result with coordinates, name, phone and a headerPic held as a String,
 * unlike the int headerPic used elsewhere.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class ReceiveAddresEntity extends BaseEntity {
    public List<ReceiveAddres> result;

    public class ReceiveAddres {
        public String address;
        public double lat;
        public double lng;
        public String storeName;
        public String headerPic;
        public String phone;
    }
}
