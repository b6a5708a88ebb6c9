/*
 * Holds a participation form's data in memory only: name, address, phone, prize info, scheme and
 * package lists, and the sendIn value. Screens that go through getInstance share one object, so
 * values set on one step stay readable on the next until overwritten. Nothing here resets them or
 * writes them to storage. The constructor is the default public one, so an object made with new
 * does not share this state.
 */
package com.veltanex.nanyang.feas.dbcache;

import com.veltanex.nanyang.feas.model.SchemeItem;
import com.veltanex.nanyang.feas.network.response.ParticipationEntivity;

import java.util.List;

public class ParticipateJoinDataCache
{

	private List<SchemeItem> schemes;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 地址
	 */
	private String addres;
	/**
	 * 手机号码
	 */
	private String phone;
	/**
	 * 奖品信息
	 */
	private List<ParticipationEntivity.Participation.Priz> prizeinfos;

	/**
	 * 方案信息
	 */
	private List<ParticipationEntivity.Participation.Schemes> pakageList;

	/**
	 * 是否是送货方式
	 */
	private int sendIn;

	private static ParticipateJoinDataCache instance = null;

	public static ParticipateJoinDataCache getInstance()
	{
		if (instance == null)
		{
			instance = new ParticipateJoinDataCache();
		}

		return instance;
	}

	public int getSendIn()
	{
		return sendIn;
	}

	public void setSendIn(int sendIn)
	{
		this.sendIn = sendIn;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAddres()
	{
		return addres;
	}

	public void setAddres(String addres)
	{
		this.addres = addres;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public List<ParticipationEntivity.Participation.Priz> getPrizeinfos()
	{
		return prizeinfos;
	}

	/**
	 * Setters keep the caller's list itself, so later changes to that list show through the
	 * getters.
	 */
	public void setPrizeinfos(List<ParticipationEntivity.Participation.Priz> prizeinfos)
	{
		this.prizeinfos = prizeinfos;
	}

	public List<ParticipationEntivity.Participation.Schemes> getPakageList()
	{
		return pakageList;
	}

	public void setPakageList(List<ParticipationEntivity.Participation.Schemes> pakageList)
	{
		this.pakageList = pakageList;
	}

	public List<SchemeItem> getSchemes()
	{
		return schemes;
	}

	public void setSchemes(List<SchemeItem> schemes)
	{
		this.schemes = schemes;
	}

}
