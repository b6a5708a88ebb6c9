/*
 * Extends BaseEntity with a result list of items. Each item holds text fields, an end_time string,
 * and nullable Long user, color-type and red ids.
 */
package com.veltanex.nanyang.feas.network;

import com.veltanex.nanyang.feas.network.response.BaseEntity;

import java.util.List;

public class QiangYouHuiEntity extends BaseEntity {
	public List<QiangYouHui> result;

	public class QiangYouHui {
		public String name;
		public String description;
		public String num;
		public String storeName;
		public String id;
		public Long userId;
		public String end_time;
		public Long color_type;
		public Long redId;


	}
}
