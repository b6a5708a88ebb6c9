/*
 * Holds one thread's detail in result, with the post fields marked by comments, two double prices
 * and a list of picture strings.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class TheadDetailsEntity extends BaseEntity {
    public TheadDetailItem result;
    public class TheadDetailItem{
        public String title; // 标题
        public String content; // 内容
        public long createTime; // 创建时间
        public int replyNum; // 回复数
        public String nickName; // 用户昵称
        public long postId; // 主题id
        /**
         * Both prices are primitives and read 0.0 when never set.
         */
        public double hePrice;
        public double tiaoPrice;
        public String smokeType; // 烟气状况
        public String nicotineContent; // 烟碱含量
        public String tarContent; // 焦油含量
        public String cigaretteLength; // 长度
        public List<String> postPics; // 主题图
    }
}
