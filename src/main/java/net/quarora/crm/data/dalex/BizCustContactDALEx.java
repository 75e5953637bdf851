/*
 * Stores customer contact records in an SQLite table through annotated fields, and reads, searches
 * and upserts them. Reads build a new instance per cursor row with setAnnotationField. Writes turn
 * an instance into ContentValues with tranform2Values, which stores pinyin uppercased, then update
 * the row when its contact ID already exists and insert it otherwise. Keyword searches match
 * contact or customer name, order by pinyin and move entries whose pinyin resolves to "#" after
 * the rest. compareTo gives a similar letters-first order in memory, and ContactType maps flag
 * codes to display text.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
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

public class BizCustContactDALEx extends SqliteBaseDALEx implements Comparable<BizCustContactDALEx> {
    private static final long serialVersionUID = 1L;

    // 来源于商机
    public static final String From_Business = "From_Business";
    // 来源于客户
    public static final String From_Customer = "From_Customer";


    /**
     * Column names used in the SQL strings and ContentValues keys below; each is spelled the same
     * as the annotated field it refers to.
     */
    public static final String XWCONTACTID = "xwcontactid";
    public static final String XWCUSTID = "xwcustid";
    public static final String XWOPPORID = "xwopporid";
    public static final String XWCONTACTNAME = "xwcontactname";
    public static final String XWCONTACTTYPE = "xwcontacttype";
    public static final String XWSEX = "xwsex";
    public static final String XWPOSITION = "xwposition";
    public static final String XWIMAGEPATH = "xwimagepath";
    public static final String XWADDRESS = "xwaddress";
    public static final String XWMOBILE = "xwmobile";
    public static final String XWTELEPHONE = "xwtelephone";
    public static final String XWEMAIL = "xwemail";
    public static final String XWBIRTHDAY = "xwbirthday";
    public static final String XWINTEREST = "xwinterest";
    public static final String XWNATURE = "xwnature";
    public static final String XWDESC = "xwdesc";
    public static final String XWPINYIN = "xwpinyin";
    public static final String XWCREATEBY = "xwcreateby";
    public static final String XWCREATETIME = "xwcreatetime";
    public static final String XWUPDATEBY = "xwupdateby";
    public static final String XWUPDATETIME = "xwupdatetime";
    public static final String XWCUSTNAME = "xwcustname";


    /**
     * Primary key; every save path checks it to choose between update and insert, so it must be
     * set before saving.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    protected String xwcontactid;//联系人ID

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwcontactname;//联系人姓名

    /**
     * Expected to hold one ContactType code; ContactType.macth turns it back into text.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    protected int xwcontacttype;//联系人类型

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    protected int xwsex;//联系人性别

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwposition;//联系人职位

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwimagepath;//联系人头像地址

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwcustid;//客户ID

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwopporid;//商机ID

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwaddress;//联系人地址

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwmobile;//手机

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwtelephone;//电话

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwemail;//电子邮箱

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwbirthday;//生日

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwinterest;//兴趣爱好

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwnature;//性格特征

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwdesc;//联系人备注

    /**
     * Sort and grouping key for every query and compareTo; read it through getXwpinyin, which
     * uppercases it and turns null into "#".
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwpinyin;//拼音

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private  int xwcreateby; //创建人id

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private  String xwcreatetime;  //创建时间

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private  int xwupdateby;  //修改人id

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private  String xwupdatetime;  //修改时间

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcustname;  //客户姓名

    /**
     * Has no DatabaseField annotation, so tranform2Values and setAnnotationField are not shown to
     * include it.
     */
    private Map<String, String> expandfields;

    @Override
    public int compareTo(@NonNull BizCustContactDALEx another) {
        String lhs = this.getXwpinyin();
        String rhs = another.getXwpinyin();
        if (!letters(lhs) && letters(rhs)) return 1;
        if (letters(lhs) && !letters(rhs)) return -1;

        return lhs.compareToIgnoreCase(rhs);
    }

    /**
     * Checks only the first character, and only ASCII A-Z or a-z, so a digit, "#" or a non-Latin
     * character counts as not a letter.
     */
    private boolean letters(String text) {
        if( TextUtils.isEmpty(text) ) return false;
        char c = text.charAt(0);
        return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'));
    }

    /**
     * Codes are single bit values (1, 2, 4, 8, 16), but both lookups below match one exact code or
     * text at a time.
     */
    public enum ContactType{
        Decision("决策者", 0x0001),
        Payer("购买者", 0x0002),
        Supporter("技术把关者", 0x0004),
        User("使用者", 0x0008),
        Other("其他", 0x0010);

        public String text;
        public int code;
        ContactType(String text, int code){
            this.text = text;
            this.code = code;
        }

        /**
         * Exact-match lookup: code 4 gives "技术把关者", while a combined value such as 3 (1 | 2)
         * matches no constant and gives "".
         */
        public static String macth(int code){
            for (ContactType contactType : ContactType.values()){
                if (contactType.code == code){
                    return contactType.text;
                }
            }
            return "";
        }

        /**
         * Falls back to Other's code (16) for any text that matches no constant, including null,
         * so callers can't tell unknown text from a real "其他".
         */
        public static int getType(String text){
            for (ContactType contactType : ContactType.values()){
                if (contactType.text.equals(text)){
                    return contactType.code;
                }
            }
            return Other.code;
        }
    }

    /**
     * Shared DAO instance from SqliteDao; the query and save methods below run on it and write the
     * record passed to them, not on themselves.
     */
    public static BizCustContactDALEx get(){
        return SqliteDao.getDao(BizCustContactDALEx.class);
    }

    @Override
    protected ContentValues tranform2Values() {
        ContentValues cv = super.tranform2Values();
        cv.put(XWPINYIN, getXwpinyin() == null ? null : getXwpinyin().toUpperCase());
        return cv;
    }

    /**
     * Writes one contact inside a transaction: if a row with its contact ID exists the whole
     * record is updated in place, otherwise it is inserted. Any exception is printed and
     * swallowed.
     */
    public void save(BizCustContactDALEx contactex){
        BaseDB db = null;
        try{
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues cv = contactex.tranform2Values();
            if(isExist(XWCONTACTID, contactex.getXwcontactid())){
                db.update(TABLE_NAME, cv, XWCONTACTID + "=?", new String[]{contactex.getXwcontactid()});
            }else{
                db.save(TABLE_NAME, cv);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Returns null when the table doesn't exist yet, when no row has this ID, or when the query
     * throws; if several rows matched only the first would be used.
     */
    public BizCustContactDALEx queryById(String id){
        BizCustContactDALEx item = null;
        Cursor cursor = null;
        try{
            BaseDB db = getDB();
            if(!db.isTableExits(TABLE_NAME)){
                return item;
            }
            String sql = "select * from " + TABLE_NAME + "  where " + XWCONTACTID+"=? ";
            cursor = db.find(sql, new String[]{id});
            if(cursor != null && cursor.moveToNext()){
                item = new BizCustContactDALEx();
                item.setAnnotationField(cursor);
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closes the cursor on every path, including the early return and the exception path.
            if(cursor != null && !cursor.isClosed()) cursor.close();
        }
        return item;
    }

    /**
     * Searches contact and customer names for the keyword as a substring. The keyword is
     * concatenated as is, so null becomes the pattern "%null%".
     */
    public List<BizCustContactDALEx> queryAll(String keyword){
        List<BizCustContactDALEx> items = new ArrayList<>();
        Cursor cursor = null;
        List<BizCustContactDALEx> pounds = new ArrayList<>();
        List<BizCustContactDALEx> sigma = new ArrayList<>();
        try{
            BaseDB db = getDB();
            if(!db.isTableExits(TABLE_NAME)){
                // A missing table yields an empty list rather than an error.
                return items;
            }
            String sql = "select * from " + TABLE_NAME + " where ("+XWCONTACTNAME+" like ?  or "+XWCUSTNAME+" like ?) " +
                    " order by "+XWPINYIN;
            String pattern = "%" + keyword + "%";
            cursor = db.find(sql, new String[]{pattern, pattern});
            while(cursor != null && cursor.moveToNext()){
                BizCustContactDALEx contact = new BizCustContactDALEx();
                contact.setAnnotationField(cursor);
                //过滤#号
                if(CorePinYinUtil.getPinyinFirstAlpha(contact.getXwpinyin()).equals("#")){
                    pounds.add(contact);
                }else {
                    sigma.add(contact);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()) cursor.close();
        }
        // Runs after the finally block, so if reading fails partway the rows read before the
        // failure are still returned.
        items.addAll(sigma);
        items.addAll(pounds);
        return items;
    }

    /**
     * Like queryAll, but limited to one customer and skipping every contact ID listed in ids, a
     * comma-separated string parsed by splitIds.
     */
    public List<BizCustContactDALEx> queryCustContactByLimitIds(String xwcustId, String keyword,String ids){
        List<BizCustContactDALEx> items = new ArrayList<>();
        Cursor cursor = null;
        List<BizCustContactDALEx> pounds = new ArrayList<>();
        List<BizCustContactDALEx> sigma = new ArrayList<>();
        try{
            BaseDB db = getDB();
            if(!db.isTableExits(TABLE_NAME)){
                return items;
            }
            List<String> excludedIds = splitIds(ids);
            // Builds one "?" per excluded ID, so ids "'a', b" give "not in (?,?)" and the IDs
            // themselves stay bound parameters.
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < excludedIds.size(); i++) {
                if (i > 0) placeholders.append(",");
                placeholders.append("?");
            }
            String sql = "select * from " + TABLE_NAME + " where "+XWCUSTID+" =? and "+XWCONTACTID+" not in ("+placeholders+") and ("+XWCONTACTNAME+" like ?  or "+XWCUSTNAME+" like ?) " +
                    " order by "+XWPINYIN;
            String pattern = "%" + keyword + "%";
            // Arguments must follow the placeholder order in the SQL: customer ID, then each
            // excluded ID, then the pattern twice for the two LIKE clauses.
            List<String> args = new ArrayList<>();
            args.add(xwcustId);
            args.addAll(excludedIds);
            args.add(pattern);
            args.add(pattern);
            cursor = db.find(sql, args.toArray(new String[args.size()]));
            while(cursor != null && cursor.moveToNext()){
                BizCustContactDALEx contact = new BizCustContactDALEx();
                contact.setAnnotationField(cursor);
                //过滤#号
                if(CorePinYinUtil.getPinyinFirstAlpha(contact.getXwpinyin()).equals("#")){
                    pounds.add(contact);
                }else {
                    sigma.add(contact);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()) cursor.close();
        }
        items.addAll(sigma);
        items.addAll(pounds);
        return items;
    }

    /**
     * Splits on commas, trims each part and drops empty ones. A part wrapped in matching single or
     * double quotes loses them, and doubled quotes inside collapse to one. For example "'O''Neil',
     * \"x\" ,," gives ["O'Neil", "x"]. A lone quote character is shorter than 2 and is kept as is.
     */
    private static List<String> splitIds(String ids) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(ids)) return result;
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.isEmpty()) continue;
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
                id = id.substring(1, id.length() - 1).replace("''", "'");
            } else if (id.length() >= 2 && id.startsWith("\"") && id.endsWith("\"")) {
                id = id.substring(1, id.length() - 1).replace("\"\"", "\"");
            }
            result.add(id);
        }
        return result;
    }

    /**
     * Writes every contact in one transaction. setTransactionSuccessful is reached only after all
     * rows are written without an exception, so a failure on any row ends the transaction without
     * that mark.
     */
    public void save(BizCustContactDALEx[] contactexs){
        BaseDB db = null;
        try{
            db = getDB();
            db.getConnection().beginTransaction();
            for(BizCustContactDALEx contact : contactexs){
                ContentValues cv = contact.tranform2Values();
                if(isExist(XWCONTACTID, contact.getXwcontactid())){
                    db.update(TABLE_NAME, cv, XWCONTACTID + "=?", new String[]{contact.getXwcontactid()});
                }else{
                    db.save(TABLE_NAME, cv);
                }
            }
            db.getConnection().setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(db != null) {
                db.getConnection().endTransaction();
            }
        }

    }

    /**
     * Batch write that treats existing rows differently from save: a contact already present gets
     * only name, type, image path, mobile, pinyin and customer name updated, leaving its other
     * columns untouched. New contacts are inserted with the full tranform2Values record.
     */
    public void saveList(BizCustContactDALEx[] contactexs){
        BaseDB db = null;
        try{
            db = getDB();
            db.getConnection().beginTransaction();
            for(BizCustContactDALEx contact : contactexs){
                if(isExist(contact.getXwcontactid())){
                    ContentValues cv = new ContentValues();
                    cv.put(XWCONTACTNAME, contact.getXwcontactname());
                    cv.put(XWCONTACTTYPE, contact.getXwcontacttype());
                    cv.put(XWIMAGEPATH, contact.getXwimagepath());
                    cv.put(XWMOBILE, contact.getXwmobile());
                    // getXwpinyin already uppercases, so this stores the same form as
                    // tranform2Values, including "#" for a missing pinyin.
                    cv.put(XWPINYIN, contact.getXwpinyin());
                    cv.put(XWCUSTNAME, contact.getXwcustname());
                    db.update(TABLE_NAME, cv, XWCONTACTID + "=?", new String[]{contact.getXwcontactid()});
                }else{
                    ContentValues cv = contact.tranform2Values();
                    db.save(TABLE_NAME, cv);
                }
            }
            // As in save(BizCustContactDALEx[]), the success mark is set only when the loop ends
            // without an exception.
            db.getConnection().setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(db != null) {
                db.getConnection().endTransaction();
            }
        }
    }



    public String getXwcontactid() {
        return xwcontactid;
    }

    public void setXwcontactid(String xwcontactid) {
        this.xwcontactid = xwcontactid;
    }

    public String getXwcontactname() {
        return xwcontactname;
    }

    public void setXwcontactname(String xwcontactname) {
        this.xwcontactname = xwcontactname;
    }

    public int getXwcontacttype() {
        return xwcontacttype;
    }

    public void setXwcontacttype(int xwcontacttype) {
        this.xwcontacttype = xwcontacttype;
    }

    public int getXwsex() {
        return xwsex;
    }

    public void setXwsex(int xwsex) {
        this.xwsex = xwsex;
    }

    public String getXwposition() {
        return xwposition;
    }

    public void setXwposition(String xwposition) {
        this.xwposition = xwposition;
    }

    public String getXwimagepath() {
        return xwimagepath;
    }

    public void setXwimagepath(String xwimagepath) {
        this.xwimagepath = xwimagepath;
    }

    public String getXwcustid() {
        return xwcustid;
    }

    public void setXwcustid(String xwcustid) {
        this.xwcustid = xwcustid;
    }

    public String getXwopporid() {
        return xwopporid;
    }

    public void setXwopporid(String xwopporid) {
        this.xwopporid = xwopporid;
    }



    public String getXwaddress() {
        return xwaddress;
    }

    public void setXwaddress(String xwaddress) {
        this.xwaddress = xwaddress;
    }

    public String getXwmobile() {
        return xwmobile;
    }

    public void setXwmobile(String xwmobile) {
        this.xwmobile = xwmobile;
    }

    public String getXwtelephone() {
        return xwtelephone;
    }

    public void setXwtelephone(String xwtelephone) {
        this.xwtelephone = xwtelephone;
    }

    public String getXwemail() {
        return xwemail;
    }

    public void setXwemail(String xwemail) {
        this.xwemail = xwemail;
    }

    public String getXwbirthday() {
        return xwbirthday;
    }

    public void setXwbirthday(String xwbirthday) {
        this.xwbirthday = xwbirthday;
    }

    public String getXwinterest() {
        return xwinterest;
    }

    public void setXwinterest(String xwinterest) {
        this.xwinterest = xwinterest;
    }

    public String getXwnature() {
        return xwnature;
    }

    public void setXwnature(String xwnature) {
        this.xwnature = xwnature;
    }

    public String getXwdesc() {
        return xwdesc;
    }

    public void setXwdesc(String xwdesc) {
        this.xwdesc = xwdesc;
    }

    public String getXwpinyin() {
        // Never returns null: a missing value becomes "#", which compareTo and the "#" grouping in
        // the searches treat as non-letter.
        return xwpinyin == null ? "#" : xwpinyin.toUpperCase();
    }

    public void setXwpinyin(String xwpinyin) {
        this.xwpinyin = xwpinyin;
    }

    public int getXwcreateby() {
        return xwcreateby;
    }
    public void setXwcreateby(int xwcreateby) {
        this.xwcreateby = xwcreateby;
    }

    public Map<String, String> getExpandfields() {
        // Returns a fresh empty map when none is set. That map is not stored on the object, so
        // entries put into it are not kept.
        return expandfields == null ? new HashMap<>() : expandfields;
    }

    public void setExpandfields(Map<String, String> expandfields) {
        this.expandfields = expandfields;
    }

    public String getXwupdatetime() {
        return xwupdatetime;
    }

    public void setXwupdatetime(String xwupdatetime) {
        this.xwupdatetime = xwupdatetime;
    }

    public int getXwupdateby() {
        return xwupdateby;
    }

    public void setXwupdateby(int xwupdateby) {
        this.xwupdateby = xwupdateby;
    }

    public String getXwcreatetime() {
        return xwcreatetime;
    }

    public void setXwcreatetime(String xwcreatetime) {
        this.xwcreatetime = xwcreatetime;
    }

    public String getXwcustname() {
        return xwcustname;
    }

    public void setXwcustname(String xwcustname) {
        this.xwcustname = xwcustname;
    }
}
