/*
 * Lists user records in result, each with an account, a name and an int header picture code.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class UserInfoEntity extends BaseEntity {
    public List<UserInfo> result;

    public class UserInfo{
        public String userLogin;// 账号
        public String userName;
        public int headerPic;
    }
}
