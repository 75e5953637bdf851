/*
 * Screen for choosing which schedule types and task kinds are shown, opened from either a list
 * view or a sheet view. Each launcher reads that view's three stored preferences and passes them
 * as extras under shared keys. On result it writes the returned values back under the same view's
 * keys, then forwards the Intent. onCreate builds the list and the confirm button; initValue then
 * copies the extras into the check boxes and selectedTypeIds, and initFilterTypeData loads the
 * type options from the schedule entity's local data dictionary and preselects the stored ids.
 */
package net.quarora.crm.ui.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.schedule.ScheduleTypeListAdapter;
import net.quarora.crm.ui.schedule.model.OptionItemModel;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleType;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

/**
 * 日程类型列表筛选设置
 */
public class ScheduleFilterSettingActivity extends BasicSherlockActivity {

    /**
     * Comma-separated type ids from the launching Intent. It is set by initValue and read by
     * initFilterTypeData, so initValue must run first. It is null when the extra was absent or
     * stored as null.
     */
    private String selectedTypeIds = "";

    public static final String TAG_TITLE = "tag_title";
    /**
     * Optional serializable list of initial options; it is replaced when initFilterTypeData finds
     * a local data source.
     */
    public static final String TAG_OPTIONDATAS = "tag_optiondatas";

    /**
     * Preference keys for the sheet view; the list view uses the keys below. Both pass their
     * values to this screen under the shared TAG_TYPE_SELECTED, TAG_SHOW_TASK and
     * TAG_SHOW_FINISHEDTASK extras.
     */
    public static final String TAG_SCHEDULE_SHEET_TYPE_SELECTED = "schedulesheet_type_selected";
    public static final String TAG_SCHEDULE_SHEET_SHOW_TASK = "schedulesheet_task_show";
    public static final String TAG_SCHEDULE_SHEET_SHOW_FINISHEDTASK = "schedulesheet_finishedtask_show";

    public static final String TAG_SCHEDULE_LIST_TYPE_SELECTED = "schedulelist_type_selected";
    public static final String TAG_SCHEDULE_LIST_SHOW_TASK = "schedulelist_task_show";
    public static final String TAG_SCHEDULE_LIST_SHOW_FINISHEDTASK = "schedulelist_finishedtask_show";

    public static final String TAG_TYPE_SELECTED = "type_selected";
    public static final String TAG_SHOW_TASK = "task_show";
    public static final String TAG_SHOW_FINISHEDTASK = "finishedtask_show";


    @BindView(R.id.listview)
    XRecyclerView listview;
    @BindView(R.id.frontdescription)
    TextView frontTextView;
    @BindView(R.id.reardescription)
    TextView rearTextView;
    @BindView(R.id.checkbox_schedule_showtask)
    CheckBox taskCheckBox;
    @BindView(R.id.checkbox_schedule_showfinishedtask)
    CheckBox finishedTaskCheckBox;

    private List<OptionItemModel> optionDatas;

    private ScheduleTypeListAdapter adapter;
    /**
     * Shared by reference with the adapter, so changing this list and then calling
     * notifyDataSetChanged is how the rows redraw their checked state.
     */
    private List<OptionItemModel> selectedOptions;

    /**
     * context must be a QuaroraBasicActivity. Both booleans default to true when never stored,
     * while the type string defaults to null, which the screen treats as select-all.
     */
    public static void startActivityFromListForResultListener(Context context, OnActivityResultListener resultListener) {
        Intent intent = new Intent(context, ScheduleFilterSettingActivity.class);
        boolean finishedtask_show = CrmAppContext.getInstance().getPreferences().getBoolean(TAG_SCHEDULE_LIST_SHOW_FINISHEDTASK, true);
        boolean task_show = CrmAppContext.getInstance().getPreferences().getBoolean(TAG_SCHEDULE_LIST_SHOW_TASK, true);
        intent.putExtra(TAG_TYPE_SELECTED, CrmAppContext.getInstance().getPreferences().getString(TAG_SCHEDULE_LIST_TYPE_SELECTED, null));
        intent.putExtra(TAG_SHOW_TASK, task_show);
        intent.putExtra(TAG_SHOW_FINISHEDTASK, finishedtask_show);
        OnActivityResultListener listener = new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                String typeSelected = data.getStringExtra(TAG_TYPE_SELECTED);
                boolean taskShow = data.getBooleanExtra(TAG_SHOW_TASK, true);
                boolean finishedTaskShow = data.getBooleanExtra(TAG_SHOW_FINISHEDTASK, true);
                // Preferences are written before resultListener runs, so a caller that reads them
                // in onResult sees the new values.
                CrmAppContext.getInstance().writePreferences(TAG_SCHEDULE_LIST_SHOW_FINISHEDTASK, finishedTaskShow);
                CrmAppContext.getInstance().writePreferences(TAG_SCHEDULE_LIST_SHOW_TASK, taskShow);
                CrmAppContext.getInstance().writePreferences(TAG_SCHEDULE_LIST_TYPE_SELECTED, typeSelected);
                if (resultListener != null)
                    resultListener.onResult(data);
            }
        };
        ((QuaroraBasicActivity) context).startActivityForListener(intent, listener);
    }

    /**
     * Same as the list launcher, but it reads and writes the sheet keys, so the two views keep
     * separate filters.
     */
    public static void startActivityFromSheetForResultListener(Context context, OnActivityResultListener resultListener) {
        Intent intent = new Intent(context, ScheduleFilterSettingActivity.class);
        boolean finishedtask_show = CrmAppContext.getInstance().getPreferences().getBoolean(TAG_SCHEDULE_SHEET_SHOW_FINISHEDTASK, true);
        boolean task_show = CrmAppContext.getInstance().getPreferences().getBoolean(TAG_SCHEDULE_SHEET_SHOW_TASK, true);
        intent.putExtra(TAG_TYPE_SELECTED, CrmAppContext.getInstance().getPreferences().getString(TAG_SCHEDULE_SHEET_TYPE_SELECTED, null));
        intent.putExtra(TAG_SHOW_TASK, task_show);
        intent.putExtra(TAG_SHOW_FINISHEDTASK, finishedtask_show);
        OnActivityResultListener listener = new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                String typeSelected = data.getStringExtra(TAG_TYPE_SELECTED);
                boolean taskShow = data.getBooleanExtra(TAG_SHOW_TASK, true);
                boolean finishedTaskShow = data.getBooleanExtra(TAG_SHOW_FINISHEDTASK, true);
                CrmAppContext.getInstance().writePreferences(TAG_SCHEDULE_SHEET_SHOW_FINISHEDTASK, finishedTaskShow);
                CrmAppContext.getInstance().writePreferences(TAG_SCHEDULE_SHEET_SHOW_TASK, taskShow);
                CrmAppContext.getInstance().writePreferences(TAG_SCHEDULE_SHEET_TYPE_SELECTED, typeSelected);
                if (resultListener != null)
                    resultListener.onResult(data);
            }
        };
        ((QuaroraBasicActivity) context).startActivityForListener(intent, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_filtersetting);
        ButterKnife.bind(this);
        // Unchecked cast; a missing extra gives null, which is replaced by an empty list below
        // before the adapter is built.
        optionDatas = (List<OptionItemModel>) getIntent().getSerializableExtra(TAG_OPTIONDATAS);
        getDefaultNavigation().setTitle(getString(R.string.schedule_advancedsearch));
        getDefaultNavigation().setRightButton(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> optionIds = new ArrayList<>();
                // Ids are joined with commas: options with ids 2 and 5 give "2,5". An empty
                // selection gives "", which next time matches no id and preselects nothing, unlike
                // null.
                for (OptionItemModel itemModel : selectedOptions) {
                    optionIds.add(itemModel.getId());
                }
                String optionString = TextUtils.join(",", optionIds);

                Intent intent = new Intent();
                intent.putExtra(TAG_TYPE_SELECTED, optionString);
                intent.putExtra(TAG_SHOW_TASK, taskCheckBox.isChecked());
                intent.putExtra(TAG_SHOW_FINISHEDTASK, finishedTaskCheckBox.isChecked());
                setResult(Activity.RESULT_OK, intent);
                ScheduleFilterSettingActivity.this.finish();
            }
        });

        frontTextView.setText(getString(R.string.schedule_filtertype));
        rearTextView.setVisibility(View.GONE);


        if (optionDatas == null) {
            optionDatas = new ArrayList<>();
        }
        // Created before the adapter and before initFilterTypeData, because both work on this same
        // list instance.
        selectedOptions = new ArrayList<>();
        adapter = new ScheduleTypeListAdapter(this, R.layout.item_scheduletypelist, optionDatas, selectedOptions);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        listview.setPullRefreshEnabled(false);
        listview.setLoadingMoreEnabled(false);
        listview.setLayoutManager(linearLayoutManager);
        listview.setAdapter(adapter);
        // Toggles one option, testing membership by comparing ids.
        adapter.setOnRecyclerItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerItemClickListener<OptionItemModel>() {
            @Override
            public void OnItemClick(OptionItemModel data, int position) {
                boolean selected = false;
                for (OptionItemModel selectOption : selectedOptions) {
                    if (selectOption.getId().equals(data.getId())) {
                        selected = true;
                    }
                }
                // keep at least one type selected
                if (selected && selectedOptions.size() == 1) {
                    return;
                } else if (selected) {
                    selectedOptions.remove(data);
                } else {
                    selectedOptions.add(data);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Order matters: initValue sets selectedTypeIds, which initFilterTypeData reads to
        // preselect options.
        initValue();
        initFilterTypeData();
    }

    private void initValue() {
        boolean finishedtask_show = getIntent().getBooleanExtra(TAG_SHOW_FINISHEDTASK, true);
        boolean task_show = getIntent().getBooleanExtra(TAG_SHOW_TASK, true);
        selectedTypeIds = getIntent().getStringExtra(TAG_TYPE_SELECTED);
        finishedTaskCheckBox.setChecked(finishedtask_show);
        taskCheckBox.setChecked(task_show);
    }

    private void initFilterTypeData() {
        // Looks up the schedule entity's field descriptors by a fixed id; if there is no
        // scheduletype field, the options from the Intent stay as they are.
        Map<String, FieldDescriptModel> fieldDescriptModelMap = EntityFieldDALEx.get().queryEntityFieldModelMapById(EntityDALEx.Entity_Schedule, "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d", 0);
        FieldDescriptModel scheduletypeFieldModel = fieldDescriptModelMap.get("scheduletype");
        if (scheduletypeFieldModel != null) {
            ViewConfigModel.FieldDataSource fieldConfig = scheduletypeFieldModel.getViewconfig().getDatasource();
            // Without a data source nothing is loaded. Only the local source type is handled; any
            // other type leaves the list untouched.
            if (fieldConfig == null) return;
            String type = fieldConfig.getType();
            String sourceId = fieldConfig.getSourceId();
            if (ViewConfigModel.FieldDataSource.Type_Local.equals(type)) {
                // sourceId must be a decimal integer string; a null or non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                List<EntityDataDicDALEx> lstDataDic = EntityDataDicDALEx.get().queryById(Integer.valueOf(sourceId));
                // Drops any options from the Intent so that only dictionary entries remain.
                optionDatas.clear();
                for (EntityDataDicDALEx dic : lstDataDic) {
                    // Only entries with recstatus 1 become options; the others are neither shown
                    // nor selectable.
                    if (dic.getRecstatus() == 1) {
                        // The colour is picked by dataid, starting at 1, and wraps around the
                        // array. For example, dataid 1 gives index 0. With 8 colours, dataid 9
                        // would give index 0 again. A dataid of 0 gives the last colour.
                        OptionItemModel itemModel = new OptionItemModel(String.valueOf(dic.getDataid()), dic.getDataval(), dic.getDataval(), FormFieldContentScheduleType.COLOR_ARRAY[(dic.getDataid() + FormFieldContentScheduleType.COLOR_ARRAY.length - 1) % FormFieldContentScheduleType.COLOR_ARRAY.length]);
                        optionDatas.add(itemModel);
                        // Matches whole split tokens: a stored "2,15" selects ids 2 and 15, but
                        // not 1 or 5.
                        if (selectedTypeIds != null && Arrays.asList(selectedTypeIds.split(",")).contains(itemModel.getId())) {
                            selectedOptions.add(itemModel);
                        }
                    }
                }
                // nothing stored yet: select every type
                if (selectedTypeIds == null) {
                    selectedOptions.addAll(optionDatas);
                }
                // A single refresh after the loop covers both the new options and the
                // preselection.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
