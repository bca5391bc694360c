/*
 * Builds the single DAO for peripheral records from the supplied config map and registers it under
 * PeripheralModel, so entity-class calls such as loadAll reach it; clear() empties its cache of
 * loaded entities.
 */
package com.rw.garagelink.core.db.dao;

import com.rw.garagelink.models.PeripheralModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig peripheralModelDaoConfig;

    private final PeripheralModelDao peripheralModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
                DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so this session gets its own identity scope instead of sharing
        // cached entities with other sessions built from the same map.
        peripheralModelDaoConfig = daoConfigMap.get(PeripheralModelDao.class).clone();
        peripheralModelDaoConfig.initIdentityScope(type);

        peripheralModelDao = new PeripheralModelDao(peripheralModelDaoConfig, this);

        registerDao(PeripheralModel.class, peripheralModelDao);
    }
    
    public void clear() {
        peripheralModelDaoConfig.clearIdentityScope();
    }

    public PeripheralModelDao getPeripheralModelDao() {
        return peripheralModelDao;
    }

}
