/*
 * Callback that gives a listener the current list of participation schemes after that list
 * changes.
 */
package com.veltanex.nanyang.feas.fragment;

import com.veltanex.nanyang.feas.network.response.ParticipationEntivity;

import java.util.List;

/**
 *	列表数据发送改变时，回调当前列表
 */
public interface PrizeChangeListener {
	void onPrizeChange(List<ParticipationEntivity.Participation.Schemes> shemes);
}
