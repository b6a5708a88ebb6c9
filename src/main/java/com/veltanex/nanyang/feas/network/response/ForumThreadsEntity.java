/*
 * Carries a list of forum threads in result, each with title, body, id, reply count, nickname and
 * an int picture flag.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class ForumThreadsEntity extends BaseEntity {
    public List<ForumThreadItem> result;
    public class ForumThreadItem{
        public int replyNum; //回复数
        public String title; // 标题
        public String content; //内容
        public long postId; //主题Id
        public int hasPic; //有无图片
        public long createTime; // 创建时间
        public String nickName; // 用户昵称
    }
}
