/*
 * Wraps a list of remark posts in result, pairing the poster's nickname with the post's text,
 * picture, reply count and creation time.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class BrandRemarkEntity extends BaseEntity {
    public List<BrandRemarkItem> result;
    public class BrandRemarkItem{
        public String nickName; // 用户昵称
        public int replyNum; // 回复数
        public String title; // 标题
        public String content; // 内容
        public long postId; //主题Id
        public String postPic; // 主题图
        public long createTime; // 创建时间
    }
}
