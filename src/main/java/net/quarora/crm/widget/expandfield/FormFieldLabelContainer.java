/*
 * Builds a vertical form from field descriptions and then serves as the one place to fill, read,
 * validate and reset those field widgets. Each description goes through addLabel, which filters it
 * by the current Mode, its view rules and its xwstatus. A factory (by default the shared
 * FormFieldViewFactory) then builds an IFormField, which must also be a View. Accepted widgets are
 * appended as child views and recorded in an ordered list and in lookups by field name and by
 * field id; upload-capable widgets are also kept separately. The mode must be set before fields
 * are added, because both the filtering and the widgets are built with the mode in force at that
 * moment.
 */
package net.quarora.crm.widget.expandfield;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.widget.expandfield.factory.AbsFieldFactory;
import net.quarora.crm.widget.expandfield.factory.FormFieldViewFactory;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductMulti;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductSeriesMulti;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductSeriesSingle;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductSingle;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldReferenceObject;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;

public class FormFieldLabelContainer extends LinearLayout {

    /**
     * Factory used by the overloads that take no factory; a caller can pass another
     * AbsFieldFactory per call instead.
     */
    private AbsFieldFactory defaultFactory = FormFieldViewFactory.getInstance();
    /**
     * Widgets keyed by field name; every value read and write goes through this map, and a later
     * field with the same name replaces the earlier one here while both stay in let_all.
     */
    private java.util.Map<String, IFormField> all_map; //name
    private java.util.Map<String, IFormField> all_idmap; //id
    /**
     * Accepted widgets in the order they were added; validate, validateAllEmpty and clearValue
     * walk this list, so they follow the form's top-to-bottom order.
     */
    private List<IFormField> let_all;
    /**
     * Created on the first upload-capable widget, so it stays null while no such field has been
     * added.
     */
    private java.util.Map<String, IFormFieldUpload> pic_map;

    private Mode mode = Mode.ADD;

    /**
     * Form modes with the string codes accepted by the layout attribute and mapped back by match.
     */
    public static enum Mode {

        ADD("0"),//新增模式
        EDIT("1"),//编辑模式
        INFO("2");//详细信息查看模式,可见控件只读显示


        private String mode;


        private Mode(String _mode) {
            mode = _mode;
        }

        /**
         * Compares the code with each constant's string; an unknown or null code falls back to
         * ADD, so "1" gives EDIT and "7" gives ADD.
         */
        public static Mode match(String nativepic_mode) {
            Mode[] modes = values();
            for (Mode mode : modes) {
                if (mode.mode.equals(nativepic_mode))
                    return mode;
            }
            return ADD;
        }
    }

    public FormFieldLabelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        all_map = new HashMap<String, IFormField>();
        all_idmap = new HashMap<String, IFormField>();
        let_all = new ArrayList<IFormField>();
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.FormFieldLabelContainer);
        // attrs is null when the one-argument constructor is used, and the loop then runs zero
        // times; in the layout editor preview the attribute is ignored, so previews stay in ADD.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String key = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if ("formFieldLabelMode".equals(key) && value != null)
                if (!isInEditMode())
                    mode = Mode.match(value);

        }
        t.recycle();
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();

    }

    public FormFieldLabelContainer(Context context) {
        this(context, null);
    }

    public void addLabel(FieldDescriptModel model) {
        addLabel(model, defaultFactory);
    }

    /**
     * With view rules present, ADD and EDIT drop every control type of 1001 or more except the
     * manager and name types, and drop anything whose isvisible is not 1. INFO keeps any visible
     * field, high types included, and forces it read-only. Without view rules only the xwstatus
     * check applies. For example, a visible field of type 1005 that is neither the manager nor the
     * name type is skipped in EDIT but shown read-only in INFO.
     */
    public void addLabel(FieldDescriptModel model, AbsFieldFactory factory) {
        boolean addThis = true;
        if (model.getViewrules() != null) {
            if (mode == Mode.ADD) {
                if (model.getControltype() >= 1001
                        && model.getControltype() != EntityFieldDALEx.Type_Field_Manager
                        && model.getControltype() != EntityFieldDALEx.Type_Field_Name) {
                    addThis = false;
                } else if (model.getViewrules().getIsvisible() != 1) {
                    addThis = false;
                }
            } else if (mode == Mode.INFO) {
                if (model.getViewrules().getIsvisible() != 1) {
                    addThis = false;
                }
                // The model is marked read-only before the widget is built, even when the field is
                // then skipped, so the factory sees read-only in INFO.
                model.getViewrules().setIsreadonly(1);
            } else if (mode == Mode.EDIT) {
                if (model.getControltype() >= 1001
                        && model.getControltype() != EntityFieldDALEx.Type_Field_Manager
                        && model.getControltype() != EntityFieldDALEx.Type_Field_Name) {
                    addThis = false;
                } else if (model.getViewrules().getIsvisible() != 1) {
                    addThis = false;

                }
            }
        }

        // An xwstatus of 0 drops the field in every mode, whatever the view rules say.
        if (model.getXwstatus() == 0) {
            addThis = false;
        }

        if (addThis) {
            IFormField item = factory.initByType(getContext(), model, mode);
            if (item == null)
                return;
            // Only View implementations can be shown; any other IFormField is reported on standard
            // output and discarded before it reaches the list and maps.
            if (item instanceof View)
                addView((View) item);
            else {
                System.out.println("该控件不是view类型，不能添加进去");
                return;
            }

            // Recorded only after the view is attached, so the list and maps hold just the widgets
            // that are on screen.
            let_all.add(item);

            all_map.put(model.getFieldname(), item);
            all_idmap.put(model.getFieldid(), item);

            if (item instanceof IFormFieldUpload) { //图片需要上传
                if (pic_map == null)
                    pic_map = new HashMap<String, IFormFieldUpload>();
                pic_map.put(model.getFieldname(), (IFormFieldUpload) item);
            }
        }
    }


    public void addLabel(List<FieldDescriptModel> list) {
        addLabel(list, defaultFactory);
    }

    /**
     * Adds each description in list order with the same factory, which fixes the on-screen and
     * validation order.
     */
    public void addLabel(List<FieldDescriptModel> list, AbsFieldFactory factory) {
        for (int i = 0; i < list.size(); i++) {
            addLabel(list.get(i), factory);
        }
    }


    //获取所有的控件
    public List<IFormField> getAllField() {
        // Returns the live list rather than a copy, so changes made by the caller affect
        // validation and clearing.
        return let_all;
    }

    //获取单个控件
    public IFormField getField(String fieldname) {
        return all_map.get(fieldname);
    }


    //通过返回的结果 给控件中赋值
    public void setFieldValue(Map<String, Object> hashMap) {
        // Only names already registered are looked up, so extra keys are ignored; a missing key
        // gives null, and a null value leaves that widget untouched.
        if (hashMap == null)
            return;
        for (Map.Entry<String, IFormField> entry : all_map.entrySet()) {
            setFieldValue(hashMap, entry.getKey(), hashMap.get(entry.getKey()));
        }
    }

    /**
     * The display text comes from key_name. For a single-product widget whose view config has
     * isCodeing 1, it comes from key_code first, with key_name as the fallback, and any exception
     * while reading that config also falls back to key_name. For example, key product with
     * {product: 12, product_code: "", product_name: "Pump"} and isCodeing 1 shows Pump and sets
     * 12. The display text and the value are each applied only when non-null.
     */
    private void setFieldValue(Map<String, Object> hashMap, String key, Object value) {
        IFormField item = getField(key);
        if (item != null) {
            // 设置显示的名称
            String param_show;
            if (item instanceof FormFieldContentProductSingle) {
                try {
                    int isCodeing = ((FormFieldContentBase) item).getModel().getViewconfig().getIsCodeing();
                    if (isCodeing == 1) {
                        //对code的显示做了特殊处理
                        param_show = (String) hashMap.get(key + "_code");
                        if (TextUtils.isEmpty(param_show))
                            param_show = (String) hashMap.get(key + "_name");
                    } else {
                        param_show = (String) hashMap.get(key + "_name");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    param_show = (String) hashMap.get(key + "_name");
                }
            } else {
                param_show = (String) hashMap.get(key + "_name");
            }
            if (param_show != null) {
                item.setShowValue(param_show);
            }

            // 设置值
            if (value != null) {
                item.setValue(value);
            }
        }
    }

    /**
     * Converts the bean to a map through getAnnotationFieldObject and fills from that; a null bean
     * does nothing.
     */
    public <T extends SqliteBaseDALEx> void setFieldValue(T bean) {
        if (bean != null) {
            setFieldValue(bean.getAnnotationFieldObject());
        }
    }


    //按字段名设置单个控件值
    public void setFieldValue(String field_id, Object value) {
        // The lookup uses the name map, so field_id must be a field name; an unknown name is
        // ignored, and getFieldValue and getShowValue below return null and "" for it.
        IFormField item = getField(field_id);
        if (item != null) {
            item.setValue(value);
        }
    }

    public Object getFieldValue(String fieldid) {
        IFormField item = getField(fieldid);
        if (item != null) {
            return item.getValue();
        }
        return null;
    }


    public String getShowValue(String fieldid) {
        IFormField item = getField(fieldid);
        if (item != null) {
            return item.getShowValue();
        }
        return "";
    }

    public Map<String, Object> getAllFieldValue() {
        // Builds the submit map: each non-reference widget's non-null value under its field name,
        // plus fieldname_name holding the display text for the four product and product-series
        // types when that text is non-empty. Reference-object widgets add no value. Entry order
        // follows the HashMap iteration of all_map, not the order fields were added.
        Map<String, Object> hashMap = new LinkedHashMap<String, Object>();

        for (Map.Entry<String, IFormField> entry : all_map.entrySet()) {
            String fieldname = entry.getKey();
            if (!(entry.getValue() instanceof FormFieldReferenceObject)) {
                Object fieldValue = entry.getValue().getValue();
                // 对id的处理
                if (fieldValue != null || "0".equals(fieldValue))
                    hashMap.put(fieldname, fieldValue);
            }
            //对显示名称的处理
            if (entry.getValue() instanceof FormFieldContentProductSingle
                    || entry.getValue() instanceof FormFieldContentProductMulti
                    || entry.getValue() instanceof FormFieldContentProductSeriesSingle
                    || entry.getValue() instanceof FormFieldContentProductSeriesMulti) {
                String fieldShow = entry.getValue().getShowValue();
                if (!TextUtils.isEmpty(fieldShow))
                    hashMap.put(fieldname + "_name", fieldShow);
            }
        }
        return hashMap;
    }

    public Map<String, Object> getAllFieldValueTemporarySave() {
        // Like getAllFieldValue, except that a reference-object widget's non-null value is kept
        // under fieldname_name instead of being left out.
        Map<String, Object> hashMap = new LinkedHashMap<String, Object>();

        for (Map.Entry<String, IFormField> entry : all_map.entrySet()) {
            String fieldname = entry.getKey();
            Object fieldValue = entry.getValue().getValue();
            // 对id的处理
            if (fieldValue != null) {
                if (entry.getValue() instanceof FormFieldReferenceObject) {
                    //对相关联对象的处理，改成直接保存文字
                    hashMap.put(fieldname + "_name", fieldValue);
                } else {
                    hashMap.put(fieldname, fieldValue);
                }
            }
            //对显示名称的处理
            if (entry.getValue() instanceof FormFieldContentProductSingle
                    || entry.getValue() instanceof FormFieldContentProductMulti
                    || entry.getValue() instanceof FormFieldContentProductSeriesSingle
                    || entry.getValue() instanceof FormFieldContentProductSeriesMulti) {
                String fieldShow = entry.getValue().getShowValue();
                if (!TextUtils.isEmpty(fieldShow))
                    hashMap.put(fieldname + "_name", fieldShow);
            }
        }
        return hashMap;
    }

    public Map<String, IFormFieldUpload> getAllPicField() {
        // Null until an upload-capable widget has been added.
        return pic_map;
    }

    public Map<String, IFormField> getAllFieldMap(){
        return all_map;
    }

    public Map<String, IFormField> getAllFieldIdMap(){
        return all_idmap;
    }


    /**
     * Returns the first non-empty message in add order; an empty string means every widget passed,
     * which is also the result when there are no widgets.
     */
    public String validate() {
        String result = "";
        for (IFormField item : let_all) {
            result = item.fieldValidate();
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        return "";
    }

    /**
     * True only when every widget reports empty, so a form with no widgets counts as empty.
     */
    public boolean validateAllEmpty(){
        for (IFormField item : let_all) {
            if (!item.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void setMode(Mode mode) {
        // Affects only fields added afterwards; widgets already built keep the mode they were
        // created with.
        this.mode = mode;
    }

    public void clearValue() {
        for (IFormField item : let_all) {
            item.clearValue();
        }
    }

    /**
     * Empties and then nulls the list and the name and picture maps, so no add, read or write
     * method may be called on this container afterwards; the child views stay attached.
     */
    public void clear() {
        let_all.clear();
        all_map.clear();
        if (pic_map != null)
            pic_map.clear();

        let_all = null;
        all_map = null;
        pic_map = null;
    }
}
