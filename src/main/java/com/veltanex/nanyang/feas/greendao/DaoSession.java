/*
 * Builds the DAO for SessUser and the DAO for HttpResponse from shared configs, and registers each
 * under its entity class. The constructor clones each DaoConfig before giving it an identity
 * scope, so this session owns its own entity caches. clear() empties both caches.
 */
package com.veltanex.nanyang.feas.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sessUserDaoConfig;
    private final DaoConfig httpResponseDaoConfig;

    private final SessUserDao sessUserDao;

    private final HttpResponseDao httpResponseDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each DAO class; otherwise get returns null and clone
        // throws NullPointerException.
        sessUserDaoConfig = daoConfigMap.get(SessUserDao.class).clone();
        sessUserDaoConfig.initIdentityScope(type);

        httpResponseDaoConfig = daoConfigMap.get(HttpResponseDao.class).clone();
        httpResponseDaoConfig.initIdentityScope(type);

        sessUserDao = new SessUserDao(sessUserDaoConfig, this);

        httpResponseDao = new HttpResponseDao(httpResponseDaoConfig, this);

        registerDao(SessUser.class, sessUserDao);
        registerDao(HttpResponse.class, httpResponseDao);
    }
    
    /**
     * Empties only the in-memory identity scopes. Rows already written to the database stay.
     */
    public void clear() {
        sessUserDaoConfig.getIdentityScope().clear();
        httpResponseDaoConfig.getIdentityScope().clear();
    }

    public SessUserDao getSessUserDao() {
        return sessUserDao;
    }

    public HttpResponseDao getHttpResponseDao() {
        return httpResponseDao;
    }

}
