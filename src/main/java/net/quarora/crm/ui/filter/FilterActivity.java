/*
 * Shows a screen of filter conditions and hands the user's chosen filters back to the caller.
 * initView builds condition models from fixed field descriptions and places them in a
 * FilterConditionView. It then registers the views and a submit handler on a filter event bus
 * keyed by busid. Filters passed in under TAG_DESKTOP_FILTERMODEL are replayed onto that bus so
 * earlier choices reappear. On submit, the list of filter models goes back in a SerializableParams
 * extra with RESULT_OK, and the activity finishes.
 */
package net.quarora.crm.ui.filter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;
import net.quarora.crm.widget.filterfield.FieldFilterFactory;
import net.quarora.crm.widget.filterfield.FilterConditionView;
import net.quarora.crm.widget.filterfield.base.BaseFilterEvent;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends QuaroraBasicActivity {

    /**
     * Key for the event bus in CrmObjectCache. Registration, showing and replayed submits all use
     * this key, so they address one bus.
     */
    private String busid = "FilterActivity";

    /**
     * LinkedHashMap keeps insertion order, so condition models are built in the order fields are
     * put in initFilterCondition. A repeated key would replace the earlier field in its original
     * position.
     */
    protected Map<String, FieldFilterDesModel> fieldDescriptModelMap = new LinkedHashMap<>();

    @BindView(R.id.filter_filtertabbar_container)
    FilterLabelContainerView filter_container;
    @BindView(R.id.filter_scrollbar)
    FilterLabelScrollBar filter_scrollbar;

    BaseFilterEvent filterEvent;

    FilterConditionView filter_condition;

    /**
     * Extra key used both for the incoming preset filters and for the result sent back.
     */
    public static final String TAG_DESKTOP_FILTERMODEL = "tag_desktop_filtermodel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("mytest", "-------"+ "当前主页名称：" + "-------> " + this.getClass().getSimpleName());
        initStatusBar();
        setContentView(R.layout.activity_filter);
        // Binding must come before initView, which dereferences filter_container and
        // filter_scrollbar.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {

        filter_condition = new FilterConditionView(
                this,
                initFilterCondition());
        filter_container.addContentView(filter_condition.getViewId(), filter_condition);

        // On submit, the base handling runs first, then the submitted list is packed into the
        // result and the screen closes.
        filterEvent = new BaseFilterEvent(){
            @Override
            public void onSubmit(List<AbsFilterModel> filterModels) {
                super.onSubmit(filterModels);

                for (AbsFilterModel filterModel : filterModels) {
                    filterModel.getFilterId();
                }

                Intent intent = new Intent();
                intent.putExtra(TAG_DESKTOP_FILTERMODEL, new SerializableParams(filterModels));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void refreshPage() {

            }
        };

        // The bus is fetched by busid on each call. The views and handler are registered before
        // the bus is asked to show the condition view and replay presets.
        CrmObjectCache.getInstance().getFilterEventBus(busid).register(
                filter_container,
                filter_scrollbar,
                filter_condition,
                filterEvent);
        CrmObjectCache.getInstance().getFilterEventBus(busid).onViewShow("test", filter_condition.getViewId(), true);

        SerializableParams serializableParams = (SerializableParams) getIntent().getSerializableExtra(TAG_DESKTOP_FILTERMODEL);
        // Precondition: the starting intent must carry a SerializableParams under
        // TAG_DESKTOP_FILTERMODEL. Its wrapped list may be null or empty, in which case nothing is
        // replayed.
        List<AbsFilterModel> filterModels = (List<AbsFilterModel>) (serializableParams.get());
        if(filterModels != null && filterModels.size() > 0){
            for (AbsFilterModel absFilterModel : filterModels) {
                // Each preset model is submitted separately to the condition view's event id,
                // restoring previous selections one at a time.
                CrmObjectCache.getInstance().getFilterEventBus(busid).onSubmit(filter_condition.getEventId(), absFilterModel);
            }
        }
    }

    /**
     * Builds ten field descriptions in order and converts each through FieldFilterFactory.
     * Descriptions the factory returns null for are dropped, so the result can hold fewer than ten
     * models.
     */
    private List<AbsFilterModel> initFilterCondition() {
        String[] datarangeItems = {"我的动态", "我的部门", "下级部门", "指定部门", "指定员工"};
        String[] timerangeItems = {"当天", "本周", "本月", "本季度", "本年", "昨天", "上周", "上月", "上季度", "去年", "指定年", "指定时间范围"};

        // The two range selectors are single-select fields whose option labels travel in the data
        // source. The rest are plain fields of the given control type, all passed as non-required
        // with style 0.
        fieldDescriptModelMap.put("DataRangeType", addOneSingleSelectFieldModel("数据范围", "DataRangeType", 3, 0, 0, datarangeItems));
        fieldDescriptModelMap.put("DepartmetnId", addOneFieldModel("指定部门", "DepartmetnId", 1, 0, 0));
        fieldDescriptModelMap.put("UserIds", addOneFieldModel("指定员工", "UserIds", 1, 0, 0));
        fieldDescriptModelMap.put("TimeRangeType", addOneSingleSelectFieldModel("时间范围", "TimeRangeType", 3, 0, 0, timerangeItems));
        fieldDescriptModelMap.put("SpecialYear", addOneFieldModel("指定年", "SpecialYear", 1, 0, 0));
        fieldDescriptModelMap.put("StartTime", addOneFieldModel("开始时间", "StartTime", 8, 0, 0));
        fieldDescriptModelMap.put("EndTime", addOneFieldModel("结束时间", "EndTime", 8, 0, 0));
        fieldDescriptModelMap.put("MainEntityId", addOneFieldModel("主实体", "MainEntityId", 3, 0, 0));
        fieldDescriptModelMap.put("SearchKey", addOneFieldModel("实体名称", "SearchKey", 1, 0, 0));
        fieldDescriptModelMap.put("RelatedEntityId", addOneFieldModel("关联实体", "RelatedEntityId", 3, 0, 0));

        List<AbsFilterModel> resList = new ArrayList<>();

        for (FieldFilterDesModel value : fieldDescriptModelMap.values()) {
            AbsFilterModel baseFilterModel = FieldFilterFactory.initByType(this, value);
            if(baseFilterModel != null) resList.add(baseFilterModel);
        }

        return resList;
    }


    /**
     * Builds a plain field description carrying the label, name, control type, status 1 and a new
     * ViewConfigModel.
     */
    public FieldFilterDesModel addOneFieldModel(String fieldlabel, String fieldName, int controlType, int isRequired, int style){
        FieldFilterDesModel field = new FieldFilterDesModel();
        field.setFieldlabel(fieldlabel);
        field.setFieldname(fieldName);
        field.setControltype(controlType);
        field.setXwstatus(1);
        ViewConfigModel viewConfigModel = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();
        viewRuleModel.setIsvisible(1);
        viewRuleModel.setStyle(style);
        validRuleModel.setIsrequired(isRequired);
        field.setViewconfig(viewConfigModel);

        return field;
    }


    /**
     * Like addOneFieldModel, but also fills the view config's data source with a JSON object. It
     * holds the desktop-filter source key and, as sourceId, the option labels joined by commas;
     * for example, items {"A","B"} give sourceId "A,B".
     */
    private FieldFilterDesModel addOneSingleSelectFieldModel(String fieldlabel, String fieldName, int controlType, int isRequired, int style, String[] items){
        FieldFilterDesModel field = new FieldFilterDesModel();
        field.setFieldlabel(fieldlabel);
        field.setFieldname(fieldName);
        field.setControltype(controlType);
        field.setXwstatus(1);
        ViewConfigModel viewConfigModel = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();
        viewRuleModel.setIsvisible(1);
        viewRuleModel.setStyle(style);
        validRuleModel.setIsrequired(isRequired);

        String sourceKey = ViewConfigModel.FieldDataSource.SourceKey_DesktopFilter;
        String sourceId = StringUtils.join(items, ",");
        JSONObject dataSourceJsonObj = new JSONObject();
        try {
            dataSourceJsonObj.put("sourceKey", sourceKey);
            dataSourceJsonObj.put("sourceId", sourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataSource= dataSourceJsonObj.toString();
        if(!TextUtils.isEmpty(dataSource)){
            viewConfigModel.setDatasource(dataSource);
        }
        field.setViewconfig(viewConfigModel);

        return field;
    }



    /**
     * Colors the status bar only from Lollipop on, since setStatusBarColor exists from API 21;
     * KitKat keeps the default.
     */
    @TargetApi(19)
    private void initStatusBar() {
        //设置状态栏的颜色
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // KitKat keeps the default status bar
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_crm3));
        }
    }
}
