/*
 * Sets up process-wide state when the app starts: a static application Context, a lazily opened
 * greenDAO session and the global ImageLoader. onCreate must run before getContext or
 * getDaoSession is used, because both rely on the mContext stored there.
 */
package com.veltanex.nanyang.feas;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veltanex.nanyang.feas.greendao.DaoMaster;
import com.veltanex.nanyang.feas.greendao.DaoSession;

/**
 * 应用：全局 Context、greenDAO 数据库和图片加载器
 */
public class SpuuPriApplication extends Application {

	private static final String DB_NAME = "feas-db";

	private static Context mContext;
	private static DaoSession daoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// Cleared here so that the first getDaoSession call opens the database with the Context
		// just stored.
		daoSession = null;
		initImageLoader(mContext);
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * 第一次调用时打开数据库
	 */
	public static DaoSession getDaoSession() {
		if (daoSession == null) {
			// DevOpenHelper opens or creates the database file named by DB_NAME. The session is
			// built once and reused by every later call.
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(mContext, DB_NAME, null);
			DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	private static void initImageLoader(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.build();
		// Every display call that passes no options of its own caches images in memory and on
		// disk.
		ImageLoader.getInstance().init(config);
	}
}
