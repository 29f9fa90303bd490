/*
 * Builds the set of DAOs for one session from a map of DaoConfig objects keyed by DAO class. The
 * constructor works in three passes that must stay in this order: it prepares every config, then
 * builds one DAO over each config with this session, then registers each DAO under its entity
 * class. The getters hand out those same DAO instances for the whole life of the session.
 */
package com.renrafen.callerlive.db.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.renrafen.callerlive.db.bean.BlockLogEntity;
import com.renrafen.callerlive.db.bean.BlockNumEntity;
import com.renrafen.callerlive.db.bean.ContactEntity;
import com.renrafen.callerlive.db.bean.ContactNumberTagEntity;
import com.renrafen.callerlive.db.bean.DownloadEntity;
import com.renrafen.callerlive.db.bean.SwitchEntity;
import com.renrafen.callerlive.db.bean.ThemeEntity;

/**
 * Holds one DAO per table, each with its own copy of the master's DaoConfig and an identity scope
 * of the session's type.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig blockNumEntityDaoConfig;
    private final DaoConfig switchEntityDaoConfig;
    private final DaoConfig downloadEntityDaoConfig;
    private final DaoConfig themeEntityDaoConfig;
    private final DaoConfig blockLogEntityDaoConfig;
    private final DaoConfig contactNumberTagEntityDaoConfig;
    private final DaoConfig contactEntityDaoConfig;

    private final BlockNumEntityDao blockNumEntityDao;
    private final SwitchEntityDao switchEntityDao;
    private final DownloadEntityDao downloadEntityDao;
    private final ThemeEntityDao themeEntityDao;
    private final BlockLogEntityDao blockLogEntityDao;
    private final ContactNumberTagEntityDao contactNumberTagEntityDao;
    private final ContactEntityDao contactEntityDao;

    /**
     * daoConfigMap must hold an entry for all seven DAO classes; if one is missing, get returns
     * null, the clone call throws NullPointerException, and no session is built.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The identity scope is set on the clone, so sessions built from the same map, with the
        // same or a different scope type, do not share cached entities.
        blockNumEntityDaoConfig = daoConfigMap.get(BlockNumEntityDao.class).clone();
        // With IdentityScopeType.None no cache is made; with Session, entities loaded by key are
        // cached, so loading the same id a second time returns the same object.
        blockNumEntityDaoConfig.initIdentityScope(type);

        switchEntityDaoConfig = daoConfigMap.get(SwitchEntityDao.class).clone();
        switchEntityDaoConfig.initIdentityScope(type);

        downloadEntityDaoConfig = daoConfigMap.get(DownloadEntityDao.class).clone();
        downloadEntityDaoConfig.initIdentityScope(type);

        themeEntityDaoConfig = daoConfigMap.get(ThemeEntityDao.class).clone();
        themeEntityDaoConfig.initIdentityScope(type);

        blockLogEntityDaoConfig = daoConfigMap.get(BlockLogEntityDao.class).clone();
        blockLogEntityDaoConfig.initIdentityScope(type);

        contactNumberTagEntityDaoConfig = daoConfigMap.get(ContactNumberTagEntityDao.class).clone();
        contactNumberTagEntityDaoConfig.initIdentityScope(type);

        contactEntityDaoConfig = daoConfigMap.get(ContactEntityDao.class).clone();
        contactEntityDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, because each DAO takes its scope
        // from the config it is given.
        blockNumEntityDao = new BlockNumEntityDao(blockNumEntityDaoConfig, this);
        switchEntityDao = new SwitchEntityDao(switchEntityDaoConfig, this);
        downloadEntityDao = new DownloadEntityDao(downloadEntityDaoConfig, this);
        themeEntityDao = new ThemeEntityDao(themeEntityDaoConfig, this);
        blockLogEntityDao = new BlockLogEntityDao(blockLogEntityDaoConfig, this);
        contactNumberTagEntityDao = new ContactNumberTagEntityDao(contactNumberTagEntityDaoConfig, this);
        contactEntityDao = new ContactEntityDao(contactEntityDaoConfig, this);

        // registerDao maps each entity class to its DAO, so session calls such as insert(entity)
        // choose the DAO by the entity's class; an unregistered class finds no DAO.
        registerDao(BlockNumEntity.class, blockNumEntityDao);
        registerDao(SwitchEntity.class, switchEntityDao);
        registerDao(DownloadEntity.class, downloadEntityDao);
        registerDao(ThemeEntity.class, themeEntityDao);
        registerDao(BlockLogEntity.class, blockLogEntityDao);
        registerDao(ContactNumberTagEntity.class, contactNumberTagEntityDao);
        registerDao(ContactEntity.class, contactEntityDao);
    }

    /**
     * The getters return the instances built in the constructor and never create new ones.
     */
    public BlockNumEntityDao getBlockNumEntityDao() {
        return blockNumEntityDao;
    }

    public SwitchEntityDao getSwitchEntityDao() {
        return switchEntityDao;
    }

    public DownloadEntityDao getDownloadEntityDao() {
        return downloadEntityDao;
    }

    public ThemeEntityDao getThemeEntityDao() {
        return themeEntityDao;
    }

    public BlockLogEntityDao getBlockLogEntityDao() {
        return blockLogEntityDao;
    }

    public ContactNumberTagEntityDao getContactNumberTagEntityDao() {
        return contactNumberTagEntityDao;
    }

    public ContactEntityDao getContactEntityDao() {
        return contactEntityDao;
    }

}
