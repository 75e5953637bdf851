/*
 * Reads the device address book through the contacts content provider and turns it into lists of
 * contact objects, and can also write one contact back as a new raw contact. Both query methods
 * follow the same path. One pass over every data row builds a map from contact id to a merged
 * object, and one pass over phone rows maps each contact id to a photo URI string or null. A third
 * query over the contacts table then supplies the sort key and the output order. Contacts whose
 * first-letter check returns "#" are placed after all the others, and instances of this class
 * serve as the per-contact holder that is filled from data rows and read back when saving.
 */
package net.quarora.crm.data.dalex;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CorePinYinUtil;
import net.quarora.crm.data.model.contact.ContactModel;

import rx.functions.Action1;

/**
 * 用于保存手机中联系人信息
 *
 */
public class ContactFromPhoneDALEx implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String CONTACTINFO_IMAGEDATA = "imageData";
    public static final String CONTACTINFO_NAME = "name";
    public static final String CONTACTINFO_PHONE = "phone";
    public static final String CONTACTINFO_EMAIL = "email";
    public static final String CONTACTINFO_POSTALADDRESS = "postaladdress";
    public static final String CONTACTINFO_ORGANIZATIONNAME = "organizationname";
    public static final String CONTACTINFO_BIRTHDAY = "birthday";
    public static final String CONTACTINFO_JOBTITLE = "jobtitle";
    public static final String CONTACTINFO_DEPARTMENTNAME = "departmentname";

    /**
     * DATA_URI has one row per piece of contact data (name, phone, email and so on), tagged with
     * its contact id and mime type; CONTENT_URI has one row per aggregated contact.
     */
    private static final Uri DATA_URI = ContactsContract.Data.CONTENT_URI;
    private static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1,
    };

    /**
     * Filled from the structured-name data row; a later name row for the same contact overwrites
     * an earlier one.
     */
    private String displayName;
    /**
     * Set by queryAllContactFromPhone to the contact's primary sort key, not to a value computed
     * from displayName.
     */
    private String pinyinName;
    private String birthday;
    /**
     * Holds the contact's content URI string when the contact has a photo, otherwise null.
     */
    private String phoneUri;
    /**
     * Each list starts empty and gains one entry per matching data row; the list setters below
     * replace the list object itself instead of adding to it.
     */
    private List<String> phoneNum = new ArrayList<>();
    private List<String> email = new ArrayList<>();
    private List<String> location = new ArrayList<>();
    private List<String> organization = new ArrayList<>();
    private List<String> jobTitle = new ArrayList<>();
    private List<String> departmentName = new ArrayList<>();

    public String getPhoneUri() {
        return phoneUri;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPhoneUri(String phoneUri) {
        this.phoneUri = phoneUri;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public void addPhoneNum(String phoneNum) {
        this.phoneNum.add(phoneNum);
    }

    public List<String> getEmail() {
        return email;
    }

    public void addEmail(String email) {
        this.email.add(email);
    }

    public List<String> getLocation() {
        return location;
    }

    public void addLocation(String location) {
        this.location.add(location);
    }

    public void addOrganization(String organization) {
        this.organization.add(organization);
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void addJobTitle(String jobTitle) {
        this.jobTitle.add(jobTitle);
    }

    public void addDepartmentName(String departmentName) {
        this.departmentName.add(departmentName);
    }


    public List<String> getPhoneNum() {
        return phoneNum;
    }

    /**
     * Returns the same list as getEmail.
     */
    public List<String> getContactEmail() {
        return email;
    }

    public List<String> getOrganization() {
        return organization;
    }

    public List<String> getJobTitle() {
        return jobTitle;
    }

    public List<String> getDepartmentName() {
        return departmentName;
    }

    public void setPhoneNum(List<String> phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setEmail(List<String> email) {
        this.email = email;
    }

    public void setLocation(List<String> location) {
        this.location = location;
    }

    public void setOrganization(List<String> organization) {
        this.organization = organization;
    }

    public void setJobTitle(List<String> jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setDepartmentName(List<String> departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * 查询手机联系人，filter为空时查询全部，已邀请的联系人会被跳过
     */
    public static List<ContactModel> queryContact(final String filter, List<String> invitedUserids) {
        // Two buckets keep "#" contacts apart, so they can be appended last while the provider's
        // sort order is kept inside each group.
        List<ContactModel> contactFromPhones = new ArrayList<>();
        List<ContactModel> hashContacts = new ArrayList<>();
        List<ContactModel> allFriendNumbers = new ArrayList<>();
        ContentResolver contentResolver = CrmAppContext.getContext()
                .getContentResolver();
        Cursor phoneCursor = null;
        Cursor cursor = null;
        Cursor iconCursor = null;
        try {
            // One row per phone number, so only contacts with at least one phone number get an
            // entry in the icon map.
            iconCursor = contentResolver
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                          ContactsContract.CommonDataKinds.Phone.PHOTO_ID
                            }, null, null,
                            null);
            // Null projection returns every column, which tranferCursorMap needs because it reads
            // columns by name across several mime types.
            phoneCursor = contentResolver.query(DATA_URI, null, null, null, ContactsContract.Data.CONTACT_ID);
            // Both maps are built before the contacts loop, which only looks up prebuilt objects;
            // a contact with no data rows has no entry and is left out of the result.
            Map<String, ContactModel> tranferCursorMap = tranferCursorMap(phoneCursor);
            Map<String, String> tranferIconCursorToMap = tranferIconCursorToMap(iconCursor);
            //模糊检索或者全部联系人
            if (TextUtils.isEmpty(filter)) {
                // A null or empty filter lists every contact, ordered by the alternative sort key.
                cursor = contentResolver.query(CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID,
                                      ContactsContract.Contacts.SORT_KEY_ALTERNATIVE}, null, null,
                        ContactsContract.Contacts.SORT_KEY_ALTERNATIVE);
            } else {
                // The filter is bound as a selection argument wrapped in percent signs, giving a
                // substring match on the display name; for example, "li" becomes "%li%".
                String selectionFilter = ContactsContract.Contacts.DISPLAY_NAME + " like ?";
                cursor = contentResolver.query(CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID,
                                      ContactsContract.Contacts.SORT_KEY_ALTERNATIVE},
                        selectionFilter, new String[]{"%" + filter + "%"},
                        ContactsContract.Contacts.SORT_KEY_ALTERNATIVE);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The alternative sort key goes through CorePinYinUtil.getPinYinToString, and
                    // that result, not the name from the data rows, is stored as the contact's
                    // pinyin and drives the first-letter check.
                    String pinyinName = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.SORT_KEY_ALTERNATIVE));
                    String displayName = CorePinYinUtil.getPinYinToString(pinyinName);

                    String contactid = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    // Ids compared here are provider contact ids, the same strings
                    // tranferCursorMap stores as each model's userid; a null or empty list
                    // excludes no one.
                    if (invitedUserids != null && invitedUserids.size() != 0) {
                        if (invitedUserids.contains(contactid)) {
                            continue;
                        }

                    }
                    ContactModel contact = tranferCursorMap.get(contactid);
                    if (contact != null) {
                        // Gets null when the contact has no photo or no phone row.
                        contact.setIcon(tranferIconCursorToMap.get(contactid));
                        String pinyin = CorePinYinUtil
                                .getPinyinFirstAlpha(displayName);
                        // Both branches store the same pinyin; only the destination list differs.
                        if (pinyin.equals("#")) {
                            contact.setPinyin(displayName);
                            hashContacts
                                    .add(contact);
                        } else {
                            contact.setPinyin(displayName);
                            contactFromPhones.add(contact);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is only printed, so the method still returns whatever contacts were
            // collected before it.
            ex.printStackTrace();
        } finally {
            // Each cursor is closed on its own check, so a query that failed or returned null does
            // not block closing the others.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }

            if (iconCursor != null && !iconCursor.isClosed()) {
                iconCursor.close();
            }
        }
        // Letter-keyed contacts come first, then the "#" group. For example, if A and C map to
        // letters and B maps to "#", the output is A, C, B.
        allFriendNumbers.addAll(contactFromPhones);
        allFriendNumbers.addAll(hashContacts);
        return allFriendNumbers;
    }

    /**
     * 查询手机联系人，filter为空时查询全部
     */
    public static List<ContactFromPhoneDALEx> queryAllContactFromPhone(String filter) {
        // Same shape as queryContact, but it builds ContactFromPhoneDALEx objects with all fields,
        // sorts by the primary sort key and excludes no invited ids.
        List<ContactFromPhoneDALEx> contactFromPhones = new ArrayList<>();
        List<ContactFromPhoneDALEx> hashContacts = new ArrayList<>();
        List<ContactFromPhoneDALEx> allFriendNumbers = new ArrayList<>();
        ContentResolver contentResolver = CrmAppContext.getContext()
                .getContentResolver();
        Cursor phoneCursor = null;
        Cursor cursor = null;
        Cursor iconCursor = null;
        try {
            iconCursor = contentResolver
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                          ContactsContract.CommonDataKinds.Phone.PHOTO_ID
                            }, null, null,
                            null);
            phoneCursor = contentResolver.query(DATA_URI, null, null, null, ContactsContract.Data.CONTACT_ID);
            // tranferCursorToMap fills emails, addresses, organizations and birthday as well as
            // name and phone.
            Map<String, ContactFromPhoneDALEx> tranferCursorMap = tranferCursorToMap(phoneCursor);
            Map<String, String> tranferIconCursorToMap = tranferIconCursorToMap(iconCursor);
            //模糊检索或者全部联系人
            if (TextUtils.isEmpty(filter)) {
                cursor = contentResolver.query(CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID,
                                      ContactsContract.Contacts.SORT_KEY_PRIMARY}, null, null,
                        ContactsContract.Contacts.SORT_KEY_PRIMARY);
            } else {
                String selectionFilter = ContactsContract.Contacts.DISPLAY_NAME + " like ?";
                cursor = contentResolver.query(CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID,
                                      ContactsContract.Contacts.SORT_KEY_PRIMARY},
                        selectionFilter, new String[]{"%" + filter + "%"},
                        ContactsContract.Contacts.SORT_KEY_PRIMARY);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pinyinName = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
                    // The raw primary sort key is used both as the stored pinyin name and as the
                    // input to the first-letter check; the display name from the name row is kept.
                    String displayName = pinyinName;

                    String contactid = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));

                    ContactFromPhoneDALEx model = tranferCursorMap.get(contactid);
                    if (model != null) {
                        // Stores the contact URI string, or null when there is no photo or no
                        // phone row.
                        model.setPhoneUri(tranferIconCursorToMap.get(contactid));
                        String pinyin = CorePinYinUtil
                                .getPinyinFirstAlpha(pinyinName);
                        if (pinyin.equals("#")) {
                            model.setPinyinName(displayName);
                            hashContacts
                                    .add(model);
                        } else {
                            model.setPinyinName(displayName);
                            contactFromPhones.add(model);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }

            if (iconCursor != null && !iconCursor.isClosed()) {
                iconCursor.close();
            }
        }

        allFriendNumbers.addAll(contactFromPhones);
        allFriendNumbers.addAll(hashContacts);
        return allFriendNumbers;
    }

    /**
     * map转换数据集
     */
    private static Map<String, ContactFromPhoneDALEx> tranferCursorToMap(
            Cursor phoneCursor) {
        // A single pass over all data rows; rows are merged by contact id through the map, so the
        // same object collects every row of one contact.
        Map<String, ContactFromPhoneDALEx> tranferCursorMap = new HashMap<>();
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String contactid = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));//获取联系人id

                //同一联系人的多条数据合并到同一对象
                ContactFromPhoneDALEx tmpContactModel;
                if (tranferCursorMap.containsKey(contactid)) {
                    tmpContactModel = tranferCursorMap.get(contactid);
                } else {
                    tmpContactModel = new ContactFromPhoneDALEx();
                    tranferCursorMap.put(contactid, tmpContactModel);
                }

                // Mime types are matched by substring, so "/phone" matches the phone_v2 type and
                // "/postal" matches postal-address_v2. Organization and event rows match none of
                // these and are handled by the separate checks below.
                String contactPropertyMimeType = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));//获取数据集类型
                if (contactPropertyMimeType.contains("/name")) {
                    //姓名
                    String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1));
                    tmpContactModel.setDisplayName(contactName);
                } else if (contactPropertyMimeType.contains("/email")) {
                    tmpContactModel.addEmail(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
                } else if (contactPropertyMimeType.contains("/phone")) {
                    String contactPhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    if (!TextUtils.isEmpty(contactPhoneNumber)) {
                        // Keeps digits only; for example, "+1 (555) 010-9999" becomes
                        // "15550109999".
                        contactPhoneNumber = contactPhoneNumber.replaceAll("[^0-9]", "").trim();
                        tmpContactModel.addPhoneNum(contactPhoneNumber);
                    }else{
                        // An empty or null number still adds "", so the list has one entry per
                        // phone row.
                        tmpContactModel.addPhoneNum("");
                    }
                } else if (contactPropertyMimeType.contains("/postal")) {//获取联系人地址
                    tmpContactModel.addLocation(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA1)));
                }

                //过滤出工作单位数据
                if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(contactPropertyMimeType)
                        && phoneCursor.getInt(
                        phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE)
                ) != ContactsContract.CommonDataKinds.Organization.TYPE_OTHER) {
                    String name = phoneCursor
                            .getString(
                                    phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)
                            );                                                  // 工作单位
                    String title = phoneCursor
                            .getString(
                                    phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)
                            );                                                  // 职务
                    String department = phoneCursor
                            .getString(
                                    phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT)
                            );                                                  // 部门
                    tmpContactModel.addOrganization(name);
                    tmpContactModel.addJobTitle(title);
                    tmpContactModel.addDepartmentName(department);
                }

                //生日
                if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(contactPropertyMimeType)
                        && phoneCursor.getInt(
                        phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE))
                        == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                    String data = phoneCursor
                            .getString(
                                    phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)
                            );
                    tmpContactModel.setBirthday(data);
                }
            }
        }
        return tranferCursorMap;
    }

    /**
     * map转换数据集
     */
    private static Map<String, ContactModel> tranferCursorMap(
            Cursor phoneCursor) {
        // Lighter merge for ContactModel that reads only the name and phone rows. setMobile is
        // called for every phone row, so the last phone row of a contact wins, and the number is
        // stored without stripping.
        Map<String, ContactModel> tranferCursorMap = new HashMap<>();
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String contactid = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));//获取联系人id

                //同一联系人的多条数据合并到同一对象
                ContactModel tmpContactModel;
                if (tranferCursorMap.containsKey(contactid)) {
                    tmpContactModel = tranferCursorMap.get(contactid);
                } else {
                    tmpContactModel = new ContactModel(2);
                    // The provider contact id becomes the userid, which queryContact matches
                    // against invitedUserids.
                    tmpContactModel.setUserid(contactid);
                    tranferCursorMap.put(contactid, tmpContactModel);
                }

                String contactPropertyMimeType = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));//获取数据集类型
                if (contactPropertyMimeType.contains("/name")) {
                    //姓名
                    tmpContactModel.setName(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1)));
                } else if (contactPropertyMimeType.contains("/phone")) {
                    String contactPhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    tmpContactModel.setMobile(contactPhoneNumber);
                }
            }
        }
        return tranferCursorMap;
    }


    private static Map<String, String> tranferIconCursorToMap(
            Cursor iconCursor) {
        // The cursor has one row per phone number, so a contact can appear several times; only its
        // first row is used.
        Map<String, String> queryIconMap = new HashMap<>();
        if (iconCursor != null) {
            while (iconCursor.moveToNext()) {
                String contactid = iconCursor.getString(iconCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));//获取联系人id
                if (queryIconMap.containsKey(contactid)) {
                    continue;
                }
                Long photoId = Long.valueOf(iconCursor.getLong(iconCursor.getColumnIndex(ContactsContract.Data.PHOTO_ID)));//获取联系人照片id
                String strPhotoUri = null;
                if (photoId > 0) {
                    Uri uri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI,
                            Long.valueOf(contactid));
                    strPhotoUri = uri.toString();
                }

                queryIconMap.put(contactid, strPhotoUri);
            }
        }
        return queryIconMap;
    }

    private static void saveAddressBook(Context context, ContactFromPhoneDALEx contactFromPhoneDALEx) {
        // Writes through the provider's raw_contacts and data tables using their literal URIs and
        // column names. Only the first element of each list is written, and the name row is always
        // inserted, even when the display name is null.
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        Uri uridata = Uri.parse("content://com.android.contacts/data");
        // The new raw contact id is the one returned by the insert. Every data row below is
        // linked by this id.
        ContentValues values = new ContentValues();
        long raw_contact_id = ContentUris.parseId(resolver.insert(uri, values));
        if (contactFromPhoneDALEx.getPhoneNum().size() > 0) {
            // The one ContentValues object is reused, so it is cleared to keep keys from the
            // previous insert out of this row.
            values.clear();
            values.put("raw_contact_id", raw_contact_id);
            values.put("mimetype",
                    "vnd.android.cursor.item/phone_v2");
            values.put("data1", contactFromPhoneDALEx.getPhoneNum().get(0));
            resolver.insert(uridata, values);
        }

        values.clear();
        values.put("raw_contact_id", raw_contact_id);
        values.put("mimetype", "vnd.android.cursor.item/name");
        values.put("data1", contactFromPhoneDALEx.getDisplayName());
        resolver.insert(uridata, values);

        if (contactFromPhoneDALEx.getLocation().size() > 0) {
            values.clear();
            values.put("raw_contact_id", raw_contact_id);
            values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
            values.put("data1", contactFromPhoneDALEx.getLocation().get(0));
            resolver.insert(uridata, values);
        }

        if (contactFromPhoneDALEx.getContactEmail().size() > 0) {
            values.clear();
            values.put("raw_contact_id", raw_contact_id);
            values.put("mimetype", "vnd.android.cursor.item/email_v2");
            values.put("data1", contactFromPhoneDALEx.getContactEmail().get(0));
            resolver.insert(uridata, values);
        }

        if (contactFromPhoneDALEx.getOrganization().size() > 0) {
            values.clear();
            values.put("raw_contact_id", raw_contact_id);
            values.put("mimetype", "vnd.android.cursor.item/organization");
            // Only the company name goes into data1; job title and department are not written.
            values.put("data1", contactFromPhoneDALEx.getOrganization().get(0));
            resolver.insert(uridata, values);
        }
    }

    public static void saveAddressBookWithPermission(final Context context, final ContactFromPhoneDALEx contactFromPhoneDALEx) {
        // From API 23 the contact permissions are requested at runtime. RxPermissions emits true
        // only when every requested permission is granted, so the save happens inside the callback
        // after the user answers, and this method returns before that. Below API 23 the save runs
        // at once on the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final RxPermissions rxPermissions = RxPermissions.getInstance(context);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                saveAddressBook(context, contactFromPhoneDALEx);
                            }
                        }
                    });
        } else {
            saveAddressBook(context, contactFromPhoneDALEx);
        }
    }
}
