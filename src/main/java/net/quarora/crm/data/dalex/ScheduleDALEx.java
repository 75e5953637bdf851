/*
 * Maps one schedule record onto an object whose annotated fields are stored in SQLite through the
 * inherited base class. Callers obtain an instance through get(), or build and persist a record
 * from a loosely typed map with saveByValueMap, which converts each present value, makes sure an
 * id exists and then saves. The remaining methods are plain accessors over the stored fields.
 */
package net.quarora.crm.data.dalex;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * Each field marked with DatabaseField is part of the stored record, and its FieldType decides
 * whether the value is kept as text or as an integer.
 */
public class ScheduleDALEx extends SqliteBaseDALEx {

    /**
     * Returns whatever SqliteDao.getDao yields for this class, so callers should use this rather
     * than the constructor when they want the data-access instance.
     */
    public static ScheduleDALEx get() {
        return SqliteDao.getDao(ScheduleDALEx.class);
    }

    /**
     * These keys are the names saveByValueMap looks up in the incoming map. A map entry whose key
     * matches none of them is ignored.
     */
    public static final String FIELD_SCHEDULEID = "scheduleid";
    public static final String FIELD_RELATEDENTITY = "relatedentity";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_START_TIME = "starttime";
    public static final String FIELD_END_TIME = "endtime";
    public static final String FIELD_ALLDAY = "allday";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_PRIVACY = "privacy";
    public static final String FIELD_REMIND = "remindtype";
    public static final String FIELD_PARTICIPANT = "participant";
    public static final String FIELD_REPEAT_TYPE = "repeattype";
    public static final String FIELD_REPEAT_END = "repeatend";
    public static final String FIELD_RECNAME = "recname";
    public static final String FIELD_IMAGES = "images";

    public static final String FIELD_REFUSER = "refuser";

    public static final String FIELD_REPEATENDDATE = "repeatenddate";

    public static final String FIELD_NOTCONFIRM_PARTICIPANT = "notconfirmparticipant";
    public static final String FIELD_SCHEDULETYPE="scheduletype";

    /**
     * Integer codes for how a repeating schedule ends: one for never ending and one for ending on
     * a date.
     */
    public static final int REPEATEND_TYPE_NEVER = 1;
    public static final int REPEATEND_TYPE_ENDBYDATE = 2;

    /**
     * Primary key of the record. saveByValueMap always fills it, either from the map or with a
     * random UUID.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String scheduleId;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String recname; //标题

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String starttime;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String endtime;

    /**
     * Stored as an int rather than a boolean. Like the other int fields, it stays 0 when
     * saveByValueMap is given no value for it.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int allday;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int remindType;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String address;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String participant;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String refuser;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String notConfirmParticipant;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String relatedEntity;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int privacy;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int repeatType;

    /**
     * Kept as free text. Nothing in this class checks its format or compares it with the repeat
     * type.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String repeatEnd;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String description;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String images;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int scheduleType;

    /**
     * Copies each non-null map entry into a new object, then saves it. String fields take the
     * value's toString(). Int fields parse that text with Integer.valueOf, so the string "2" and
     * the Integer 2 both give 2. A Double 2.0 becomes the text "2.0", which makes Integer.valueOf
     * throw NumberFormatException before anything is saved. A null map throws NullPointerException
     * at the first lookup.
     */
    public static ScheduleDALEx saveByValueMap(Map<String, Object> valueMap) {
        ScheduleDALEx scheduleDALEx = new ScheduleDALEx();
        // A key that is present but mapped to null is treated the same as an absent key, and the
        // field keeps its default value.
        if (valueMap.get(FIELD_SCHEDULEID) != null) {
            scheduleDALEx.setScheduleId(valueMap.get(FIELD_SCHEDULEID).toString());
        }
        // The map has to hold whole-number text for this key. A value such as "true" throws
        // instead of being read as a flag.
        if (valueMap.get(FIELD_ALLDAY) != null) {
            scheduleDALEx.setAllday(Integer.valueOf(valueMap.get(FIELD_ALLDAY).toString()));
        }
        if (valueMap.get(FIELD_DESCRIPTION) != null) {
            scheduleDALEx.setDescription(valueMap.get(FIELD_DESCRIPTION).toString());
        }
        if (valueMap.get(FIELD_END_TIME) != null) {
            scheduleDALEx.setEndtime(valueMap.get(FIELD_END_TIME).toString());
        }
        if (valueMap.get(FIELD_IMAGES) != null) {
            scheduleDALEx.setImages(valueMap.get(FIELD_IMAGES).toString());
        }
        if (valueMap.get(FIELD_START_TIME) != null) {
            scheduleDALEx.setStarttime(valueMap.get(FIELD_START_TIME).toString());
        }
        if (valueMap.get(FIELD_ADDRESS) != null) {
            scheduleDALEx.setAddress(valueMap.get(FIELD_ADDRESS).toString());
        }
        if (valueMap.get(FIELD_NOTCONFIRM_PARTICIPANT) != null) {
            scheduleDALEx.setNotConfirmParticipant(valueMap.get(FIELD_NOTCONFIRM_PARTICIPANT).toString());
        }
        if (valueMap.get(FIELD_PARTICIPANT) != null) {
            scheduleDALEx.setParticipant(valueMap.get(FIELD_PARTICIPANT).toString());
        }
        if (valueMap.get(FIELD_PRIVACY) != null) {
            scheduleDALEx.setPrivacy(Integer.valueOf(valueMap.get(FIELD_PRIVACY).toString()));
        }
        if (valueMap.get(FIELD_REFUSER) != null) {
            scheduleDALEx.setRefuser(valueMap.get(FIELD_REFUSER).toString());
        }
        if (valueMap.get(FIELD_RELATEDENTITY) != null) {
            scheduleDALEx.setRelatedEntity(valueMap.get(FIELD_RELATEDENTITY).toString());
        }
        if (valueMap.get(FIELD_REMIND) != null) {
            scheduleDALEx.setRemindType(Integer.valueOf(valueMap.get(FIELD_REMIND).toString()));
        }
        if (valueMap.get(FIELD_REPEAT_TYPE) != null) {
            scheduleDALEx.setRepeatType(Integer.valueOf(valueMap.get(FIELD_REPEAT_TYPE).toString()));
        }
        if (valueMap.get(FIELD_REPEAT_END) != null) {
            scheduleDALEx.setRepeatEnd(valueMap.get(FIELD_REPEAT_END).toString());
        }
        if (valueMap.get(FIELD_RECNAME) != null) {
            scheduleDALEx.setRecname(valueMap.get(FIELD_RECNAME).toString());
        }
        // The same parse rule applies here: the value's text has to be a plain integer.
        if (valueMap.get(FIELD_SCHEDULETYPE) != null) {
            scheduleDALEx.setScheduleType(Integer.valueOf(valueMap.get(FIELD_SCHEDULETYPE).toString()));
        }
        // This is the step that decides the id. An id given in the map is kept, so the later save
        // targets that key.
        if (valueMap.get(FIELD_SCHEDULEID) != null) {
            scheduleDALEx.setScheduleId(valueMap.get(FIELD_SCHEDULEID).toString());
        }else {
            // With no id in the map, each call makes a new random UUID, so repeated calls with the
            // same data produce distinct records rather than overwriting one.
            scheduleDALEx.setScheduleId(UUID.randomUUID().toString());
        }
        // The save happens only after every conversion above has succeeded. A parse failure
        // therefore leaves nothing written, and the method returns the saved object so the caller
        // can read the final id.
        scheduleDALEx.saveOrUpdate();
        return scheduleDALEx;
    }

    /**
     * Changing the id after a save points later saves at a different primary key.
     */
    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getRecname() {
        return recname;
    }

    public void setRecname(String recname) {
        this.recname = recname;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * Returns the raw stored int. saveByValueMap stores whatever integer the map gave, so callers
     * should not assume the value is only 0 or 1.
     */
    public int getAllday() {
        return allday;
    }

    public void setAllday(int allday) {
        this.allday = allday;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getParticipant() {
        return participant;
    }

    public void setParticipant(String participant) {
        this.participant = participant;
    }

    public String getRefuser() {
        return refuser;
    }

    public void setRefuser(String refuser) {
        this.refuser = refuser;
    }

    public String getNotConfirmParticipant() {
        return notConfirmParticipant;
    }

    public void setNotConfirmParticipant(String notConfirmParticipant) {
        this.notConfirmParticipant = notConfirmParticipant;
    }

    public String getRelatedEntity() {
        return relatedEntity;
    }

    public void setRelatedEntity(String relatedEntity) {
        this.relatedEntity = relatedEntity;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatEnd() {
        return repeatEnd;
    }

    public void setRepeatEnd(String repeatEnd) {
        this.repeatEnd = repeatEnd;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    /**
     * Returns 0 when the record was built from a map without this key, because that is the default
     * for int fields.
     */
    public int getScheduleType() {
        return scheduleType;
    }

    /**
     * Plain setter. The new value is only persisted when something later saves the object.
     */
    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }
}
