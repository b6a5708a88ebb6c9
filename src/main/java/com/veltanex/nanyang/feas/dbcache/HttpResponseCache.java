/*
 * Caches HTTP response bodies in a greenDAO table keyed by URL, through one lazily created
 * instance that takes the application's DaoSession. Reads return the first matching row's response
 * or null. Every write goes through insertOrReplace. Clearing writes an empty response instead of
 * deleting, so a cleared URL reads back as an empty string rather than null.
 */
package com.veltanex.nanyang.feas.dbcache;

import com.veltanex.nanyang.feas.SpuuPriApplication;
import com.veltanex.nanyang.feas.greendao.DaoSession;
import com.veltanex.nanyang.feas.greendao.HttpResponse;
import com.veltanex.nanyang.feas.greendao.HttpResponseDao;
import com.veltanex.nanyang.feas.tools.D;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class HttpResponseCache
{
    private static final String TAG = HttpResponseCache.class.getCanonicalName();

    private DaoSession mDaoSession;
    private HttpResponseDao mHttpResponseDao;
    private static HttpResponseCache instance = null;
    
    private HttpResponseCache()
    {
    	mDaoSession = SpuuPriApplication.getDaoSession();
    	mHttpResponseDao = mDaoSession.getHttpResponseDao();
    }
    
    /**
     * The first call builds the instance, so the application's DaoSession must already be
     * available by then.
     */
    public static HttpResponseCache getInstance()
    {
    	if (instance == null)
    	{
    		instance = new HttpResponseCache();
    	}
    	
    	return instance;
    }
	
	public String geHttpDataResonse(String url)
	{
		String httpResponse = null;
		QueryBuilder<HttpResponse> queryBuilder = mHttpResponseDao.queryBuilder();
		queryBuilder.where(HttpResponseDao.Properties.Url.eq(url));
		List<HttpResponse> dataResponses = queryBuilder.list();
		// With several matching rows, only the first from the list is used.
		if ((dataResponses != null) && (dataResponses.size() > 0))
		{
			D.loge(TAG, "http cache count:" + dataResponses.size());
			httpResponse = dataResponses.get(0).getResponse();
		}
		else
		{
			D.loge(TAG, "no http cache.");
		}

		return httpResponse;
	}
	
    public void updateHttpResponseCache(HttpResponse httpDataCache)
    {
    	if (httpDataCache != null)
    	{
    		mHttpResponseDao.insertOrReplace(httpDataCache);
    	}
    }
    
    public void updateHttpResponseCache(String keyUrl, String netResponse)
    {
    	// A null body is stored as an empty string, so it reads back as "" rather than null.
    	if (netResponse == null)
    	{
    		netResponse = "";
    	}
    	HttpResponse httpCache = new HttpResponse(keyUrl, netResponse);
    	mHttpResponseDao.insertOrReplace(httpCache);
    }

    public void clearHttpCache(String keyUrl)
    {
    	HttpResponse httpCache = new HttpResponse(keyUrl, "");
        mHttpResponseDao.insertOrReplace(httpCache);
    }
}
