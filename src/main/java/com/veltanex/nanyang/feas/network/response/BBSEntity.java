/*
 * Carries a list of board sections in result, each with a title, picture, id and two thread
 * counts.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class BBSEntity extends BaseEntity {
    public List<BBSObj> result;
    public class BBSObj {
        public String title;
        public String pic;
        public long sectionId;
        public long titleNum;
        public long currTitleNum;
    }
}
