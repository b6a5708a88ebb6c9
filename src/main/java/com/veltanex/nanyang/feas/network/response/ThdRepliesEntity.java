/*
 * Lists thread replies in result, and each item also carries the nickname and reply of the user
 * being answered, so one item shows a reply together with its parent.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class ThdRepliesEntity extends BaseEntity {
    public List<ThdReplies> result;
    public class ThdReplies{
        public String reply; // 回复内容
        public String nickName; // 回复人昵称
        public long replyTime; // 回复时间
        public String parantNickName; // 被回复人昵称
        public String parantReply; // 被回复人内容
        public long replyId;
        public long userId;
        public int headerPic;
    }
}
