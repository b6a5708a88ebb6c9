/*
 * Keeps session user rows (id, header picture, login name, nickname) in a greenDAO table, through
 * one lazily created instance bound to the application's DaoSession. getUserDao looks a user up by
 * id and returns only the nickname, or null when no row matches. updateUserDao goes through
 * insertOrReplace, insertUserDao through plain insert, and clear deletes every row.
 */
package com.veltanex.nanyang.feas.dbcache;

import com.veltanex.nanyang.feas.SpuuPriApplication;
import com.veltanex.nanyang.feas.greendao.DaoSession;
import com.veltanex.nanyang.feas.greendao.SessUser;
import com.veltanex.nanyang.feas.greendao.SessUserDao;
import com.veltanex.nanyang.feas.tools.D;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UserDataCacher
{
    private static final String TAG = UserDataCacher.class.getCanonicalName();

    private DaoSession mDaoSession;
    private SessUserDao mSessUserDao;
    private static UserDataCacher instance = null;
    
    private UserDataCacher()
    {
    	mDaoSession = SpuuPriApplication.getDaoSession();
    	mSessUserDao = mDaoSession.getSessUserDao();
    }
    
    public static UserDataCacher getInstance()
    {
    	if (instance == null)
    	{
    		instance = new UserDataCacher();
    	}
    	
    	return instance;
    }
	
	/**
	 * The id arrives as a String and is compared with the Id property; with several matches, the
	 * first row's nickname is returned.
	 */
	public String getUserDao(String userId)
	{
		String nickName = null;
		QueryBuilder<SessUser> queryBuilder = mSessUserDao.queryBuilder();
		queryBuilder.where(SessUserDao.Properties.Id.eq(userId));
		List<SessUser> users = queryBuilder.list();
		if ((users != null) && (users.size() > 0))
		{
			D.loge(TAG, "http cache count:" + users.size());
			nickName = users.get(0).getNickName();
		}
		else
		{
			D.loge(TAG, "no http cache.");
		}

		return nickName;
	}
	
	public void updateUserDao(String loginName, String nickName, Integer headerPic, Long userId)
	{
		// A null nickname is stored as "", so getUserDao then returns "" for this user, not null.
		if (nickName == null)
		{
			nickName = "";
		}
		SessUser user = new SessUser(userId, headerPic, loginName, nickName);
		mSessUserDao.insertOrReplace(user);
	}
	
	/**
	 * Unlike both updateUserDao methods, this does not replace an existing row with the same key.
	 */
	public void insertUserDao(SessUser sessUser)
	{
		mSessUserDao.insert(sessUser);
	}
	
	public void updateUserDao(SessUser sessUser)
	{
		mSessUserDao.insertOrReplace(sessUser);
	}
	
	public void clear()
	{
		mSessUserDao.deleteAll();
	}
	
	public List<SessUser> getLoadAll()
	{
		return mSessUserDao.loadAll();
	}
}
