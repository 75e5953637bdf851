/*
 * Stacks FormFieldGroup sections vertically and tracks them twice. groups is keyed by generated
 * tag in insertion order, and groupList follows display order, kept in step with the child views.
 * The addMoreFieldGroup variants create a group, run its init, register it through
 * addFormFieldGroup, and mostly also copy the flags, wire the shared data-transmission listener
 * and, for record-backed groups, fill values and refresh the title. Long-pressing a group can
 * remove it from the view, map and list together. validate and setDataTransmissionListener walk
 * the map, while getCurrentGroup and getAllTaskManagers walk the list.
 */
package net.quarora.crm.widget.expandfield;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.model.customize.CustomizeItem;
import net.quarora.crm.task.JsTaskManager;

public class FormFieldGroupContainer extends LinearLayout {
    /**
     * Prefix for group tags, giving "GroupKey1", "GroupKey2" and so on.
     */
    public static final String GroupKey = "GroupKey";

    /**
     * Only ever incremented, including across clearAllView, so no two groups get the same tag.
     */
    private int index = 0;
    /**
     * LinkedHashMap keeps insertion order, which differs from display order once a group is
     * inserted at a middle position.
     */
    private Map<String, FormFieldGroup> groups = new LinkedHashMap<String, FormFieldGroup>();
    private FormFieldContainer.IDataTransmission dataTransmissionListener;
    private String parentFormInfo;
    private Map<String, String> jsCommonDatas = new HashMap<String, String>();
    private boolean isCopy = false;
    public boolean isClickAdd() {
        return isClickAdd;
    }

    public void setClickAdd(boolean clickAdd) {
        isClickAdd = clickAdd;
    }

    private boolean isClickAdd = false;
    /**
     * Display order; each insert uses the same index as addView.
     */
    private List<FormFieldGroup> groupList;


    public void setCopy(boolean copy) {
        isCopy = copy;
    }

    public FormFieldGroupContainer(Context context) {
        this(context, null);
    }

    public FormFieldGroupContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        removeAllViews();
        groupList = new ArrayList<FormFieldGroup>();
    }

    /**
     * Copies neither flag and wires no listener; the group is inserted at the top.
     */
    public void addMoreFieldGroup(String entityid, String typeid, FormFieldLabelContainer.Mode mode) {
        FormFieldGroup group = new FormFieldGroup(getContext());
        group.init(getContext(), entityid, typeid, "", mode);

        addFormFieldGroup(group, mode, 0);


    }

    /**
     * The flags are copied before init because FormFieldGroup.addLabel forwards them to the field
     * container during init. The group goes to the top and is wired with add JS enabled and
     * position -1.
     */
    public void addMoreFieldGroup(String entityid, String typeid, String extrafield, String titleField, FormFieldLabelContainer.Mode mode) {
        final FormFieldGroup group = new FormFieldGroup(getContext());
        group.setCopy(isCopy);
        group.setClickAdd(isClickAdd);
        group.init(getContext(), entityid, typeid, titleField, mode);

        addFormFieldGroup(group, mode, 0);
        group.setDataTransmissionListener(dataTransmissionListener, true, -1);

        if (isClickAdd) {
            group.runAddJS();
        }
    }

    public void addMoreFieldGroup(final String entityid, final String typeid, final String titleField, FormFieldLabelContainer.Mode mode, Map<String, Object> map) {
        addMoreFieldGroup(entityid, typeid, titleField, mode, map, null, -1);
    }

    /**
     * setPosition runs before init so addLabel shifts descriptor positions by pPosition. Values
     * are applied only after init has built the fields, and handleTitle runs last so the header
     * reflects those values.
     */
    public void addMoreFieldGroup(final String entityid, final String typeid, final String titleField, final FormFieldLabelContainer.Mode mode, final Map<String, Object> map, Map<String, String> privateJsData, final int pPosition) {
        final FormFieldGroup group = new FormFieldGroup(getContext());
        group.setCopy(isCopy);
        group.setClickAdd(isClickAdd);
        // Passing false sets copyOpen to false and attaches no listener to the copy button, so in
        // INFO mode addFormFieldGroup gives this group no delete action.
        group.setIsShowCopyButton(false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = group.getAllFieldValueWithoutHidden();
                map.remove("comment");

                int position = 0;
                for (int i = 0; i < groupList.size(); i++) {
                    FormFieldGroup tempgroup = groupList.get(i);
                    if (tempgroup.getGroupTag().equals(group.getGroupTag())) {
                        position = i;
                        break;
                    }
                }
                FormFieldGroup copyGroup = new FormFieldGroup(getContext());

                copyGroup.setIsCopyData(true);
                copyGroup.init(getContext(), entityid, typeid, titleField, FormFieldLabelContainer.Mode.ADD);
                addFormFieldGroup(copyGroup, mode, position + 1);
                copyGroup.setFieldValue(map);
                copyGroup.setDataTransmissionListener(dataTransmissionListener, true, -1);

                copyGroup.handleTitle();

            }
        });
        group.setPrivateJsData(privateJsData);
        group.setPosition(pPosition);
        group.init(getContext(), entityid, typeid, titleField, mode);
        addFormFieldGroup(group, mode, pPosition);
        group.setFieldValue(map);
        group.setDataTransmissionListener(dataTransmissionListener, false, pPosition);

        group.handleTitle();

    }

    /**
     * Unlike the previous variant, this attaches a CustomizeItem, which openGroup checks before
     * running copy JS. setPosition runs after init, so addLabel sees the default 0 and leaves
     * descriptor positions unshifted. The group's position then ends as pPosition, replacing the
     * counter value addFormFieldGroup wrote.
     */
    public void addMoreFieldGroup(final String entityid, final String typeid, final String extrafield, final String titleField,
                                  final FormFieldLabelContainer.Mode mode, final Map<String, Object> map, Map<String, String> privateJsData, final int pPosition, CustomizeItem itm) {

        final FormFieldGroup group = new FormFieldGroup(getContext());
        group.setCopy(isCopy);
        group.setClickAdd(isClickAdd);
        group.setCustomizeItem(itm);
        group.setIsShowCopyButton(false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = group.getAllFieldValueWithoutHidden();
                map.remove("comment");

                int position = 0;
                for (int i = 0; i < groupList.size(); i++) {
                    FormFieldGroup tempgroup = groupList.get(i);
                    if (tempgroup.getGroupTag().equals(group.getGroupTag())) {
                        position = i;
                        break;
                    }
                }
                FormFieldGroup copyGroup = new FormFieldGroup(getContext());

                copyGroup.setIsCopyData(true);
                copyGroup.init(getContext(), entityid, typeid, titleField, FormFieldLabelContainer.Mode.ADD);

                addFormFieldGroup(copyGroup, mode, position + 1);
                copyGroup.setFieldValue(map);
                copyGroup.setDataTransmissionListener(dataTransmissionListener, true, -1);

                copyGroup.handleTitle();
            }
        });
        group.setPrivateJsData(privateJsData);

        group.init(getContext(), entityid, typeid, titleField, mode);

        addFormFieldGroup(group, mode, pPosition);
        group.setPosition(pPosition);
        group.setFieldValue(map);
        group.setDataTransmissionListener(dataTransmissionListener, false, pPosition);

        group.handleTitle();

    }



    /**
     * A null group, or one that already has a tag, is ignored, so a group is never registered
     * twice. For a new group the counter goes up first: the third group gets "GroupKey3" and
     * position 3. position must lie between 0 and the current list size for both inserts.
     */
    private void addFormFieldGroup(FormFieldGroup group, FormFieldLabelContainer.Mode mode, int position) {
        if (group == null) return;
        if (group.getGroupTag() == null) {
            String tag = GroupKey + (++index);
            group.setPosition(index);
            group.setGroupTag(tag);

            groups.put(tag, group);
            groupList.add(position, group);
            addView(group, position);

            // Groups in INFO mode without an active copy option get no long-press delete.
            if (!group.getIsCopyOpen() && mode == FormFieldLabelContainer.Mode.INFO) {
                return;
            }
            group.setOnLongClickListner(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The view is rlGroup, whose tag is the group key. An empty or unregistered
                    // tag means no dialog and false is returned.
                    final String tag = (String) view.getTag();
                    boolean b = TextUtils.isEmpty(tag);
                    if (b || !groups.containsKey(tag)) {
                        return false;
                    }

                    SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 3);
                    dialog.setTitleText("确定要删除?");
                    dialog.setConfirmText("确定");
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.cancel();
                            // Looks the group up again by tag when confirming, so the map, view
                            // and list all drop the same instance.
                            FormFieldGroup formFieldGroup_remove = groups.get(tag);
                            removeView(formFieldGroup_remove);
                            groups.remove(tag);
                            groupList.remove(formFieldGroup_remove);

                        }
                    });
                    dialog.setCancelText("取消");
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    // Returns false whether or not the dialog was shown.
                    return false;
                }
            });

        }
    }

    /**
     * Every group is validated, and groups with errors are opened so their fields are visible. The
     * result is the first non-empty message in map insertion order.
     */
    public String validate() {
        String errmsg = "";
        for (FormFieldGroup group : groups.values()) {
            String err = group.validate();
            if (!TextUtils.isEmpty(err)) {
                group.openGroup();
            }
            if (TextUtils.isEmpty(errmsg)) {
                errmsg = err;
            }
        }
        return errmsg;
    }

    /**
     * groupList is not cleared here, and index is not reset, so tags created afterwards never
     * repeat earlier ones.
     */
    public void clearAllView() {
        groups.clear();
        removeAllViews();
    }

    /**
     * Stored so later addMoreFieldGroup calls use it. Existing groups are rewired with positions
     * 0, 1, 2… in map insertion order, with add JS disabled.
     */
    public void setDataTransmissionListener(FormFieldContainer.IDataTransmission iDataTransmission) {
        this.dataTransmissionListener = iDataTransmission;
        int position = 0;
        if (groups.size() <= 0) return;
        for (Map.Entry<String, FormFieldGroup> entry : groups.entrySet()) {
            entry.getValue().setDataTransmissionListener(iDataTransmission, false, position);
            position++;
        }

    }

    /**
     * Returns a new list in display order, so callers cannot change groupList through it.
     */
    public List<FormFieldGroup> getCurrentGroup() {
        List<FormFieldGroup> temp = new ArrayList<>();
        temp.addAll(groupList);
        return temp;
    }

    /**
     * One task manager per group, in display order.
     */
    public List<JsTaskManager> getAllTaskManagers() {
        List<JsTaskManager> list = new ArrayList<>();
        for (FormFieldGroup temp : getCurrentGroup()) {
            list.add(temp.getTaskManger());
        }
        return list;
    }
}
