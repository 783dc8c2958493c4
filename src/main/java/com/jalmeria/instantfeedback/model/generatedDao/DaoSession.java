/*
 * Builds and owns one greenDAO DAO for each of five entity types, all sharing one SQLiteDatabase.
 * The constructor copies each DAO's template config out of the supplied map and gives the copy an
 * identity scope of the requested type. It then creates the DAO against that copy and this
 * session, and registers it under its entity class so the base session can route generic entity
 * calls to it. The getters hand out those same DAO instances, and clear() empties every
 * identity-scope cache at once.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones of the template configs; each clone carries this session's own identity
     * scope, so two sessions built from the same map do not share cached entities.
     */
    private final DaoConfig mIFAppSettingsDaoConfig;
    private final DaoConfig mIFLocalizedCategoryDaoConfig;
    private final DaoConfig mIFCategoryDaoConfig;
    private final DaoConfig mIFFeedbackDaoConfig;
    private final DaoConfig mIFUserDaoConfig;

    private final MIFAppSettingsDao mIFAppSettingsDao;
    private final MIFLocalizedCategoryDao mIFLocalizedCategoryDao;
    private final MIFCategoryDao mIFCategoryDao;
    private final MIFFeedbackDao mIFFeedbackDao;
    private final MIFUserDao mIFUserDao;

    /**
     * daoConfigMap must hold an entry for each of the five DAO classes; a missing entry makes get
     * return null, and the clone() call that follows throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        mIFAppSettingsDaoConfig = daoConfigMap.get(MIFAppSettingsDao.class).clone();
        mIFAppSettingsDaoConfig.initIdentityScope(type);

        mIFLocalizedCategoryDaoConfig = daoConfigMap.get(MIFLocalizedCategoryDao.class).clone();
        mIFLocalizedCategoryDaoConfig.initIdentityScope(type);

        mIFCategoryDaoConfig = daoConfigMap.get(MIFCategoryDao.class).clone();
        mIFCategoryDaoConfig.initIdentityScope(type);

        mIFFeedbackDaoConfig = daoConfigMap.get(MIFFeedbackDao.class).clone();
        mIFFeedbackDaoConfig.initIdentityScope(type);

        mIFUserDaoConfig = daoConfigMap.get(MIFUserDao.class).clone();
        mIFUserDaoConfig.initIdentityScope(type);

        // DAOs are built only after all five configs exist, because each DAO constructor takes its
        // config and this session.
        mIFAppSettingsDao = new MIFAppSettingsDao(mIFAppSettingsDaoConfig, this);
        mIFLocalizedCategoryDao = new MIFLocalizedCategoryDao(mIFLocalizedCategoryDaoConfig, this);
        mIFCategoryDao = new MIFCategoryDao(mIFCategoryDaoConfig, this);
        mIFFeedbackDao = new MIFFeedbackDao(mIFFeedbackDaoConfig, this);
        mIFUserDao = new MIFUserDao(mIFUserDaoConfig, this);

        // Registration is keyed by entity class, not DAO class, which lets the base session find
        // the right DAO starting from an entity object.
        registerDao(MIFAppSettings.class, mIFAppSettingsDao);
        registerDao(MIFLocalizedCategory.class, mIFLocalizedCategoryDao);
        registerDao(MIFCategory.class, mIFCategoryDao);
        registerDao(MIFFeedback.class, mIFFeedbackDao);
        registerDao(MIFUser.class, mIFUserDao);
    }

    /**
     * Drops every cached entity from the five identity scopes, so later loads read rows from the
     * database again instead of returning objects loaded earlier.
     */
    public void clear() {
        mIFAppSettingsDaoConfig.getIdentityScope().clear();
        mIFLocalizedCategoryDaoConfig.getIdentityScope().clear();
        mIFCategoryDaoConfig.getIdentityScope().clear();
        mIFFeedbackDaoConfig.getIdentityScope().clear();
        mIFUserDaoConfig.getIdentityScope().clear();
    }

    public MIFAppSettingsDao getMIFAppSettingsDao() {
        return mIFAppSettingsDao;
    }

    public MIFLocalizedCategoryDao getMIFLocalizedCategoryDao() {
        return mIFLocalizedCategoryDao;
    }

    public MIFCategoryDao getMIFCategoryDao() {
        return mIFCategoryDao;
    }

    public MIFFeedbackDao getMIFFeedbackDao() {
        return mIFFeedbackDao;
    }

    public MIFUserDao getMIFUserDao() {
        return mIFUserDao;
    }

}
