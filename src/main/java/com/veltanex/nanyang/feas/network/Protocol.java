/*
 * Builds server URLs by joining a base host with the endpoint path that each ProtocolType constant
 * returns from its own toString override. generateUrl is the single join point. GET_BRAND is a
 * full address on a separate host and is not built through it. Endpoints ending in "?id=" or
 * "?userId=" yield a URL that still needs the caller to append the query value.
 */
package com.veltanex.nanyang.feas.network;

public class Protocol {
	 /**
	  * Keeps a trailing slash because the paths have no leading one. It is a non-final static, so
	  * reassigning it changes every URL generated afterwards.
	  */
	 public static String DEFAULT_HOST = "http://server.example/ywym/";

	// 通过手机号获取指定的品牌
	public static String GET_BRAND = "http://brand-api.example/api/uu/1.1/scan/byMobile";

	/**
	 * 设置Url地址
	 */
	public static String generateUrl(ProtocolType type) {
		return String.format("%s%s", DEFAULT_HOST, type.toString());
	}

	/**
	 * Each constant overrides toString to return its path. name() still gives the constant name,
	 * while toString() and any string concatenation or logging of a constant give the path.
	 */
	public enum ProtocolType {
		USER_LOGIN { // 用户登陆
			public String toString() {
				return "api/user/userLogin";
			}
		},
		USER_REGIST { // 用户注册
			public String toString() {
				return "api/user/consumerRegister";
			}
		},
		CHANGEPWD { // 密码修改
			public String toString() {
				return "api/user/changePwd";
			}
		},
		CHECK_UPDATE { // 版本更新
			public String toString() {
				return "api/user/checkUpdate";
			}
		},
		/**
		 * Points at an HTML page directly under the host rather than at an api/ endpoint.
		 */
		SHARE_GIFT { // 分享页
			public String toString() {
				return "gift.html";
			}
		},
		CONSUMER_INFO { // 个人信息
			public String toString() {
				return "api/my/getConsumerInfo";
			}
		},
		CONSUMER_INFO_UPD { // 修改个人信息
			public String toString() {
				return "api/my/updConsumerInfo";
			}
		},
		CONSUMER_ORDERS { // 用户  订单
			public String toString() {
				return "api/my/getConsumerOrders";
			}
		},
		CONSUMER_MYAWARD { // 用户 兑换的礼品：您已成功兑换礼品的id
			public String toString() {
				return "api/gift/getMyAward";
			}
		},
		CONSUMER_SORES { // 用户积分面板：积分和等级
			public String toString() {
				return "api/gift/getSores";
			}
		},
		CONSUMER_RECOMMENDS { // 用户加好友：推荐列表
			public String toString() {
				return "api/gift/getRecommends";
			}
		},
		BBS_SECTIONS { // 社区分类
			public String toString() {
				return "api/section/getSections";
			}
		},
		BBS_HOTPOSTS { // 社区热门精华
			public String toString() {
				return "api/section/getHotPosts";
			}
		},
		BBS_SECTIONPOSTS { // 社区分类下的热门帖子列表
			public String toString() {
				return "api/section/getSectionPosts";
			}
		},
		BBS_POSTDETAIL { // 社区帖子内容
			public String toString() {
				return "api/section/postDetail";
			}
		},
		BBS_SUBPOST { // 帖子发布
			public String toString() {
				return "api/section/subPost";
			}
		},
		BBS_SUBREPLY { // 社区回复
			public String toString() {
				return "api/section/subReply";
			}
		},
		BBS_POSTREMARKS { // 社区回复列表
			public String toString() {
				return "api/section/postRemarks";
			}
		},
		RECOMMEND_HOMEACTIVITYLIST { // 推荐
			public String toString() {
				return "api/home/homeActivityList";
			}
		},
		BANNER { // 首页广告轮播
			public String toString() {
				return "api/app/banner";
			}
		},
		/**
		 * This constant and RECOMMEND_GIFT_ACTIVITYDETAIL both end in getActivityDetail but sit
		 * under api/consumer and api/gift, so the constant, not the last path segment, picks the
		 * endpoint.
		 */
		RECOMMEND_CONSUMER_ACTIVITYDETAIL { // 推荐活动详情
			public String toString() {
				return "api/consumer/getActivityDetail";
			}
		},
		RECOMMEND_GIFT_ACTIVITYDETAIL { // 推荐礼品详情
			public String toString() {
				return "api/gift/getActivityDetail";
			}
		},
		RECOMMEND_STOREINACTIVITY { // 推荐活动店铺信息
			public String toString() {
				return "api/consumer/getStoreInActivity";
			}
		},
		RECOMMEND_REMARKINACTIVITY { // 推荐 活动评论列表
			public String toString() {
				return "api/consumer/getRemarkInActivity";
			}
		},
		RECOMMEND_SUBACTIVITYREMARK { // 推荐活动评论：活动检测，功能简单
			public String toString() {
				return "api/consumer/subActivityRemark";
			}
		},
		RECOMMEND_TOINACTIVITYDETAIL { // 推荐活动兑换详情
			public String toString() {
				return "api/consumer/getToInActivityDetail";
			}
		},
		RECOMMEND_SUBACTIVITYINFO { // 推荐活动兑换提交
			public String toString() {//晒码后的  获取验证码用于兑换的
				return "api/consumer/subActivityInfo";
			}
		},
		/**
		 * This entry and the h5 entries after it end in an open query parameter. The generated URL
		 * is only complete once an id is appended.
		 */
		APPTHEME { // 推荐好的促销
			public String toString() {
				return "api/app/h5/appTheme?id=";
			}
		},
		MY_MALL { // 超市
			public String toString() {
				return "api/app/h5/appSc?id=";
			}
		},
		APPSECKILL { // 商城秒杀
			public String toString() {
				return "api/app/h5/appSecKill?id=";
			}
		},
		APPJFLOG{ // 积分通
			public String toString(){
				return "api/app/h5/appJfLog?id=";
			}
		},
		APPLOTTERYDRAWLOG{ // 中奖记录
			public String toString(){
				return"api/app/h5/appLotteryDrawLog?id=";
			}
		},
		APPSECKILLLOG{ // 秒杀记录
			public String toString(){
				return "api/app/h5/appSecKillLog?id=";
			}
		},
		APPYZLOG{ // 验证码记录
			public String toString(){
				return "api/app/h5/appYzLog?id=";
			}
		},
		APPCHECKCODELOG{ // 晒码记录
			public String toString(){
				return "api/app/h5/appCheckCodeLog?id=";
			}
		},
		APPLOTTERYDRAW{ // 抽大奖
			public String toString(){
				return "api/app/h5/appLotteryDraw?id=";
			}
		},
		
		/**
		 * Shares its label with APPJFLOG but is served from api/mall instead of api/app/h5; it
		 * also takes an appended id.
		 */
		MY_TWINS { // 积分通
			public String toString() {
				return "api/mall/myIntegral?id=";
			}
		},
		CONSUMER_INACTIVITY { // 推荐活动我参与的
			public String toString() {
				return "api/my/getConsumerInActivity";
			}
		},
		MY_GIFTS { // 常用礼品：兑换过的礼品
			public String toString() {
				return "api/my/getGifts";
			}
		},
		MY_INTEGRALGIFTS { // 积分礼品：没兑换过的礼品
			public String toString() {
				return "api/my/getOtherGifts";
			}
		},
		MY_COUPONS { // 我的- 可用优惠券列表
			public String toString() {
				return "api/coupons/getConsumerCouponsList";
			}
		},
		MY_COUPONS_DETAIL { // 我的- 优惠券详情
			public String toString() {
				return "api/coupons/getConsumerCouponsDetail";
			}
		},
		GETCOUPONS { // 我的- 兑换优惠券
			public String toString() {
				return "api/coupons/getCoupons";
			}
		},
		ROB_COUPONS { // 首页抢优惠券
			public String toString() {
				return "api/coupons/robCoupons";
			}
		},
		MY_GOLD_RECORDS { // 经验记录
			public String toString() {
				return "api/my/goldRecordes";
			}
		},
		PUSH_GOLD_DETAIL { // 院子消息计划的推送详情
			public String toString() {
				return "api/my/pushGoldDetail";
			}
		},
		USER_GET_LEAF { // 用户-推广链接后领取叶子
			public String toString() {
				return "api/user/getGold";
			}
		},
		PUBLISH_REDPACKET { // 发布红包
			public String toString() {
				return "api/redenvelope/publishRedenvelope";
			}
		},
		ROB_GET_RED_COUNT { // 抢领红包
			public String toString() {
				return "api/redenvelope/getConsumerRedenvelopes";
			}
		},
		ROB_REDPACKET { // 抢领红包(确定是否抢到)
			public String toString() {
				return "api/redenvelope/robRedenvelope";
			}
		},
		REWARD_RULES { // 查看领取规则
			public String toString() {
				return "api/redenvelope/rewardRule";
			}
		},
		NEARBY_USERS { // 首页附近达人
			public String toString() {
				return "api/redenvelope/getHeroes";
			}
		},
		NEARBY_PACKETS { // 首页附近最高红包
			public String toString() {
				return "api/redenvelope/findRedenvelope";
			}
		},
		ORDER_DETAIL { // 订单详情
			public String toString() {
				return "api/my/getOrderDetail";
			}
		},
		SUB_RECOMMEND { // 临柜集币-简单/推荐 兑换提交接口
			public String toString() {
				return "api/user/subRecommend";
			}
		},
		USERCHECKCODE { // 用户-验证码列表
			public String toString() {
				return "api/user/getUserCheckCode";
			}
		},
		/**
		 * Returns the same path as GETLOGINCODE, so both constants request one endpoint.
		 */
		GETCHECKCODE { // 用户-晒码记录
			public String toString() {
				return "api/h5/customer/getCheckCode";
			}
		},
		SMOKING_SMOKEPOSTS {
			public String toString() {
				return "api/section/getSmokePosts";
			}
		},
		USER_RESETPWD {
			public String toString() {
				return "api/user/resetPwd";
			}
		},
		YZM_LOGIN { // 用户-验证码登陆
			public String toString() {
				return "api/user/userYzmLogin";
			}
		},
		/**
		 * Differs from GETCHECKCODE only as an enum constant, so code that switches on the type
		 * can still tell the two uses apart.
		 */
		GETLOGINCODE { // 获取验证码登陆
			public String toString() {
				return "api/h5/customer/getCheckCode";
			}
		},
		USER_USERINFO { // 我的账户信息 用户/达人区别/附近达人（账户信息）
			public String toString() {
				return "api/user/getUserInfo";
			}
		},

		GETNEARBYSHOPS { // 首页附近砖石价格最低商家
			public String toString() {
				return "api/h5/customer/getNearbyShops";
			}
		},

		/**
		 * Unlike the id-suffixed entries, this one expects a user id appended after "userId=".
		 */
		APPYZM {//验证码
			public String toString() {
				return "api/app/h5/appYzm?userId=";
			}
		} ;
	}
}
