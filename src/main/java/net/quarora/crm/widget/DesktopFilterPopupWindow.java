/*
 * Builds a full-width popup filter panel: the constructor sizes and styles the window, then
 * initView turns a fixed set of field descriptions into filter models and registers the panel's
 * views and a BaseFilterEvent on the filter event bus fetched by busid. showWithData shows the
 * popup under an anchor and replays given models through the bus's onSubmit. When the user
 * submits, the event forwards the results to OnFilterResultBackListener and dismisses; tapping the
 * root view calls OnOptionListener and dismisses.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreScreenUtil;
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

/**
 * 工作台筛选界面
 */

public class DesktopFilterPopupWindow extends PopupWindow {

    private View window;
    private Context context;
    private OnOptionListener listener;
    /**
     * Key for the filter event bus; it is the class's simple name, so every instance passes the
     * same key to CrmObjectCache.
     */
    private String busid = DesktopFilterPopupWindow.class.getSimpleName();
    private boolean isDismiss = false;
    private OnFilterResultBackListener filterResultBackListener;

    RelativeLayout layoutContent;
    FilterLabelScrollBar filter_scrollbar;
    FilterLabelContainerView filter_container;
    FilterConditionView filter_condition;
    BaseFilterEvent filterEvent;
    /**
     * Ordered by insertion, so models are built in the order initFilterCondition puts the fields;
     * putting an existing key again would replace its value but keep its place.
     */
    protected Map<String,FieldFilterDesModel> fieldDescriptModelMap = new LinkedHashMap<String, FieldFilterDesModel>();

    public DesktopFilterPopupWindow(Context context) {
        this.context = context;
        window = LayoutInflater.from(context).inflate(R.layout.activity_filter, null);

        setContentView(window);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is the screen height less 50dp and the status bar: a 1920px screen at density 3
        // with a 75px status bar gives 1920 - 150 - 75 = 1695px.
        int dw = CoreScreenUtil.getScreenHeight(context) - CoreScreenUtil.dip2px(context,  50) - CoreScreenUtil.getStatusBarHeight(context);
        setHeight(dw);
        setAnimationStyle(R.style.WindowStyle);
        setFocusable(true);
        update();
        // Gives the popup a semi-transparent black background with alpha 153 of 255.
        setBackgroundDrawable(new ColorDrawable(Color.argb(153, 0, 0, 0)));
        // initView needs the inflated window, so it runs after the content view is set.
        initView();
        //PopupWindow出现后，不屏蔽PopupWindow以外的控件
        setPopupWindowTouchModal(this, false);
        //PopupWindow之外可以点
        setOutsideTouchable(true);
    }

    private void initView(){
        layoutContent = (RelativeLayout) window.findViewById(R.id.layout_content);
        filter_scrollbar = (FilterLabelScrollBar) window.findViewById(R.id.filter_scrollbar);
        filter_container = (FilterLabelContainerView) window.findViewById(R.id.filter_filtertabbar_container);

        // The root view fills the popup; a click that reaches this listener notifies
        // OnOptionListener first, then dismisses.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onDismissCallBack();
                }
                dismiss();
            }
        });

        // The condition view gets its models at construction and is added to the container under
        // its own view id, which onViewShow and showWithData reuse.
        filter_condition = new FilterConditionView(context, initFilterCondition());
        filter_container.addContentView(filter_condition.getViewId(), filter_condition);

        filterEvent = new BaseFilterEvent() {

            // Left empty; this popup has no page to refresh.
            @Override
            public void refreshPage() {

            }

            @Override
            public void onSubmit(List<AbsFilterModel> results) {
                // Base handling runs first, then the results go to the listener, then the popup
                // closes.
                super.onSubmit(results);
                if(filterResultBackListener != null){
                    filterResultBackListener.onFilterResult(results);
                }
                dismiss();
            }
        };

        // Registers the container, scrollbar, condition view and event on the bus for busid, then
        // marks the condition view as shown.
        CrmObjectCache.getInstance().getFilterEventBus(busid).
                register(filter_container, filter_scrollbar, filter_condition, filterEvent);
        CrmObjectCache.getInstance().getFilterEventBus(busid).
                onViewShow("test", filter_condition.getViewId(), true);
    }

    private List<AbsFilterModel> initFilterCondition(){
        // Option labels are kept by index, as the trailing comments note, and are later joined
        // with commas into a sourceId.
        String[] data_range = new String[5];
        data_range[0] = "我的动态";//0
        data_range[1] = "我的部门";//1
        data_range[2] = "下级部门";//2
        data_range[3] = "指定部门";//3
        data_range[4] = "指定员工";//4

        String[] time_range = new String[12];
        time_range[0] = "当天";//0
        time_range[1] = "本周";//1
        time_range[2] = "本月";//2
        time_range[3] = "本季度";//3
        time_range[4] = "本年";//4
        time_range[5] = "昨天";//5
        time_range[6] = "上周";//6
        time_range[7] = "上月";//7
        time_range[8] = "上季度";//8
        time_range[9] = "去年";//9
        time_range[10] = "指定年";//10
        time_range[11] = "指定时间范围";//11

        fieldDescriptModelMap.put("DataRangeType", addOneSingleSelectFieldModel("数据范围", "DataRangeType", 3, 0, 0, data_range));
        // The department field sets multiple to 0 and the user field sets it to 1, on the view
        // config addOneFieldModel created.
        FieldFilterDesModel departmentModel = addOneFieldModel("指定部门", "DepartmetnId", 17, 0, 0);
        departmentModel.getViewconfig().setMultiple(0);
        fieldDescriptModelMap.put("DepartmetnId", departmentModel);

        FieldFilterDesModel userModel = addOneFieldModel("指定员工", "UserIds", 25, 0, 0);
        userModel.getViewconfig().setMultiple(1);
        fieldDescriptModelMap.put("UserIds", userModel);
        fieldDescriptModelMap.put("TimeRangeType", addOneSingleSelectFieldModel("时间范围", "TimeRangeType", 3, 0, 0, time_range));
        fieldDescriptModelMap.put("SpecialYear", addOneFieldModel("指定年", "SpecialYear", 1, 0, 0));
        fieldDescriptModelMap.put("SpecialTime", addOneFieldModel("指定时间范围", "SpecialTime", 8, 0, 0));

        fieldDescriptModelMap.put("MainEntityId", addOneDesktopRequestFieldModel("主实体", "MainEntityId", "desktop_entitylist", 100001, 0, 0));
        fieldDescriptModelMap.put("SearchKey", addOneFieldModel("实体名称", "SearchKey", 1, 0, 0));

        FieldFilterDesModel relatedModel = addOneDesktopRequestFieldModel("关联实体", "RelatedEntityId", "desktop_relatedentitylist", 100002, 0, 0);
        // Names MainEntityId as the control field of the related-entity field.
        relatedModel.getViewconfig().setControlField("MainEntityId");
        fieldDescriptModelMap.put("RelatedEntityId", relatedModel);

        List<AbsFilterModel> list = new ArrayList<AbsFilterModel>();

        // The factory may return null for a description it does not build; such entries are
        // skipped.
        for(FieldFilterDesModel filterDesModel : fieldDescriptModelMap.values()){
            AbsFilterModel filterModel = FieldFilterFactory.initByType(context, filterDesModel);
            if(filterModel != null) {
                list.add(filterModel);
            }
        }

        return list;
    }

    /**
     * Builds a description with label, name and control type, plus an empty view config with no
     * datasource.
     */
    public FieldFilterDesModel addOneFieldModel(String fieldlabel, String fieldname, int controltype,int xwstatus,int isvisible){
        FieldFilterDesModel filterDesModel = new FieldFilterDesModel();
        filterDesModel.setFieldlabel(fieldlabel);
        filterDesModel.setFieldname(fieldname);
        filterDesModel.setControltype(controltype);
        filterDesModel.setXwstatus(1);

        ViewConfigModel model = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();

        viewRuleModel.setIsvisible(1);
        viewRuleModel.setStyle(isvisible);
        validRuleModel.setIsrequired(xwstatus);

        filterDesModel.setViewconfig(model);

        return filterDesModel;
    }

    /*
        * 配置实体列表和关联实体列表
        * @param fieldlabel 字段名称
        * @param fieldname 字段键值
        * @param sourceKey 数据源键值
        * @param controltype 组件类型
        * @param xwstatus 是否必填
        * @param isvisible 样式
        * @return FieldFilterDesModel
        */
    private FieldFilterDesModel addOneDesktopRequestFieldModel(String fieldlabel, String fieldname, String sourceKey, int controltype,int xwstatus,int isvisible){
        // The datasource holds only the sourceKey: "desktop_entitylist" gives
        // {"sourceKey":"desktop_entitylist"}, which the view config stores as a string.
        FieldFilterDesModel filterDesModel = new FieldFilterDesModel();
        filterDesModel.setFieldlabel(fieldlabel);
        filterDesModel.setFieldname(fieldname);
        filterDesModel.setControltype(controltype);
        filterDesModel.setXwstatus(1);
        ViewConfigModel model = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();

        viewRuleModel.setIsvisible(1);
        viewRuleModel.setStyle(isvisible);
        validRuleModel.setIsrequired(xwstatus);

        JSONObject json = new JSONObject();
        try {
            json.put("sourceKey", sourceKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(json.toString()))
            model.setDatasource(json.toString());
        filterDesModel.setViewconfig(model);
        return filterDesModel;
    }

    /**
     * Options are joined with commas and stored as sourceId next to the shared
     * SourceKey_DesktopFilter key: options a, b, c give sourceId "a,b,c".
     */
    private FieldFilterDesModel addOneSingleSelectFieldModel(String fieldlabel, String fieldname, int controltype, int xwstatus, int isvisible, String[] option){
        FieldFilterDesModel filterDesModel = new FieldFilterDesModel();
        filterDesModel.setFieldlabel(fieldlabel);
        filterDesModel.setFieldname(fieldname);
        filterDesModel.setControltype(controltype);
        filterDesModel.setXwstatus(1);

        ViewConfigModel model = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();

        viewRuleModel.setIsvisible(1);
        viewRuleModel.setStyle(isvisible);
        validRuleModel.setIsrequired(xwstatus);

        String sourceId = StringUtils.join(option, ",");
        JSONObject json = new JSONObject();
        try {
            json.put("sourceKey", ViewConfigModel.FieldDataSource.SourceKey_DesktopFilter);
            json.put("sourceId", sourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(json.toString()))
            model.setDatasource(json.toString());
        filterDesModel.setViewconfig(model);
        return filterDesModel;
    }

    /**
     * Shows the popup directly under the anchor, announces the condition view again, and replays
     * each model through the bus's onSubmit under the condition view's event id; a null or empty
     * list skips the replay. The content then slides in.
     */
    public void showWithData(View anchor, List<AbsFilterModel> models) {
        super.showAsDropDown(anchor, 0, 0);
        CrmObjectCache.getInstance().getFilterEventBus(busid).
                onViewShow("test", filter_condition.getViewId(), true);
        if(models != null && models.size() > 0) {
            for(AbsFilterModel model : models){
                CrmObjectCache.getInstance().getFilterEventBus(busid).onSubmit(filter_condition.getEventId(), model);
            }
        }

        layoutContent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.up_in));
    }

    /**
     * Defers to PopupWindow.dismiss; both the root click and the submit path end here.
     */
    public void dismiss(){
        super.dismiss();
    }

    public void setOnOptionListener(OnOptionListener listener) {
        this.listener = listener;
    }

    /**
     * setTouchModal is not public on PopupWindow, so it is looked up by reflection and made
     * accessible; if the lookup or call fails the exception is printed and the popup keeps its
     * default modality. A null popup is ignored.
     */
    public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if(null==popupWindow){
            return;
        }
        try{
            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setFilterResultBackListener(OnFilterResultBackListener filterResultBackListener){
        this.filterResultBackListener = filterResultBackListener;
    }

    /**
     * Notified when the root view is tapped, just before the popup dismisses.
     */
    public interface OnOptionListener {
        void onDismissCallBack();
    }

    /**
     * Receives the submitted filter models before the popup dismisses.
     */
    public interface OnFilterResultBackListener{
        void onFilterResult(List<AbsFilterModel> modelList);
    }
}
