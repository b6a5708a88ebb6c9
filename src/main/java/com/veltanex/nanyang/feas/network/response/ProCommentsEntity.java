/*
 * Lists comments in result with id, time, text, author name, an int header picture code and a
 * level held as a String.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class ProCommentsEntity extends BaseEntity {
    public List<ProComments> result;
    public class ProComments{
        public long remarkId;
        public long createTime;
        public String content;
        public String name;
        public String remarkLevel;
        public int headerPic;
    }
}
