/*
 * A collapsible form section for one entity. init looks up the entity record by id, shows its name
 * in the header, resolves the type id (falling back to the entity id for simple-model entities),
 * turns the form mode into a numeric type, queries the field descriptors and hands them to the
 * inner FormFieldContainer. Clicking the collapse bar toggles the section; closing it rebuilds the
 * header title and colours it by validation result. Nearly every value, rule, validation and JS
 * accessor delegates to that container, so the constructor's binding must have run first.
 * position, isCopy and isClickAdd only reach the container if they are set before init, because
 * addLabel reads them there.
 */
package net.quarora.crm.widget.expandfield;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.model.TemporarySaveModel;
import net.quarora.crm.data.model.customize.CustomizeItem;
import net.quarora.crm.task.JsTaskManager;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONObject;

public class FormFieldGroup extends LinearLayout {

    @BindView(R.id.tv_group_name)
    TextView view_group_name;

    @BindView(R.id.iv_group)
    ImageView nav_group;

    @BindView(R.id.rl_collapse)
    RelativeLayout relativeLayout;

    @BindView(R.id.rl_group)
    RelativeLayout rlGroup;

    @BindView(R.id.field_label_container)
    FormFieldContainer formFieldContainer;

    @BindView(R.id.img_copy)
    ImageView copybutton;

    /**
     * Starts true, but only the id-based init sets it to false and hides the fields. The
     * descriptor-based init leaves it alone, so a group built that way stays open.
     */
    private boolean isOpened = true;
    private String entityid;
    /**
     * Name of the field whose shown value replaces the entity name in the header when handleTitle
     * runs; empty means the entity name stays.
     */
    private String titlefield;
    private String typeid;
    private boolean isCopy = false;
    /**
     * Current header text: the entity name from init, possibly replaced by a bracketed field value
     * and extended with one of the two suffixes in handleTitle.
     */
    private String titlename;
    /**
     * Added to every descriptor's position in addLabel. FormFieldGroupContainer.addFormFieldGroup
     * overwrites it with its own counter after init.
     */
    private int position;
    private CustomizeItem customizeItem;
    /**
     * Set only through setIsShowCopyButton. It picks the header suffix in handleTitle and, in
     * FormFieldGroupContainer, decides whether INFO-mode groups still get the long-press delete.
     */
    private boolean copyOpen;
    /**
     * Marks a group filled from another group's values; handleTitle appends its suffix only when
     * copyOpen is false.
     */
    private boolean isCopyData;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public CustomizeItem getCustomizeItem() {
        return customizeItem;
    }

    public void setCustomizeItem(CustomizeItem customizeItem) {
        this.customizeItem = customizeItem;
    }


    public void setCopy(boolean copy) {
        isCopy = copy;
    }

    public boolean isClickAdd() {
        return isClickAdd;
    }

    public void setClickAdd(boolean clickAdd) {
        isClickAdd = clickAdd;
    }

    /**
     * Forwarded to the container in addLabel; runAddJS does nothing while it is false.
     */
    private boolean isClickAdd = false;

    public FormFieldGroup(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated into this view before ButterKnife.bind, so the bound fields exist by
     * the time the click listener is attached. The listener field is already non-null here because
     * field initializers run before the constructor body.
     */
    public FormFieldGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_formfield_groupcontainer, this);
        ButterKnife.bind(this);
        relativeLayout.setOnClickListener(listener);
    }

    /**
     * Leaves the group collapsed and returns without loading fields if the entity id is unknown,
     * or if typeid is empty and the entity is not a simple model. In the first case the header
     * keeps its layout text and titlename stays null.
     */
    public void init(Context ctx, String entityid, String typeid, String titlefield, FormFieldLabelContainer.Mode mode) {
        isOpened = false;
        formFieldContainer.setVisibility(View.GONE);
        nav_group.setBackgroundResource(R.drawable.img_collapse);

        this.entityid = entityid;
        this.typeid = typeid;

        this.titlefield = titlefield;
        EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(this.entityid);
        if (entityDALEx == null) {
            Log.d("FormFieldGroupContainer", "数据表不存在该实体");
            return;
        } else {
            setLabel(entityDALEx.getEntityname());
            titlename = entityDALEx.getEntityname();
        }
        if (TextUtils.isEmpty(typeid)) {
            if (entityDALEx.getModeltype() == EntityDALEx.ModelType_Simple) {
                this.typeid = entityid;
            } else {
                Log.d("FormFieldGroupContainer", "类型id等于空");
                return;
            }
        }

        // ADD maps to 0, EDIT to 1 and INFO to 2; any other mode keeps 0.
        int type = 0;
        if (mode == FormFieldLabelContainer.Mode.ADD) {
            type = 0;
        } else if (mode == FormFieldLabelContainer.Mode.EDIT) {
            type = 1;
        } else if (mode == FormFieldLabelContainer.Mode.INFO) {
            type = 2;
        }
        // Uses this.typeid, which may now hold the entity id, rather than the typeid parameter.
        List<FieldDescriptModel> fieldDescriptModelList = EntityFieldDALEx.get().queryEntityFieldModelById(entityid, this.typeid, type);
        if (fieldDescriptModelList != null) {
            addLabel(ctx, entityid, fieldDescriptModelList, mode);
        }
    }

    /**
     * Reads entity id, title field and type id from the descriptor's view config instead of
     * parameters. It does not collapse the group or touch the header icon.
     */
    public void init(Context ctx, FieldDescriptModel fieldDescriptModel, FormFieldLabelContainer.Mode mode) {
        entityid = fieldDescriptModel.getViewconfig().getEntityId();
        if (TextUtils.isEmpty(entityid)) {
            Log.d("FormFieldGroupContainer", "实体id等于空");
            return;
        }
        EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(this.entityid);
        if (entityDALEx == null) {
            Log.d("FormFieldGroupContainer", "数据表不存在该实体");
            return;
        } else {
            setLabel(entityDALEx.getEntityname());
            titlename = entityDALEx.getEntityname();
        }

        this.titlefield = fieldDescriptModel.getViewconfig().getTitleField();
        this.typeid = fieldDescriptModel.getViewconfig().getTypeId();
        // There is no typeid parameter in this overload, so this reads the field assigned just
        // above.
        if (TextUtils.isEmpty(typeid)) {
            if (entityDALEx.getModeltype() == EntityDALEx.ModelType_Simple) {
                this.typeid = entityid;
            } else {
                Log.d("FormFieldGroupContainer", "类型id等于空");
                return;
            }
        }

        int type = 0;
        if (mode == FormFieldLabelContainer.Mode.ADD) {
            type = 0;
        } else if (mode == FormFieldLabelContainer.Mode.EDIT) {
            type = 1;
        } else if (mode == FormFieldLabelContainer.Mode.INFO) {
            type = 2;
        }
        List<FieldDescriptModel> fieldDescriptModelList = EntityFieldDALEx.get().queryEntityFieldModelById(entityid, typeid, type);
        if (fieldDescriptModelList != null) {
            addLabel(ctx, entityid, fieldDescriptModelList, mode);
        }
    }

    /**
     * Changes the descriptors in place: with position 2, a descriptor at 3 becomes 5. Control type
     * 20 descriptors are forced to non-foldable. The entity info, global JS data and both flags
     * are all set on the container before addLabelFromGroup builds the fields.
     */
    private void addLabel(Context ctx, String entityid, List<FieldDescriptModel> fieldDescriptModelList, FormFieldLabelContainer.Mode mode) {


        for (FieldDescriptModel model : fieldDescriptModelList) {
            model.setPosition(model.getPosition() + position);
            if (model.getControltype() == 20) {
                model.getViewconfig().setFoldable(0);
            }
        }
        formFieldContainer.setCurrentEntityInfo(entityid, "", typeid);
        formFieldContainer.initGlobalJSDataByEntityid(entityid);
        formFieldContainer.setClickAdd(isClickAdd);
        formFieldContainer.setCopy(isCopy);
        formFieldContainer.addLabelFromGroup(ctx, fieldDescriptModelList, mode);
    }

    /**
     * Depends on isClickAdd having been set before init, since the container received the flag in
     * addLabel.
     */
    public void runAddJS() {
        if(isClickAdd)
            formFieldContainer.runAddJs();
    }

    /**
     * A null or empty text leaves the previous label unchanged.
     */
    public void setLabel(String text) {
        if (!TextUtils.isEmpty(text)) {
            view_group_name.setText(text);
        }
    }

    /**
     * Closing hides the fields, recomputes the title from the current values, and validates: a
     * non-empty error message turns the header red, otherwise gray. Opening goes through openGroup
     * so the copy-JS rule applies.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FormFieldGroup.this.requestFocus();
            if (isOpened) {
                isOpened = false;
                formFieldContainer.setVisibility(GONE);
                nav_group.setBackgroundResource(R.drawable.img_collapse);
                handleTitle();
                String errmsg = validate();
                if (!TextUtils.isEmpty(errmsg)) {
                    view_group_name.setTextColor(getResources().getColor(R.color.red));
                } else {
                    view_group_name.setTextColor(getResources().getColor(R.color.gray_font_2));
                }
            } else {
                openGroup();
            }
        }
    };

    /**
     * Does nothing if already open. Copy JS runs at most once per CustomizeItem: it needs isCopy,
     * a non-null item that is not yet first-expanded and not save-clicked, and the item is then
     * marked first-expanded.
     */
    public void openGroup() {
        if (!isOpened) {
            isOpened = true;
            formFieldContainer.setVisibility(VISIBLE);
            nav_group.setBackgroundResource(R.drawable.img_expand);

            if (isCopy && customizeItem != null && !customizeItem.isFirstExpand() && !customizeItem.isSaveClick()) {
                formFieldContainer.runCopyJs();
                customizeItem.setFirstExpand(true);
            }
        }
    }

    /**
     * When titlefield is set and has a non-null value, the shown value is bracketed: "A1" becomes
     * "【A1】". An empty shown value keeps the previous titlename. The contains checks stop repeated
     * calls from appending the same suffix twice.
     */
    public void handleTitle() {
        if (!TextUtils.isEmpty(this.titlefield)) {
            String fieldvalue = "";
            if (formFieldContainer.getFieldValue(this.titlefield) != null) {
                fieldvalue = formFieldContainer.getShowValue(this.titlefield);
            }
            if (!TextUtils.isEmpty(fieldvalue)) {
                titlename = "【" + fieldvalue + "】";
            }
        }
        if (copyOpen) {
            if (!titlename.contains("原明细")) {
                titlename += " 原明细";
            }
        } else {
            if (isCopyData) {
                if (!titlename.contains("原明细的复制")) {
                    titlename += " 原明细的复制";
                }
            }

        }
        setLabel(titlename);
    }

    public List<IFormField> getAllField() {
        return formFieldContainer.getAllField();
    }

    public IFormField getField(String fieldname) {
        return formFieldContainer.getField(fieldname);
    }

    public void setFieldValue(Map<String, Object> fieldMap) {
        formFieldContainer.setFieldValue(fieldMap);
    }

    public void setIsCopyData(boolean iscopy) {
        isCopyData = iscopy;
    }

    /**
     * 判断复制是否开启
     */
    public boolean getIsCopyOpen() {
        return copyOpen;
    }

    /**
     * 处理复制按钮显示
     */
    public void setIsShowCopyButton(boolean isCopy, OnClickListener listener) {
        // The flag is recorded even when false, but a false value leaves the button's visibility
        // and listener as they were.
        copyOpen = isCopy;
        if (isCopy) {
            copybutton.setVisibility(VISIBLE);
            copybutton.setOnClickListener(listener);
        }

    }

    public <T extends SqliteBaseDALEx> void setFieldValue(T dal) {
        formFieldContainer.setFieldValue(dal);
    }

    public void setFieldValue(String fieldname, String fieldvalue) {
        formFieldContainer.setFieldValue(fieldname, fieldvalue);
    }

    public Object getFieldValue(String fieldname) {
        return formFieldContainer.getFieldValue(fieldname);
    }

    public Map<String, IFormFieldUpload> getAllPicField() {
        return formFieldContainer.getAllPicField();
    }

    public Map<String, Object> getAllFieldValue() {
        return formFieldContainer.getAllFieldValue();
    }

    public Map<String, Object> getAllFieldValueWithoutHidden() {
        return formFieldContainer.getAllFieldValueWithoutHidden();
    }

    public JSONObject getAllFieldRulesJson() {
        return formFieldContainer.getFieldsRuleJson();
    }

    public Map<String, TemporarySaveModel.TemporarySavaFieldRule> getAllFieldRulesMap() {
        return formFieldContainer.getFieldRuleMap();
    }

    public String validate() {
        return formFieldContainer.validate();
    }

    public void clearValue() {
        formFieldContainer.clearValue();
    }

    public void setOnLongClickListner(OnLongClickListener onLongClickListner) {
        rlGroup.setOnLongClickListener(onLongClickListner);
    }

    /**
     * The tag goes on rlGroup, the same view that receives the long-click listener.
     * FormFieldGroupContainer therefore reads it back with view.getTag() to find this group.
     */
    public void setGroupTag(String tag) {
        rlGroup.setTag(tag);
    }

    /**
     * Null until FormFieldGroupContainer.addFormFieldGroup assigns a tag.
     */
    public String getGroupTag() {
        return (String) rlGroup.getTag();
    }

    public String getTypeid() {
        return typeid;
    }

    public void setPrivateJsData(Map privateJsData) {
        formFieldContainer.setPrivateJsData(privateJsData);
    }

    /**
     * Passes through whether the container should run add JS and the index the group is reported
     * under.
     */
    public void setDataTransmissionListener(FormFieldContainer.IDataTransmission iDataTransmission, boolean isRunAddJS, int position) {
        formFieldContainer.setDataTransmissionListener(iDataTransmission, isRunAddJS, position);
    }

    public JsTaskManager getTaskManger() {
        return formFieldContainer.getTaskManager();
    }
}
