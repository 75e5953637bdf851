/*
 * Edits a schedule record on top of the generic customized-entity edit screen. refreshFieldLayout
 * loads the entity's field descriptions in the background. Back on the main thread it retypes and
 * reorders them into a title group and a time group, builds the form, wires the start, end,
 * all-day and reminder fields together in initFieldRelation, and fills values from the passed bean
 * or from a detail request. The participant value cached after loading, and the times and reminder
 * values saved by the all-day toggle, are state shared between the listeners and getSubmitValues.
 * On submit, newly added participants move to the unconfirmed list and a by-date repeat end is
 * copied into its own key.
 */
package net.quarora.crm.ui.schedule;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityConditionDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.customize.CustomizeEditActivity;
import net.quarora.crm.ui.schedule.model.OptionItemModel;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentChangeableDate;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckBox;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleType;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSingleSelectForSchedule;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckText;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Description: 活动编辑模块
 */
public class ScheduleEditActivity extends CustomizeEditActivity {

    public final static String REMIND_TYPE_ALLDAY="remind_type_allDay";
    public final static String REMIND_TYPE_NOTALLDAY="remind_type_notallDay";
    //标识自定义的取消重复类型
    public final static String TERMINATE_REPEAT_TYEP="terminate_repeat_type";
    /**
     * Same text as the label of option code "2" in initTerminateRepeatFieldData.
     */
    public final static String REPEAT_TERMINATE_AT_APPOINTEDDATE="按日期结束";

    private final static String EVENT_ENTITYID = "f9db9d79-e94b-4678-a5cc-aa6e281c1246";

    public static final String TAG_INITDATEINFO = "tag_initdateinfo";
    /**
     * Field descriptions keyed by field name. LinkedHashMap keeps the query order, so the fields
     * that addScheduleFieldModel does not pick out are appended in their original order.
     */
    private Map<String, FieldDescriptModel> configFieldDescripts=new LinkedHashMap<String, FieldDescriptModel>();
    /**
     * Timed start value saved by the all-day toggle, so that turning all-day off again can restore
     * its hour and minute. Empty until the first toggle.
     */
    private String lastStartDateTime="";
    private String lastEndDateTime="";
    /**
     * Reminder values remembered per mode by the all-day toggle. These defaults are the values
     * applied on the first switch into each mode.
     */
    private String lastRemindAllDayValue="9";
    private String lastRemindNotAllDayValue="3";
    private String originalParticipant;//原始参与人


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly instead of going through the parent's key
        // handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void refreshFieldLayout() {
        // A field load that is still running is not restarted, so repeated refreshes cannot build
        // the form twice.
        if (fieldtask != null && fieldtask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        fieldtask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                // Runs off the main thread and only fills fieldDescripts. All form building waits
                // for onPostExecute.
                fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, recType, 1);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (fieldDescripts != null) {
                    // Rebuilt on every load so no descriptions survive from an earlier refresh.
                    configFieldDescripts=new LinkedHashMap<>();
                    for (FieldDescriptModel f : fieldDescripts) {
                        configFieldDescripts.put(f.getFieldname(),f);
                        //决定重复字段
                        if ((f.getControltype() == EntityFieldDALEx.Type_Field_Name||f.getControltype()==1)&&EntityConditionDALEx.get().isCheckRepeat(entityId, f.getFieldid())) {
                            f.setControltype(FormFieldContentCheckText.Type_CheckText);
                        }
                        //特殊  事件 收信人
                        if (EntityDALEx.Entity_Cust.equals(entityId) && f.getFieldname().equals("recname")) {
                            f.setControltype(FormFieldContentCheckText.Type_CheckText);
                        }
                    }
                    // Must run before addLabel, because it replaces the contents of fieldDescripts
                    // with the schedule-specific order and control types.
                    addScheduleFieldModel();

                    formFieldContainer.setCurrentEntityInfo(entityId, recId, recType);
                    formFieldContainer.setRelEntityInfo(relEntityId, "", "","");
                    formFieldContainer.initGlobalJSDataByEntityid(entityId);
                    formFieldContainer.addLabel(ScheduleEditActivity.this, fieldDescripts,
                            FormFieldLabelContainer.Mode.EDIT);
                    // Only the entity with this fixed id and a passed-in bean get the quote
                    // refresh, and only when the bean carries a non-empty "commmon_fields" value.
                    if(EVENT_ENTITYID.equals(entityId) && bean != null){
                        String fields = (String) bean.getBeanMap().get("commmon_fields");
                        if(!TextUtils.isEmpty(fields)){
                            refreshQuoteInfo(fields);
                        }
                    }
                    // Runs after addLabel because it looks fields up in the container by name and
                    // casts them to their schedule control classes.
                    initFieldRelation();
                    // A passed-in bean supplies the values directly. Otherwise the record is
                    // fetched by recId in a second task.
                    if (bean != null) {
                        formFieldContainer.setFieldValue(bean.getBeanMap());
                        scrollview.smoothScrollTo(0, 20);
                        refreshView();
                        // Both calls follow setFieldValue, so the date display and the cached
                        // participant reflect the loaded values.
                        timeFieldShowRefresh();
                        participantSave();
                    } else {
                        task = new SimpleTask() {
                            CustomizeDynamicDetailEntity entity = new CustomizeDynamicDetailEntity();

                            @Override
                            protected Object doInBackground(String... params) {
                                return entity.request(entityId, recId);
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                // The request result string is compared with the success tag. On
                                // any other result the form stays empty and is not scrolled.
                                if (((String) o).equals(BaseResponseEntity.TAG_SUCCESS)) {
                                    if (entity.dynamicEntityBean != null) {
                                        // Clears any values left in the container before applying
                                        // the fetched record.
                                        formFieldContainer.clearValue();
                                        formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap());
                                        timeFieldShowRefresh();
                                        participantSave();
                                    }
                                    scrollview.smoothScrollTo(0, 20);
                                    refreshView();
                                }
                            }
                        };
                        task.startTask();
                    }
                }
            }
        };
        fieldtask.startTask();
    }


    /**
     * 缓存参与人字段
     */
    private void participantSave() {
        // Caches the participant value as loaded, before the user edits it. getSubmitValues treats
        // these accounts as already known when it works out the new participants.
        originalParticipant = formFieldContainer.getField("participant").getValue().toString();
    }

    /**
     * 刷新开始时间，结束时间字段的显示
     */
    private void timeFieldShowRefresh() {
        FormFieldContentChangeableDate mStartTimeField = (FormFieldContentChangeableDate) formFieldContainer.getField("starttime");
        // Both time fields are reset to date-time first. They switch to date-only below only when
        // all-day is 1.
        mStartTimeField.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
        FormFieldContentChangeableDate mEndTimeField = (FormFieldContentChangeableDate) formFieldContainer.getField("endtime");
        mEndTimeField.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
        FormFieldContentCheckBox mAllDayField = (FormFieldContentCheckBox) formFieldContainer.getField("allday");
        // With both times empty there is nothing to reformat, and the all-day value is not read.
        if(TextUtils.isEmpty(mStartTimeField.getValue())&&TextUtils.isEmpty(mEndTimeField.getValue())){
            return;
        }
        if(Integer.valueOf(mAllDayField.getValue())==1){
            mStartTimeField.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateType);
            mEndTimeField.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateType);
            // Re-setting the same value after the type change makes the field redraw it in the
            // date-only format.
            mStartTimeField.setValue(mStartTimeField.getValue());
            mEndTimeField.setValue(mEndTimeField.getValue());
        }
    }

    //初始化开始结束时间
    private String[] initStartAndEndTime(String sourceTime,int intervalTime){
        Date date;
        if(TextUtils.isEmpty(sourceTime)){
            date=new Date();
        }else {
            date=CoreTimeUtils.parse(sourceTime);
        }
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        int years=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH)+1;
        int day=calendar.get(Calendar.DATE);
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);
        //计算该月的实际天数
        calendar.add(Calendar.MONTH,1);
        calendar.set(Calendar.DAY_OF_MONTH,0);
        int maxDate=calendar.get(Calendar.DATE);
        //分钟向上取整到半点或整点
        if(minute>0&&minute<30){
            minute=30;
        }
        else if(minute>30&&minute<60){
            if(hour!=23){
                minute=00;
                hour+=1;
            }else {
                // At 23:31 or later the time rolls to 00:00 of the next day. On the last day of a
                // month it moves to day 1 of the next month, and after month 12 to month 1 of the
                // next year.
                if(day==maxDate) {
                    if(month!=12){
                        hour=0;
                        minute=00;
                        day=1;
                        month+=1;
                    }else {
                        hour=0;
                        minute=00;
                        day=1;
                        month=1;
                        years+=1;
                    }
                }else {
                    hour=0;
                    minute=00;
                    day+=1;
                }

            }
        }
        int[] timeArr = {years,month,day,hour,minute};
        String[] strTimeArr=new String[5];
        for(int i=0;i<timeArr.length;i++){
            // Single-digit parts get a leading zero. For example, month 3, hour 9 and minute 0
            // become "03", "09" and "00".
            if(timeArr[i]<10){
                strTimeArr[i]="0"+timeArr[i];
            }else {
                strTimeArr[i]=""+timeArr[i];
            }
        }
        String init_startTime=String.format("%s-%s-%s %s:%s:%s",strTimeArr[0], strTimeArr[1], strTimeArr[2], strTimeArr[3], strTimeArr[4],"00");
        // The end time is the formatted start plus intervalTime minutes. For example, a start of
        // 10:30 with an interval of 60 gives 11:30.
        String init_endTime=CoreTimeUtils.transformLongToDate("yyyy-MM-dd HH:mm:ss",CoreTimeUtils.date2Long(init_startTime)+ intervalTime *60*1000);
        return new String[]{init_startTime,init_endTime};
    }



    private void initFieldRelation() {
        final FormFieldContentScheduleText titleField = (FormFieldContentScheduleText) formFieldContainer.getField("recname");
        final FormFieldContentScheduleType scheduleTypeField = (FormFieldContentScheduleType) formFieldContainer.getField("scheduletype");
        // Keeps the title's color dot in step with the chosen schedule type, both on later changes
        // and once at setup.
        scheduleTypeField.setOnValueChangeListener(new FormFieldContentScheduleType.OnValueChangeListener() {
            @Override
            public void onValueChange(SingleOptionItem item) {
                titleField.refreshColorDot(item);
            }
        });
        titleField.refreshColorDot(scheduleTypeField.getSelected());
        final FormFieldContentChangeableDate starttime = (FormFieldContentChangeableDate) formFieldContainer.getField("starttime");
        starttime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
        final FormFieldContentChangeableDate endtime = (FormFieldContentChangeableDate) formFieldContainer.getField("endtime");
        endtime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
        // After a start is picked in date-time mode, a start at or after the end, compared to the
        // minute, pushes the end to start plus 30 minutes. For example, start 14:00 with end 13:30
        // gives end 14:30. In date mode, a later start day copies the start into the end.
        starttime.setOnDatePickedListener(new FormFieldContentChangeableDate.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(String yearStr, String monthStr, String dayStr, String hourStr, String minutesStr, String timeType, String apm) {
                String start = starttime.getValue();
                String end = endtime.getValue();
                switch (starttime.getFieldType()){
                    case DateTimeType:
                        if (CoreTimeUtils.compare_date(start, end, "yyyy-MM-dd HH:mm") >= 0) {
                            long ldate = CoreTimeUtils.date2Long(start);
                            long lenddate = ldate + 1000 * 60 * 30;
                            endtime.setValue(CoreTimeUtils.transformLongToDate("yyyy-MM-dd HH:mm:ss", lenddate));
                        }
                        break;
                    case DateType:
                        if (CoreTimeUtils.compare_date(start, end, "yyyy-MM-dd") > 0) {
                            endtime.setValue(start);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        // Mirror of the start listener. An end at or before the start, in date-time mode, pulls
        // the start back to end minus 30 minutes. In date mode, an earlier end day copies the end
        // into the start.
        endtime.setOnDatePickedListener(new FormFieldContentChangeableDate.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(String yearStr, String monthStr, String dayStr, String hourStr, String minutesStr, String timeType, String apm) {
                String start = starttime.getValue();
                String end = endtime.getValue();
                switch (endtime.getFieldType()){
                    case DateTimeType:
                        if (CoreTimeUtils.compare_date(start, end, "yyyy-MM-dd HH:mm") >= 0) {
                            long ldate = CoreTimeUtils.date2Long(end);
                            long lstartdate = ldate - 1000 * 60 * 30;
                            starttime.setValue(CoreTimeUtils.transformLongToDate("yyyy-MM-dd HH:mm:ss", lstartdate));
                        }
                        break;
                    case DateType:
                        if (CoreTimeUtils.compare_date(start, end, "yyyy-MM-dd") > 0) {
                            starttime.setValue(end);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        final FormFieldContentSingleSelect remindField = (FormFieldContentSingleSelect) formFieldContainer.getField("remindtype");
        FormFieldContentCheckBox allday_checkbox = (FormFieldContentCheckBox) formFieldContainer.getField("allday");
        allday_checkbox.setOnOptionSelectedListener(new FormFieldContentCheckBox.OnOptionSelectedListener() {
            @Override
            public boolean onSelected(int value) {
                // Leaving all-day: with no saved times, the defaults are 00:00 for the start and
                // 23:59 for the end. The saved hour and minute are then joined to the dates now in
                // the fields, with seconds forced to 00. A first switch therefore gives start
                // 00:00:00 and end 23:59:00.
                if (value != 1) {//日期到日期时间
                    if(TextUtils.isEmpty(lastStartDateTime)){
                        lastStartDateTime=CoreTimeUtils.dateToFormat("yyyy-MM-dd",starttime.getChangeableValue())+" 00:00:00";
                    }
                    if(TextUtils.isEmpty(lastEndDateTime)){
                        lastEndDateTime=CoreTimeUtils.dateToFormat("yyyy-MM-dd",endtime.getChangeableValue())+" 23:59:59";
                    }
                    //将上次保存的 具体到年月日 与本次时间字段的 时分秒融合
                    lastStartDateTime=CoreTimeUtils.dateToFormat("yyyy-MM-dd",starttime.getChangeableValue())+" "+CoreTimeUtils.dateToFormat("HH:mm",lastStartDateTime)+":00";
                    lastEndDateTime=CoreTimeUtils.dateToFormat("yyyy-MM-dd",endtime.getChangeableValue())+" "+CoreTimeUtils.dateToFormat("HH:mm",lastEndDateTime)+":00";
                    //记录提醒方式
                    lastRemindAllDayValue=remindField.getValue();

                    starttime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
                    endtime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
                    //设置开始结束时间
                    starttime.setValue(lastStartDateTime);
                    endtime.setValue(lastEndDateTime);
                    //设置提醒方式
                    remindField.setValue(lastRemindNotAllDayValue);

                }else {//日期时间到日期
                    // Entering all-day: the current timed values and reminder are saved for a
                    // later switch back. The fields then span the whole start day to the end of
                    // the end day, 00:00:00 to 23:59:59.
                    lastStartDateTime=starttime.getChangeableValue();
                    lastEndDateTime=endtime.getChangeableValue();
                    lastRemindNotAllDayValue=remindField.getValue();

                    starttime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateType);
                    endtime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateType);
                    starttime.setValue(CoreTimeUtils.dateToFormat("yyyy-MM-dd",lastStartDateTime)+" 00:00:00");
                    endtime.setValue(CoreTimeUtils.dateToFormat("yyyy-MM-dd",lastEndDateTime)+" 23:59:59");
                    remindField.setValue(lastRemindAllDayValue);
                }
                return false;
            }

        });
        // The privacy field is looked up but not otherwise used here.
        final FormFieldContentCheckBox privacy = (FormFieldContentCheckBox) formFieldContainer.getField("privacy");
        final FormFieldContentSingleSelectForSchedule repeatendField = (FormFieldContentSingleSelectForSchedule) formFieldContainer.getField("repeatend");
        // The repeat-end field is set to the appointed-date style and starts hidden.
        repeatendField.setIsAppointedDateType(true);
        repeatendField.setVisibility(View.GONE);
        FormFieldContentSingleSelectForSchedule repeatField = (FormFieldContentSingleSelectForSchedule) formFieldContainer.getField("repeattype");
        // Passes an empty first argument and a help text explaining that a repeat copies the
        // chosen start-to-end span into each period.
        repeatField.initActivityTypeOptionDatas("","重复类型是按您所设置的起止时间重复 如：起止时间为2014年6月5日-6日，每周重复就是每周四-周五重复。每天、每月同理");

    }

    //原始的业务数据
    private List<OptionItemModel> initTerminateRepeatFieldData(){
        List<OptionItemModel> item = new ArrayList<>();
        item.add(new OptionItemModel(TERMINATE_REPEAT_TYEP,"1","永不结束","永不结束"));
        item.add(new OptionItemModel(TERMINATE_REPEAT_TYEP,"2","按日期结束","按日期结束"));
        return item;
    }

    @Override
    protected List<String> validate() {
        // Holds at most one entry, the container's combined message. An empty list means the form
        // passed validation.
        List<String> list = new ArrayList<String>();
        String validateString = formFieldContainer.validate();
        if (!TextUtils.isEmpty(validateString)){
            list.add(validateString);
        }
        return list;
    }

    /**
     * Builds a field description marked visible, with the given control type, display style and
     * required flag, and an empty view config. The "visible" argument sets the style, not the
     * visibility flag.
     */
    public FieldDescriptModel addOneFieldModel(String fieldLabel,String fieldName,int type,int required, int visible){
        FieldDescriptModel additionModel = new FieldDescriptModel();
        additionModel.setFieldlabel(fieldLabel);
        additionModel.setFieldname(fieldName);
        additionModel.setControltype(type);

        additionModel.setXwstatus(1);
        ViewConfigModel additionViewconfig = new ViewConfigModel();
        ViewRuleModel viewRules = new ViewRuleModel();
        ValidRuleModel validRule = new ValidRuleModel();
        viewRules.setIsvisible(1);
        viewRules.setStyle(visible);
        validRule.setIsrequired(required);//是否必填
        additionModel.setViewconfig(additionViewconfig);
        additionModel.setValidrules(validRule);
        additionModel.setViewrules(viewRules);
        return  additionModel;
    }

    /**
     * Builds a group header of control type 20 that cannot be folded, with its title shown or
     * hidden by groupnameVisible.
     */
    public FieldDescriptModel addOneGroupModel(String fieldLabel,String fieldName,boolean groupnameVisible){
        FieldDescriptModel additionModel = new FieldDescriptModel();
        additionModel.setFieldlabel(fieldLabel);
        additionModel.setControltype(20);
        additionModel.setFieldname(fieldName);
        additionModel.setXwstatus(1);
        ViewRuleModel viewRules = new ViewRuleModel();
        viewRules.setIsvisible(1);
        Map<String,Object> map=new HashMap<>();
        map.put("foldable",0);
        ViewConfigModel additionViewconfig = new ViewConfigModel(map);
        additionViewconfig.setGroupname_visible(groupnameVisible?1:0);
        additionModel.setViewconfig(additionViewconfig);
        additionModel.setViewrules(viewRules);
        return  additionModel;
    }

    /**
     * Same as addOneGroupModel but with control type 998 and combine field type 777.
     * addScheduleFieldModel uses it for the header of the title group.
     */
    public FieldDescriptModel addOneScheduleGroupModel(String fieldLabel,String fieldName,boolean groupnameVisible){
        FieldDescriptModel additionModel = new FieldDescriptModel();
        additionModel.setFieldlabel(fieldLabel);
        additionModel.setControltype(998);
        additionModel.setFieldname(fieldName);
        additionModel.setXwstatus(1);
        ViewRuleModel viewRules = new ViewRuleModel();
        viewRules.setIsvisible(1);
        Map<String,Object> map=new HashMap<>();
        map.put("foldable",0);
        ViewConfigModel additionViewconfig = new ViewConfigModel(map);
        additionViewconfig.setGroupname_visible(groupnameVisible?1:0);
        additionViewconfig.setCombineFieldType(777);
        additionModel.setViewconfig(additionViewconfig);
        additionModel.setViewrules(viewRules);
        return  additionModel;
    }

    //活动添加和合并字段
    public void addScheduleFieldModel(){
        //修改 标题
        FieldDescriptModel recName=configFieldDescripts.get("recname");
        // Each picked field is removed from the map after it is taken, so the final addAll does
        // not add it a second time. Each of these field names must be present in the loaded
        // descriptions.
        recName.setControltype(FormFieldContentScheduleText.Type_ScheduleText);
        configFieldDescripts.remove("recname");
        //修改显示类型
        FieldDescriptModel scheduletype=configFieldDescripts.get("scheduletype");
        scheduletype.setControltype(FormFieldContentScheduleType.Type_ScheduleType);
        configFieldDescripts.remove("scheduletype");
        //修改日期时间
        FieldDescriptModel startTime = configFieldDescripts.get("starttime");
        // The start and end fields get control type 992. initFieldRelation and
        // timeFieldShowRefresh then cast them to FormFieldContentChangeableDate.
        startTime.setControltype(992);
        configFieldDescripts.remove("starttime");
        FieldDescriptModel endTime = configFieldDescripts.get("endtime");
        endTime.setControltype(992);
        configFieldDescripts.remove("endtime");
        //allday
        FieldDescriptModel allday = configFieldDescripts.get("allday");
        configFieldDescripts.remove("allday");
        //remindtype
        FieldDescriptModel remindtype = configFieldDescripts.get("remindtype");
        configFieldDescripts.remove("remindtype");
        //事件重复
        configFieldDescripts.get("repeattype").setControltype(FormFieldContentSingleSelectForSchedule.Type_SingleSelectForSchedule);
        configFieldDescripts.get("repeatend").setControltype(FormFieldContentSingleSelectForSchedule.Type_SingleSelectForSchedule);

        // Resulting order: title group, recname, scheduletype, normal group, starttime, endtime,
        // allday, remindtype, then all remaining fields.
        fieldDescripts.clear();
        fieldDescripts.add(0, addOneScheduleGroupModel("标题类型群组","group1",false));
        fieldDescripts.add(recName);
        fieldDescripts.add(scheduletype);
        fieldDescripts.add(addOneGroupModel("正常分组","group2",false));
        fieldDescripts.add(startTime);
        fieldDescripts.add(endTime);
        fieldDescripts.add(allday);
        fieldDescripts.add(remindtype);
        fieldDescripts.addAll(configFieldDescripts.values());
    }

    @Override
    protected Map<String, Object> getSubmitValues() {
        Map<String, Object> map = super.getSubmitValues();
        // The submitted participant becomes only the current account. Accounts added during this
        // edit are moved to the unconfirmed list.
        String currParticipant = (String) map.get("participant");//当前的参与人
        String tempnotconfirm = (String) map.get("notconfirmparticipant");// 不确定的参与人 temp
        map.put("participant", CrmAppContext.getInstance().getLastOriginalAccount());//参与人只保留自己
        List<String> oriParticipant = new ArrayList<>(); //原始参与人 + 自己
        if (!TextUtils.isEmpty(originalParticipant)) {
            oriParticipant.addAll(Arrays.asList(originalParticipant.split(",")));
        }
        oriParticipant.add(CrmAppContext.getInstance().getLastOriginalAccount());

        // A current account that is neither in the loaded participants nor the current account,
        // and not already unconfirmed, is appended. For example, loaded "a,b", current "a,b,c" and
        // unconfirmed "d" give unconfirmed "d,c".
        String[] split = currParticipant.split(",");

        List<String> noconfirmList=new ArrayList<>();  //不确人 temp
        if (!TextUtils.isEmpty(tempnotconfirm)) {
            noconfirmList.addAll(Arrays.asList(tempnotconfirm.split(",")));
        }

        for (String s : split) {//新增的参与人 追加到不确定中
            if (oriParticipant.contains(s)) {
                continue;
            }else if(!noconfirmList.contains(s)){
                noconfirmList.add(s);
            }
        }
        // When the list ends up empty, the notconfirmparticipant value from the parent is left as
        // it was.
        if(noconfirmList.size()>0) {
            map.put("notconfirmparticipant",TextUtils.join(",", noconfirmList));
        }

        // 重复设置(按日期结束)
        String repeatend = (String) map.get("repeatend");
        // repeatend holds a JSON object with endtype and enddate. A value that cannot be parsed
        // only prints the exception and leaves the map unchanged.
        if(!TextUtils.isEmpty(repeatend)){
            JSONObject obj;
            try {
                obj = new JSONObject(repeatend);
                String endtype = obj.optString("endtype");
                String enddate = obj.optString("enddate");
                // Only endtype 2, the by-date ending, copies enddate into repeatenddate. Other end
                // types leave the map unchanged.
                switch (Integer.valueOf(endtype)){
                    case 2:
                        map.put("repeatenddate", enddate);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
