/*
 * Holds the list-view layout for an entity: a style id and comma-separated strings of field keys,
 * fonts and colors. getEntityListViewByEntityId loads the row for an entity. The list getters
 * split each string once and keep the result in an unstored field on that instance.
 * getFieldkeyListWithIcon drops the first field key for styles that show a head icon, meaning
 * styles below 200.
 */
package net.quarora.crm.data.dalex.basedata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class EntityListConfigDALEx extends SqliteBaseDALEx {

    /**
     * Dividing line between styles: Icon_Type values 100–104 fall below it, and NoIcon_Type values
     * start at it; it equals NoIcon_Type_Style0.
     */
    public static final int STYLE_WITHOUT_HEADICON = 200;

    public static final int Icon_Type_Style0 = 100;
    public static final int Icon_Type_Style1 = 101;
    public static final int Icon_Type_Style2 = 102;
    public static final int Icon_Type_Style3 = 103;
    public static final int Icon_Type_Style4 = 104;

    public static final int NoIcon_Type_Style0 = 200;
    public static final int NoIcon_Type_Style1 = 201;
    public static final int NoIcon_Type_Style2 = 202;
    public static final int NoIcon_Type_Style3 = 203;
    public static final int NoIcon_Type_Style4 = 204;

    private static final String XWENTITYID = "entityid";

    /**
     * Primary key of the layout row.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String viewconfid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int viewstyleid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recorder;

    /**
     * Comma-separated field keys; getFieldkeyList needs this to be non-null, because split is
     * called on it directly.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String fieldkeys;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String fonts;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String colors;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;

    /**
     * These four caches are not stored in the table; each is computed on first access and then
     * reused for the life of the instance.
     */
    private List<String> fieldkeyList;

    private List<String> fieldkeyListWithIcon;

    private List<String> fontList;

    private List<String> colorList;

    public static EntityListConfigDALEx get() {
        return SqliteDao.getDao(EntityListConfigDALEx.class, true);
    }

    /**
     * Binds entityId to the placeholder; the query has no ordering, so if several rows share an
     * entity, which one is returned is not fixed.
     */
    public EntityListConfigDALEx getEntityListViewByEntityId(String entityId) {
        String sql = "select * from " + TABLE_NAME + " where " + XWENTITYID + "= ? ";
        return findOne(sql, new String[]{entityId});
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public int getViewstyleid() {
        return viewstyleid;
    }

    public String getFieldkeys() {
        return fieldkeys;
    }

    public String getFonts() {
        return fonts;
    }

    public String getColors() {
        return colors;
    }

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on it throws. split drops trailing
     * empty parts: "name,phone," gives [name, phone], while "" gives a single empty string.
     */
    public List<String> getFieldkeyList() {
        if (fieldkeyList == null) {
            fieldkeyList = Arrays.asList(fieldkeys.split(","));
        }
        return fieldkeyList;
    }

    // Styles below 200 show a head icon, so the first field key is skipped
    public List<String> getFieldkeyListWithIcon() {
        // Example: with keys "name,phone,addr", style 101 gives [phone, addr] and style 201 gives
        // all three. A style below 200 with a single key gives an empty list.
        if (fieldkeyListWithIcon == null) {
            fieldkeyListWithIcon = new ArrayList<>();
            if (viewstyleid < STYLE_WITHOUT_HEADICON) {
                for (int i = 1; i < getFieldkeyList().size(); i++) {
                    fieldkeyListWithIcon.add(getFieldkeyList().get(i));
                }
            } else {
                fieldkeyListWithIcon.addAll(getFieldkeyList());
            }
        }

        return fieldkeyListWithIcon;
    }

    /**
     * Split and cached the same way as getFieldkeyList; it needs fonts to be non-null.
     */
    public List<String> getFontList() {
        if (fontList == null) {
            fontList = Arrays.asList(fonts.split(","));
        }
        return fontList;
    }

    /**
     * Split and cached the same way as getFieldkeyList; it needs colors to be non-null.
     */
    public List<String> getColorList() {
        if (colorList == null) {
            colorList = Arrays.asList(colors.split(","));
        }
        return colorList;
    }
}
