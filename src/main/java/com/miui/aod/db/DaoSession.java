/*
 * Holds one pair of DAOs bound to a session. The constructor clones each DAO's configuration from
 * the master's map, so the identity scope set here belongs to this session only. It then builds
 * both DAOs and registers them by entity class, so generic session operations on HistoryEntity or
 * ThemeEntity reach the right DAO.
 */
package com.miui.aod.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historyEntityDaoConfig;
    private final DaoConfig themeEntityDaoConfig;

    private final HistoryEntityDao historyEntityDao;
    private final ThemeEntityDao themeEntityDao;

    public DaoSession(Database db, IdentityScopeType  type, Map<Class<? extends AbstractDao<?,?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity cache of this session apart from other sessions created from
        // the same DaoMaster.
        historyEntityDaoConfig = daoConfigMap.get(HistoryEntityDao.class).clone();
        historyEntityDaoConfig.initIdentityScope(type);

        themeEntityDaoConfig = daoConfigMap.get(ThemeEntityDao.class).clone();
        themeEntityDaoConfig.initIdentityScope(type);

        historyEntityDao = new HistoryEntityDao(historyEntityDaoConfig, this);
        themeEntityDao = new ThemeEntityDao(themeEntityDaoConfig, this);

        registerDao(HistoryEntity.class, historyEntityDao);
        registerDao(ThemeEntity.class, themeEntityDao);
    }

    public HistoryEntityDao getHistoryEntityDao() {
        return historyEntityDao;
    }

    public ThemeEntityDao getThemeEntityDao() {
        return themeEntityDao;
    }

}
