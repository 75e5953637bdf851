/*
 * Lays out a schedule's type and title as one horizontal row of child form fields, and routes
 * per-field reads and writes to those children by field name. addLabel accepts only the
 * descriptors named scheduletype and recname. For each one it builds a child view and records it
 * in formFieldList and allFieldMap, and also in pic_map when the child can upload. Setters,
 * getters and validation look children up in allFieldMap or walk formFieldList, while the group's
 * own single-value methods do nothing. clear() empties and then nulls all three collections, so it
 * has to be the last call made on an instance.
 */
package net.quarora.crm.ui.schedule.expandfield.fieldview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentGroup;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleType;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentScheduleGroup2 extends FormFieldContentGroup {
    /**
     * Control type value that the schedule factory's switch maps to this class.
     */
    public final static int Type_EntityScheduleGroup = 777;

    private FieldDescriptModel typeDescript, titleDescript;
    private IFormField typeField, titleField;
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestFocus();
        }
    };
    private boolean isOpened = true;

    /**
     * Insertion order here decides which child's error validate() reports first.
     */
    private List<IFormField> formFieldList = new ArrayList<IFormField>();//所有子字段
    /**
     * Created only when a child implements IFormFieldUpload. It stays null when no child does, and
     * getAllPicField() then returns null.
     */
    private Map<String, IFormFieldUpload> pic_map;
    /**
     * Keyed by descriptor field name. A second descriptor with the same name replaces the earlier
     * entry here, while both views stay in formFieldList and in the layout.
     */
    private Map<String, IFormField> allFieldMap = new HashMap<String, IFormField>();

    public FormFieldContentScheduleGroup2(Context context, FieldDescriptModel fieldDescriptModel, FormFieldLabelContainer.Mode fieldMode) {
        super(context, fieldDescriptModel, fieldMode);
        initView(context, 0);
    }

    @Override
    protected void initView(Context context, int validTextId) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
    }

    private void setRelativeLayoutHight(RelativeLayout rl, int height) {
        ViewGroup.LayoutParams lp = rl.getLayoutParams();
        lp.height = height;
        rl.setLayoutParams(lp);
    }


    @Override
    public void setLabel(String name) {
        super.setLabel(name);
        if (TextUtils.isEmpty(name)) {
            setFolded(GONE);
        }
    }

    @Override
    public void addLabel(FieldDescriptModel des) {
        // Descriptors with any other name are ignored, and a null field name throws here.
        if (des.getFieldname().equals("scheduletype")) {
            typeDescript = des;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            typeField = new FormFieldContentScheduleType(getContext(), typeDescript, fieldmode);
            formFieldList.add(typeField);
            allFieldMap.put(des.getFieldname(), typeField);
            // Either arrival order leaves the title before the type. If recname came first, the
            // type goes to index 1 right after it. If scheduletype came first, the type is
            // appended and the title is later inserted at index 0 ahead of it.
            if (titleField != null) {
                addView((View) typeField, 1, lp);
            } else {
                addView((View) typeField, lp);
            }
            if (typeField instanceof IFormFieldUpload) {
                if (pic_map == null)
                    pic_map = new HashMap<String, IFormFieldUpload>();
                pic_map.put(des.getFieldname(), (IFormFieldUpload) typeField);
            }
        }
        if (des.getFieldname().equals("recname")) {
            titleDescript = des;
            // Zero width with weight 1 lets the title take whatever width the wrap-content type
            // field leaves free.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            titleField = new FormFieldContentScheduleText(getContext(), titleDescript, fieldmode);
            formFieldList.add(titleField);
            allFieldMap.put(des.getFieldname(), titleField);
            addView((View) titleField, 0, lp);
            if (titleField instanceof IFormFieldUpload) {
                if (pic_map == null)
                    pic_map = new HashMap<String, IFormFieldUpload>();
                pic_map.put(des.getFieldname(), (IFormFieldUpload) titleField);
            }
        }
    }

    private void setFolded(int visibility) {
    }

    @Override
    public void hideGroupName(boolean hide) {
    }

    @Override
    public void openGroup() {
        if (!isOpened) {
            isOpened = true;
        }
    }

    @Override
    public IFormField getField(String fieldname) {
        return allFieldMap.get(fieldname);
    }

    @Override
    public List<IFormField> getAllField() {
        return formFieldList;
    }

    @Override
    public Map<String, IFormField> getAllFieldMap() {
        return allFieldMap;
    }

    @Override
    public void setFieldValue(String fieldname, String value) {
        IFormField field = getField(fieldname);
        if (field != null) {
            field.setValue(value);
        }
    }

    @Override
    public void setFieldValue(Map<String, Object> map) {
        if (map == null)
            return;

        // Loops over the known children rather than the map's keys. Extra keys in map are ignored,
        // and a child missing from map gets a null value.
        Set<Map.Entry<String, IFormField>> entrySet = allFieldMap.entrySet();
        for (Map.Entry<String, IFormField> entry : entrySet) {
            setFieldValue(map, entry.getKey(), map.get(entry.getKey()));
        }
    }


    private void setFieldValue(Map<String, Object> map, String fieldid, Object value) {
        IFormField field = getField(fieldid);
        if (field != null) {
            // The display text comes from the companion key fieldid + "_name", e.g. recname_name
            // for recname. It is set even when null, and a non-String under that key throws
            // ClassCastException.
            field.setShowValue((String) map.get(fieldid + "_name"));
            // A null value keeps the child's current value, so a map holding only the _name key
            // updates just the displayed text.
            if (value != null)
                field.setValue(value);
        }
    }

    @Override
    public <T extends SqliteBaseDALEx> void setFieldValue(T model) {
        if (model == null)
            return;
        // The model's annotated fields are turned into a map and handled by the map overload
        // above.
        setFieldValue(model.getAnnotationFieldObject());
    }

    @Override
    public Object getFieldValue(String fieldName) {
        IFormField field = getField(fieldName);
        if (field != null) {
            return field.getValue();
        }
        return null;
    }

    @Override
    public String getShowValue(String fieldName) {
        IFormField field = getField(fieldName);
        // A name with no matching child yields an empty string rather than null.
        return field != null ? field.getShowValue() : "";
    }

    @Override
    public boolean isEmpty() {
        // The group itself never counts as empty; validateAllEmpty() checks the children instead.
        return false;
    }

    /**
     * The group holds no value of its own, so this and the next few overrides are empty. Per-field
     * access goes through the name-based methods.
     */
    @Override
    public void setValue(Object obj) {

    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public String getShowValue() {
        return "";
    }

    @Override
    public void setMode(FormFieldLabelContainer.Mode mode) {

    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {

    }

    @Override
    protected String contentValidate() {
        return null;
    }

    @Override
    public String fieldValidate() {
        return null;
    }

    @Override
    public Map<String, IFormFieldUpload> getAllPicField() {
        return pic_map;
    }


    @Override
    public Map<String, Object> getAllFieldValue() {
        // The result is a LinkedHashMap, but its order follows iteration over the HashMap source.
        // Children whose value is null are left out.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Set<Map.Entry<String, IFormField>> entrySet = allFieldMap.entrySet();
        for (Map.Entry<String, IFormField> entry : entrySet) {
            String fieldId = entry.getKey();
            Object fieldValue = entry.getValue().getValue();
            if (fieldValue != null)
                map.put(fieldId, fieldValue);
        }
        return map;
    }

    @Override
    public String validate() {
        // Returns the first non-empty child error in insertion order, or an empty string when
        // every child passes or there are no children.
        for (IFormField field : formFieldList) {
            String errsms = field.fieldValidate();
            if (!TextUtils.isEmpty(errsms)) {
                return errsms;
            }
        }
        return "";
    }

    @Override
    public boolean validateAllEmpty() {
        // Also returns true when the group has no children.
        for (IFormField field : formFieldList) {
            if (!field.isEmpty()) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void clearValue() {

    }

    @Override
    public void clear() {
        formFieldList.clear();
        allFieldMap.clear();
        if (pic_map != null)
            pic_map.clear();
        formFieldList = null;
        allFieldMap = null;
        pic_map = null;
    }
}
