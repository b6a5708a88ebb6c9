/*
 * Lists MyOther records in result, each with a creation time, prize text, picture and a status
 * held as a String.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class MyIntegerEntity extends BaseEntity {
    public List<MyOther> result;
    public class MyOther {
        public long createTime;
        public String prizeinfo;
        public String status;
        public String prizePic;
    }
}
