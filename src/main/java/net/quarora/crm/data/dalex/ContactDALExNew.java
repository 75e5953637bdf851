/*
 * Stores contact rows in a SQLite table mapped by the annotation-based ORM of SqliteBaseDALEx,
 * where each @DatabaseField field is a column and userid is the primary key. Callers reach the
 * table through get() and then run the lookups and searches, which all build parameterized SQL and
 * read results either through findList/findOne or by walking a Cursor themselves. The two keyword
 * searches match one text on four columns, keep only recstatus 1, upper-case namepinyin in memory
 * and move rows whose pinyin initial is "#" behind the rest. The email search merges mailbox
 * accounts with the contacts' own addresses and yields one entry per distinct name and address
 * pair. The onSetCursorValueComplete override replaces the stored deptname with the name held in
 * the department table whenever deptid is set.
 */
package net.quarora.crm.data.dalex;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.corelib.util.CorePinYinUtil;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.dalex.basedata.EntityEmailBoxDALEx;
import net.quarora.crm.widget.emailtextarea.EmailContactListModel;

/**
 * Each instance serves both as the data access object and as one contact row filled from a cursor.
 */
public class ContactDALExNew extends SqliteBaseDALEx {
    /**
     * Column names spliced into the SQL below; each must match the matching column of the mapped
     * table or the queries fail at run time.
     */
    public static final String ACCOUNTNAME = "accountname";
    public static final String From_Contact = "From_Contact";
    public static final String DEPTNAME = "deptname";
    public static final String USERNAME = "username";
    public static final String USERID = "userid";
    public static final String USEREMAIL = "useremail";
    public static final String USERPHONE = "userphone";
    public static final String RECSTATUS = "recstatus";
    public static final String NAMEPINYIN = "namepinyin";

    /**
     * Gives callers the DAO for this table from SqliteDao, in the same way
     * EntityEmailBoxDALEx.get() and EntityDeptDALEx.get() are used below.
     */
    public static ContactDALExNew get() {
        return SqliteDao.getDao(ContactDALExNew.class, true);
    }

    /**
     * Primary key; queryByUserId, queryByUserIds and the id filters of queryBySearch bind it as
     * text.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT,primaryKey = true)
    private int userid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String username;

    @DatabaseField(Type =DatabaseField.FieldType.VARCHAR)
    private String usericon;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String userphone;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String userjob;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String workcode;

    /**
     * Must be non-null and non-empty for queryByDeptIdWithEmail and the email search, which splits
     * it on ";" into several addresses.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String useremail;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int usersex;

    /**
     * The searches return only rows where this is 1; countAll and the plain lookups ignore it.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;

    /**
     * Sort key for every list query; the keyword searches upper-case it on the returned objects
     * only, not in the table.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String namepinyin;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String deptid;

    /**
     * Matched by the keyword searches as stored, but onSetCursorValueComplete may replace it on
     * the loaded object, so a row can match on a name it no longer shows.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String deptname;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String usertel;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String enterprise;

    /**
     * Matched by queryByAccountName.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String accountname;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int flag;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public String getUserjob() {
        return userjob;
    }

    public void setUserjob(String userjob) {
        this.userjob = userjob;
    }

    public String getWorkcode() {
        return workcode;
    }

    public void setWorkcode(String workcode) {
        this.workcode = workcode;
    }

    public String getUseremail() {
        return useremail;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    public int getUsersex() {
        return usersex;
    }

    public void setUsersex(int usersex) {
        this.usersex = usersex;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public String getNamepinyin() {
        return namepinyin;
    }

    public void setNamepinyin(String namepinyin) {
        this.namepinyin = namepinyin;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getUsertel() {
        return usertel;
    }

    public void setUsertel(String usertel) {
        this.usertel = usertel;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getAccountname() {
        return accountname;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Counts every row, whatever its recstatus.
     */
    public int countAll(){
        return count("select count(*) from " + TABLE_NAME , new String[]{});
    }

    public List<ContactDALExNew> queryByDeptId(String deptId) {
        // Returns all rows of one department, including those whose recstatus is not 1, sorted by
        // pinyin ignoring case.
        return findList("select * from " + TABLE_NAME + " where deptid = ? ORDER BY " + NAMEPINYIN + " COLLATE NOCASE", new String[]{deptId});
    }



    /**
     * Rows whose email is NULL or an empty string are both excluded; recstatus is not checked.
     */
    public List<ContactDALExNew> queryByDeptIdWithEmail(String deptId) {
        //根据部门和邮箱查询是否是邮件联系人
        return findList("select * from " + TABLE_NAME + " where deptid = ? and " + USEREMAIL + " is not null and " + USEREMAIL + " <> ''" + " ORDER BY " + NAMEPINYIN + " COLLATE NOCASE", new String[]{deptId});
    }

    /**
     * Keyword search limited to one department. If the table does not exist, an empty list comes
     * back, and since models is filled only after the loop, any exception also yields an empty
     * list.
     */
    public List<ContactDALExNew> queryByDeptId(String deptId,String query){
        List<ContactDALExNew> models = new ArrayList<ContactDALExNew>();
        List<ContactDALExNew> nlist = new ArrayList<ContactDALExNew>();//姓名
        List<ContactDALExNew> plist = new ArrayList<ContactDALExNew>();//hash
        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME)) {
                return models;
            }
            String condition = "(" + USERNAME + " like ? or " +
                    DEPTNAME + " like ? or " +
                    NAMEPINYIN + " like ? or " +
                    USERPHONE + " like ?)  ";
            // An empty query gives "%%", which matches any non-null value, so every active row of
            // the department is returned unless all four columns are NULL; a null query becomes
            // the text "%null%".
            String like = "%" + query + "%";
            // Arguments bind in order: deptId, then the same pattern for username, deptname,
            // namepinyin and userphone.
            cursor = db.find("select * from " + TABLE_NAME + " where deptid = ? and " + RECSTATUS + " =1 and" + condition + " ORDER BY " + NAMEPINYIN + " COLLATE NOCASE", new String[]{deptId, like, like, like, like});
            while (cursor != null && cursor.moveToNext()) {
                ContactDALExNew cdalen = new ContactDALExNew();
                cdalen.setAnnotationField(cursor);
                //小写改为大写
                if (!TextUtils.isEmpty(cdalen.getNamepinyin())) {
                    cdalen.setNamepinyin(cdalen.getNamepinyin().toUpperCase());
                }
                // Rows for which CorePinYinUtil reports "#" go to plist, the rest to nlist; each
                // group keeps the SQL order.
                if (CorePinYinUtil.getPinyinFirstAlpha(cdalen.getNamepinyin()).equals("#")) {

                    plist.add(cdalen);
                } else {
                    nlist.add(cdalen);
                }
            }
            // Names with a letter initial come first, "#" rows last.
            models.addAll(nlist);
            models.addAll(plist);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early return, where cursor is still null.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return models;
    }


    /**
     * Takes a comma-separated list such as "3,7,9" and binds it to "in (?,?,?)"; the parts are not
     * trimmed, unlike in queryBySearch, and a null argument throws.
     */
    public List<ContactDALExNew> queryByUserIds(String userIdsStr) {
        String[] strings = userIdsStr.split(",");
        String query = String.format("select * from " + TABLE_NAME + " where " + USERID + " in (%s) ;", placeholders(strings.length));
        return findList(query, strings);
    }

    /**
     * For count 3 builds "?,?,?"; count 0 gives an empty string, which cannot happen here because
     * split always yields at least one element.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * Returns the single row with this id, cast to this class.
     */
    public ContactDALExNew queryByUserId(String userId) {
        return (ContactDALExNew) findOne("select * from " + TABLE_NAME + " where " + USERID + "= ? ", new String[]{userId});
    }

    /**
     * Same splitting and binding as queryByUserIds, matched on accountname.
     */
    public List<ContactDALExNew> queryByAccountName(String names) {
        String[] strings = names.split(",");
        String query = String.format("select * from " + TABLE_NAME + " where " + ACCOUNTNAME + " in (%s) ;", placeholders(strings.length));
        return findList(query, strings);
    }

    /**
     * The first branch takes active mailboxes and joins their owner to a contact, exposing the
     * mailbox accountid as useremail; the second takes active contacts with their own non-empty
     * email. UNION drops exactly equal rows, and "userid is not null" drops mailboxes whose owner
     * has no contact row.
     */
    public List<EmailContactListModel> queryByEmailSearch(String query){
        String queryEmailSQL = "SELECT * FROM ("
                + "SELECT c._id_,c.userid,c.username,c.namepinyin,m.accountid AS useremail FROM "
                + EntityEmailBoxDALEx.get().getTableName() + " AS m LEFT JOIN " + TABLE_NAME + " AS c ON m.owner = c.userid "
                + "WHERE m.recstatus =1 "
                + "UNION "
                + "SELECT _id_,userid,username,namepinyin,useremail FROM "
                + TABLE_NAME + " WHERE " + USEREMAIL + " IS NOT NULL AND " + USEREMAIL + " <> '' AND " + RECSTATUS + " = 1) t WHERE "
                + "(t.username like ? or t.useremail like ? or t.namepinyin like ?)"
                + " AND t.userid is not null order by t.namepinyin";
        String like = "%" + query + "%";

        List<EmailContactListModel> mList = new ArrayList<>();
        // Only the five selected columns are read into each loaded object.
        List<ContactDALExNew> list = findList(queryEmailSQL, new String[]{like, like, like});
        //过滤相同的模型（相同的姓名，相同的邮箱）
        Map<String, String> filter = new HashMap<>();
        for (ContactDALExNew cdale : list) {
            if (!TextUtils.isEmpty(cdale.getUseremail())) {
                String[] emailStr = TextUtils.split(cdale.getUseremail(), ";");
                for (int i = 0; i < emailStr.length; i++) {
                    if (!filter.containsKey(cdale.getUsername() + emailStr[i])) {
                        filter.put(cdale.getUsername() + emailStr[i], cdale.getUsername() + emailStr[i]);
                        EmailContactListModel eclm = new EmailContactListModel();
                        eclm.setName(cdale.getUsername());
                        eclm.setAddress(emailStr[i]);
                        // The model keeps the numeric id as text.
                        eclm.setUserid(cdale.getUserid() + "");
                        mList.add(eclm);
                    }
                }
            }
        }
        return mList;
    }

    /**
     * No id filters: searches all active contacts.
     */
    public List<ContactDALExNew> queryBySearch(String query) {
        return queryBySearch(query, "", "");
    }

    //只在给定的用户id中查询（in）
    public List<ContactDALExNew> queryBySearch(String query, String oftenIds) {
        return queryBySearch(query, oftenIds, "");
    }

    //排除给定的用户id查询（not in）
    public List<ContactDALExNew> queryOtherBySearch(String query, String recentIds) {
        return queryBySearch(query, "", recentIds);
    }

    /**
     * Both id lists may be given at once, giving "userid in (...) and userid not in (...)". An
     * empty table yields an empty list, and as in the department search an exception yields an
     * empty list.
     */
    public List<ContactDALExNew> queryBySearch(String query, String oftenIds, String recentIds) {
        List<ContactDALExNew> nlist = new ArrayList<ContactDALExNew>();//姓名
        List<ContactDALExNew> plist = new ArrayList<ContactDALExNew>();//hash
        List<ContactDALExNew> all = new ArrayList<ContactDALExNew>();//排列后

        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME)) {
                return all;
            }
            // Arguments must be added in the order their placeholders appear in the SQL: oftenIds
            // first, then recentIds, then the four LIKE patterns.
            List<String> args = new ArrayList<String>();
            String oftenids = "";
            if (!TextUtils.isEmpty(oftenIds)) {
                String[] ids = oftenIds.split(",");
                // Ends in " and " so it can be placed directly before the recstatus test. For
                // oftenIds "5, 8" and query "wa" the arguments become "5", "8" and "%wa%" four
                // times.
                oftenids = USERID + " in (" + placeholders(ids.length) + ") and ";
                for (String id : ids) {
                    args.add(id.trim());
                }
            }
            String userids = "";
            if (!TextUtils.isEmpty(recentIds)) {
                String[] ids = recentIds.split(",");
                userids = USERID + " not in (" + placeholders(ids.length) + ") and ";
                for (String id : ids) {
                    args.add(id.trim());
                }
            }
            String condition = "(" + USERNAME + " like ? or " +
                    DEPTNAME + " like ? or " +
                    NAMEPINYIN + " like ? or " +
                    USERPHONE + " like ?)  ";
            String like = "%" + query + "%";
            args.add(like);
            args.add(like);
            args.add(like);
            args.add(like);
            cursor = db.find("select * from " + TABLE_NAME + " where " + oftenids + userids + RECSTATUS + " =1 and" + condition + " ORDER BY " + NAMEPINYIN + " COLLATE NOCASE", args.toArray(new String[args.size()]));
            while (cursor != null && cursor.moveToNext()) {
                ContactDALExNew cdalen = new ContactDALExNew();
                cdalen.setAnnotationField(cursor);
                // Same upper-casing and "#" grouping as the department search.
                if (!TextUtils.isEmpty(cdalen.getNamepinyin())) {
                    cdalen.setNamepinyin(cdalen.getNamepinyin().toUpperCase());
                }
                if (CorePinYinUtil.getPinyinFirstAlpha(cdalen.getNamepinyin()).equals("#")) {

                    plist.add(cdalen);
                } else {
                    nlist.add(cdalen);
                }
            }
            // Letter initials first, then "#" rows.
            all.addAll(nlist);
            all.addAll(plist);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return all;
    }

    @Override
    protected void onSetCursorValueComplete(Cursor cursor) {
        if (TextUtils.isEmpty(getDeptid())){
            return;
        }
        EntityDeptDALEx deptdalex=(EntityDeptDALEx) EntityDeptDALEx.get().findById(getDeptid());

        if  (deptdalex!=null) {

            setDeptname(deptdalex.getDeptname());

        }
    }
}
