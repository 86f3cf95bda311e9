package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "PUPIL_INFO".
*/
public class PupilInfoDao extends AbstractDao<PupilInfo, Long> {

    public static final String TABLENAME = "PUPIL_INFO";

    public PupilInfoDao(DaoConfig config) {
        super(config);
    }
    
    public PupilInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PUPIL_INFO' (" +
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'PHONE' TEXT," + // 1: phone
                "'NICK_NAME' TEXT," + // 2: nickName
                "'HD_URL' TEXT," + // 3: hdUrl
                "'EMAIL' TEXT," + // 4: email
                "'IS_CURRENT' INTEGER NOT NULL," + // 5: isCurrent
                "'IS_ONLINE' INTEGER NOT NULL," + // 6: isOnline
                "'PASSWORD' TEXT," + // 7: password
                "'IS_TRACK' INTEGER NOT NULL," + // 8: isTrack
                "'B_IS_VALIDITY' INTEGER NOT NULL," + // 9: bIsValidity
                "'AUTHORIZATION' INTEGER NOT NULL," + // 10: authorization
                "'END_VALID_TIME' TEXT," + // 11: endValidTime
                "'LOGO_URL' TEXT," + // 12: logoUrl
                "'PRODUCT_NAME' TEXT," + // 13: productName
                "'LOCALIZATION' INTEGER NOT NULL," + // 14: localization
                "'IMSI' TEXT," + // 15: imsi
                "'COUNTRY_CODE' TEXT );"); // 16: countryCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUPIL_INFO'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PupilInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
 
        String hdUrl = entity.getHdUrl();
        if (hdUrl != null) {
            stmt.bindString(4, hdUrl);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
        stmt.bindLong(6, entity.getIsCurrent() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsOnline() ? 1L: 0L);
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
        stmt.bindLong(9, entity.getIsTrack() ? 1L: 0L);
        stmt.bindLong(10, entity.getBIsValidity());
        stmt.bindLong(11, entity.getAuthorization());
 
        String endValidTime = entity.getEndValidTime();
        if (endValidTime != null) {
            stmt.bindString(12, endValidTime);
        }
 
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(13, logoUrl);
        }
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(14, productName);
        }
        stmt.bindLong(15, entity.getLocalization());
 
        String imsi = entity.getImsi();
        if (imsi != null) {
            stmt.bindString(16, imsi);
        }
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(17, countryCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PupilInfo readEntity(Cursor cursor, int offset) {
        PupilInfo entity = new PupilInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hdUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.getShort(offset + 5) != 0, // isCurrent
            cursor.getShort(offset + 6) != 0, // isOnline
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // password
            cursor.getShort(offset + 8) != 0, // isTrack
            cursor.getInt(offset + 9), // bIsValidity
            cursor.getInt(offset + 10), // authorization
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // endValidTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // logoUrl
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // productName
            cursor.getInt(offset + 14), // localization
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // imsi
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // countryCode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PupilInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHdUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsCurrent(cursor.getShort(offset + 5) != 0);
        entity.setIsOnline(cursor.getShort(offset + 6) != 0);
        entity.setPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsTrack(cursor.getShort(offset + 8) != 0);
        entity.setBIsValidity(cursor.getInt(offset + 9));
        entity.setAuthorization(cursor.getInt(offset + 10));
        entity.setEndValidTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLogoUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setProductName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLocalization(cursor.getInt(offset + 14));
        entity.setImsi(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCountryCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    @Override
    protected Long updateKeyAfterInsert(PupilInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PupilInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity PupilInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property HdUrl = new Property(3, String.class, "hdUrl", false, "HD_URL");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property IsCurrent = new Property(5, boolean.class, "isCurrent", false, "IS_CURRENT");
        public final static Property IsOnline = new Property(6, boolean.class, "isOnline", false, "IS_ONLINE");
        public final static Property Password = new Property(7, String.class, "password", false, "PASSWORD");
        public final static Property IsTrack = new Property(8, boolean.class, "isTrack", false, "IS_TRACK");
        public final static Property BIsValidity = new Property(9, int.class, "bIsValidity", false, "B_IS_VALIDITY");
        public final static Property Authorization = new Property(10, int.class, "authorization", false, "AUTHORIZATION");
        public final static Property EndValidTime = new Property(11, String.class, "endValidTime", false, "END_VALID_TIME");
        public final static Property LogoUrl = new Property(12, String.class, "logoUrl", false, "LOGO_URL");
        public final static Property ProductName = new Property(13, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property Localization = new Property(14, int.class, "localization", false, "LOCALIZATION");
        public final static Property Imsi = new Property(15, String.class, "imsi", false, "IMSI");
        public final static Property CountryCode = new Property(16, String.class, "countryCode", false, "COUNTRY_CODE");
    }

}
