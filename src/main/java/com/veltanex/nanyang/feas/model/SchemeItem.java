package com.veltanex.nanyang.feas.model;

/***
 * 计划单的信息
 * 作用：活动商家，活动排期，商家名称
 */
public class SchemeItem {
	// 排期
	public int num;
	// 商家id
	public long brandId;
	// 商家名称
	public String brandUnit;
}
