/*
 * Builds the session's one DAO, for TestBean. The constructor clones that DAO's config from the
 * map, gives the clone an identity scope of the requested type, and registers the DAO with the
 * base session under TestBean.class. clear empties that scope.
 */
package com.calbenor.ble.mgsmart.greendao.gen;

import com.calbenor.ble.mgsmart.entity.app.TestBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig testBeanDaoConfig;
    private final TestBeanDao testBeanDao;
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);
        // Cloning before initIdentityScope gives each session its own scope, so sessions built
        // from the same config map do not share cached entities.
        testBeanDaoConfig = daoConfigMap.get(TestBeanDao.class).clone();
        testBeanDaoConfig.initIdentityScope(type);
        testBeanDao = new TestBeanDao(testBeanDaoConfig, this);
        registerDao(TestBean.class, testBeanDao); }

    public void clear() {
        testBeanDaoConfig.clearIdentityScope(); }

    public TestBeanDao getTestBeanDao() {
        return testBeanDao; }
}
