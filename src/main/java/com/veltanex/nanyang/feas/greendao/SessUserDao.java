/*
 * Maps SessUser objects to rows of the SESS_USER table through greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity into an insert or update statement, and the
 * readEntity overloads rebuild one from a cursor. Column positions 0 to 3 (id, headerPic,
 * loginName, nickName) must agree across the SQL, the Properties indexes, the bind indexes and the
 * cursor offsets. The id is a nullable Long, so an unsaved entity gets its key from AUTOINCREMENT,
 * and updateKeyAfterInsert copies that key back.
 */
package com.veltanex.nanyang.feas.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SESS_USER".
*/
public class SessUserDao extends AbstractDao<SessUser, Long> {

    public static final String TABLENAME = "SESS_USER";

    /**
     * Properties of entity SessUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key, and the last is the column name used in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property HeaderPic = new Property(1, Integer.class, "headerPic", false, "HEADER_PIC");
        public final static Property LoginName = new Property(2, String.class, "loginName", false, "LOGIN_NAME");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
    }


    public SessUserDao(DaoConfig config) {
        super(config);
    }
    
    public SessUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SESS_USER' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'HEADER_PIC' INTEGER," + // 1: headerPic
                "'LOGIN_NAME' TEXT NOT NULL ," + // 2: loginName
                "'NICK_NAME' TEXT NOT NULL );"); // 3: nickName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SESS_USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SessUser entity) {
        // The statement can be reused, so clearing comes first. A null id or headerPic is skipped
        // below, and that column must bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer headerPic = entity.getHeaderPic();
        if (headerPic != null) {
            stmt.bindLong(2, headerPic);
        }
        // Bind indexes are 1-based, one above the column positions. A null loginName or nickName
        // makes bindString throw, which matches the NOT NULL columns.
        stmt.bindString(3, entity.getLoginName());
        stmt.bindString(4, entity.getNickName());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider cursor; for example,
        // offset 3 reads the id from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SessUser readEntity(Cursor cursor, int offset) {
        SessUser entity = new SessUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // headerPic
            cursor.getString(offset + 2), // loginName
            cursor.getString(offset + 3) // nickName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SessUser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHeaderPic(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLoginName(cursor.getString(offset + 2));
        entity.setNickName(cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SessUser entity, long rowId) {
        // Copies the SQLite row id into the entity, so later updates and the identity scope use
        // the generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SessUser entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
