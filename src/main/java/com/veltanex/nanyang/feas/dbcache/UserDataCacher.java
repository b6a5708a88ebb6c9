package com.veltanex.nanyang.feas.dbcache;

import com.veltanex.nanyang.feas.SpuuPriApplication;
import com.veltanex.nanyang.feas.greendao.DaoSession;
import com.veltanex.nanyang.feas.greendao.SessUser;
import com.veltanex.nanyang.feas.greendao.SessUserDao;
import com.veltanex.nanyang.feas.tools.D;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Lazy singleton around the SessUser table in the database.
 */
public class UserDataCacher
{
    private static final String TAG = UserDataCacher.class.getCanonicalName();

    private DaoSession mDaoSession;
    private SessUserDao mDetailsDao;
    private static UserDataCacher instance = null;
    
    private UserDataCacher()
    {
    	mDaoSession = SpuuPriApplication.getDaoSession();
    	mDetailsDao = mDaoSession.getSessUserDao();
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
	 * The argument is matched against the Id column and the nickname is returned; null when no row
	 * matches.
	 */
	public String getUserDao(String url)
	{
		String httpResponse = null;
		QueryBuilder<SessUser> queryBuilder = mDetailsDao.queryBuilder();
		queryBuilder.where(SessUserDao.Properties.Id.eq(url));
		List<SessUser> dataResponses = queryBuilder.list();
		if ((dataResponses != null) && (dataResponses.size() > 0))
		{
			D.loge(TAG, "http cache count:" + dataResponses.size());
			httpResponse = dataResponses.get(0).getNickName();
		}
		else
		{
			D.loge(TAG, "no http cache.");
		}

		return httpResponse;
	}
	
	/**
	 * A null nickname is stored as an empty string; the row is replaced when one with the same key
	 * already exists.
	 */
	public void updateUserDao(String keyUrl, String netResponse, Integer header, Long userId)
	{
		if (netResponse == null)
		{
			netResponse = "";
		}
		SessUser httpCache = new SessUser(userId, header, keyUrl, netResponse);
		mDetailsDao.insertOrReplace(httpCache);
	}
	
	/**
	 * A plain insert, so an existing key makes this fail, unlike the insertOrReplace overload.
	 */
	public void insertUserDao(SessUser sessUser)
	{
		mDetailsDao.insert(sessUser);
	}
	
	public void updateUserDao(SessUser sessUser)
	{
		mDetailsDao.insertOrReplace(sessUser);
	}
	
	/**
	 * Removes every cached user row.
	 */
	public void clear()
	{
		mDetailsDao.deleteAll();
	}
	
	public List<SessUser> getLoadAll()
	{
		return mDetailsDao.loadAll();
	}
}
