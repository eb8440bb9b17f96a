/*
 * Maps TestBean to a one-column TEST_BEAN table with no primary key. The static methods create or
 * drop the table, and bindValues writes the single name into a statement. readEntity rebuilds a
 * bean from a cursor, and every key method returns null or false because the table has no key.
 */
package com.calbenor.ble.mgsmart.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mgsmart.entity.app.TestBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TestBeanDao extends AbstractDao<TestBean, Void> {

    /**
     * 表名
     */
    public static final String TABLENAME = "TEST_BEAN";

    /**
     * 表示列名、类型和约束的属性
     */
    public static class Properties {
        /**
         * 表字段
         */
        public final static Property TestName = new Property(0, String.class, "testName", false, "TEST_NAME");
    }

    public TestBeanDao(DaoConfig config) {
        super(config);
    }

    public TestBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建数据库表
     *
     * @param db
     * @param ifNotExists
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "TEST_BEAN"
        // ("TEST_NAME" TEXT);, so repeated calls do not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"TEST_NAME\" TEXT);"); // 0: TestName
    }

    /**
     * 删除数据库表
     *
     * @param db
     * @param ifExists
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TestBean entity) {
        // Clearing first stops a value bound for an earlier entity from staying on the statement
        // when this entity's name is null and its bind is skipped, leaving the column NULL.
        stmt.clearBindings();
        String TestName = entity.getTestName();
        if (TestName != null) {
            stmt.bindString(1, TestName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TestBean entity) {
        // Same binding for the platform SQLiteStatement; both overloads must change together if
        // columns are added.
        stmt.clearBindings();
        String TestName = entity.getTestName();
        if (TestName != null) {
            stmt.bindString(1, TestName);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * 从游标读取一个新的实体
     */
    @Override
    public TestBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL column yields a
        // null name rather than an empty string.
        TestBean entity = new TestBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0)// TEST_NAME
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TestBean entity, int offset) {
        entity.setTestName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
    }


    /**
     * 没有主键，插入后不更新键
     */
    @Override
    protected final Void updateKeyAfterInsert(TestBean entity, long rowId) {
        return null;
    }

    /**
     * 返回实体键，如果可用，如果不可用(设为没有0比较平等或空)。
     */
    @Override
    public Void getKey(TestBean entity) {
        return null;
    }

    /**
     * 是否有有效的key
     */
    @Override
    public boolean hasKey(TestBean entity) {
        return false;
    }

    /**
     * 实体是否可更新
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
