/*
 * Holds email box records in a SQLite table, with the usual accessors over the annotated columns.
 * findMyBoxList is the only query and returns the active boxes whose owner equals the last
 * original account from CrmAppContext.
 */
package net.quarora.crm.data.dalex.basedata;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class EntityEmailBoxDALEx extends SqliteBaseDALEx {

    /**
     * Primary key for the box row.
     */
    @DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
    private String     recid;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String     owner;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String     accountid;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String     username;

    @DatabaseField(Type = FieldType.INT)
    private int        recversion;

    @DatabaseField(Type = FieldType.INT)
    private int        recstatus;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String     nickname;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String     signature;

    /**
     * Returns the DAO instance from SqliteDao that findMyBoxList is called on.
     */
    public static EntityEmailBoxDALEx get() {
        return SqliteDao.getDao(EntityEmailBoxDALEx.class, true);
    }

    /**
     * The owner is bound as a parameter and recstatus = 1 keeps only active boxes; there is no
     * ORDER BY, so row order is whatever SQLite returns.
     */
    public List<EntityEmailBoxDALEx> findMyBoxList() {
        return findList("select * from " + TABLE_NAME + " where recstatus = 1 and owner = ?", new String[] { CrmAppContext.getInstance().getLastOriginalAccount() });
    }

    public String getRecid() {
        return recid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public int getRecversion() {
        return recversion;
    }

    public void setRecversion(int recversion) {
        this.recversion = recversion;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

}
