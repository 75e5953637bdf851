package net.quarora.crm.ui.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityConditionDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.customize.CustomizeAddEntity;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.schedule.model.OptionItemModel;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentChangeableDate;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckBox;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactMultiSelect;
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
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckText;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class ScheduleAddActivity extends CustomizeAddActivity{


	private String initDateInfo = "";
	public static final String TAG_INITDATEINFO = "tag_initdateinfo";

	private Map<String,FieldDescriptModel> configFieldDescripts = new LinkedHashMap<>();
	public static final String REPEAT_TERMINATE_AT_APPOINTEDDATE = "按日期结束";
	public static final String REMIND_TYPE_ALLDAY = "remind_type_allDay";
	public static final String REMIND_TYPE_NOTALLDAY = "remind_type_notallDay";

	public static final String TERMINATE_REPEAT_TYEP = "terminate_repeat_type";

	private String lastStartDateTime = "";
	private String lastEndDateTime = "";
	/**
	 * These are the initial remind type values for all-day and timed mode. Toggling allday swaps
	 * between them and stores the value that was last shown.
	 */
	private String lastRemindAllDayValue = "9";
	private String lastRemindNotAllDayValue = "3";
	
	public static void startActivity(Context context, int year, int month, int day) {
		String time = CoreTimeUtils.dateToFormat("HH:mm:ss", new Date());
		// Year, month and day are not padded here. initStartAndEndTime parses the string and pads
		// the parts again.
		String dateInfo = String.format("%s-%s-%s %s", year+"", month+"", day+"", time);
		// When this entity needs approval the screen is not opened. Otherwise the entity must be
		// found by id, because its name is used to build the title.
		if(isSimpleEntityNeedApprovel(EntityDALEx.Entity_Schedule, context)) return;
		Intent intent = new Intent(context, ScheduleAddActivity.class);
		intent.putExtra(TAG_INITDATEINFO, dateInfo);
		intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, EntityDALEx.Entity_Schedule);
		intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d");
		EntityDALEx entity = (EntityDALEx) EntityDALEx.get().findById(EntityDALEx.Entity_Schedule);
		intent.putExtra(CustomizeAddActivity.TAG_TITLE, String.format(context.getString(R.string.common_addtitle), entity.getEntityname()));
		context.startActivity(intent);
	}

	@Override
	protected void init() {
		super.init();
		initDateInfo = getIntent().getStringExtra(TAG_INITDATEINFO);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void refreshFieldLayout(){//draw the custom view
		// A layout task that is still running blocks a second one. doInBackground only loads the
		// field configuration, and all view work happens in onPostExecute on the main thread.
		if(refreshFieldLayoutTask != null && refreshFieldLayoutTask.getStatus() == AsyncTask.Status.RUNNING) return;
		refreshFieldLayoutTask = new SimpleTask(){
			@Override
			protected Object doInBackground(String... strings) {
				fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, formId, 0, onlyreadfield);//获取表单字段配置
				return null;
			}
			@Override
			protected void onPostExecute(Object o) {
				if(fieldDescripts != null){
					//按字段名记录字段配置
					configFieldDescripts = new LinkedHashMap<>();
					for(FieldDescriptModel fieldDescript : fieldDescripts){
						configFieldDescripts.put(fieldDescript.getFieldname(),fieldDescript);
						// A field of control type 1012 or 1 whose entity condition checks for
						// repeats has its control type replaced with 999.
						if(fieldDescript.getControltype() == EntityFieldDALEx.Type_Field_Name || fieldDescript.getControltype() == 1){
							if(EntityConditionDALEx.get().isCheckRepeat(entityId,fieldDescript.getFieldid())){
								fieldDescript.setControltype(FormFieldContentCheckText.Type_CheckText);
							}
						}
						if(EntityDALEx.Entity_Cust.equals(entityId) && fieldDescript.getFieldname().equals("recname")){
							fieldDescript.setControltype(FormFieldContentCheckText.Type_CheckText);
						}
					}
					addScheduleFieldModel();

					String personbeanjsoninfo = new JSONObject().toString();
					if(bean != null) personbeanjsoninfo = bean.getBeanJson();
					formFieldContainer.initGlobalJSDataByEntityid(entityId);
					formFieldContainer.setCurrentEntityInfo(entityId, "", formId);
					formFieldContainer.setRelEntityInfo(relEntityId,relEntityRecId,relEntityTypeId,personbeanjsoninfo);
					// The labels must be added before setSpecialContent and initFieldRelation,
					// which look fields up by name through getField.
					formFieldContainer.addLabel(ScheduleAddActivity.this,fieldDescripts, FormFieldLabelContainer.Mode.ADD);
					setSpecialContent();
					initFieldRelation();
					// Bean values are applied after initFieldRelation so that they override the
					// defaults it sets, such as start and end time, participant and privacy.
					if(bean != null) formFieldContainer.setFieldValue(bean.getBeanMap());
					scrollview.smoothScrollTo(0, 20);
					refreshView();
				}
			}
		};
		refreshFieldLayoutTask.startTask();
	}
	/**
	 *
	 * @param initDate 初始化的时间
	 * @param minutesDiff 初始化时间的结束时间与开始时间所间隔的分钟之和
	 * @return 开始时间与结束时间
     */
	private String[] initStartAndEndTime(String initDate, int minutesDiff) {
		// An empty or null initDate falls back to the current time. This happens when the screen
		// is opened without TAG_INITDATEINFO.
		Date date = !TextUtils.isEmpty(initDate) ? CoreTimeUtils.parse(initDate) : new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);

		// Setting day 0 after adding one month rolls back to the last day of the original month,
		// so mmday is that month's length (30 for a 30-day month, 28 or 29 for February).
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		int mmday = calendar.get(Calendar.DAY_OF_MONTH);

		//分钟向后取整到半点或整点
		if(minutes > 0 && minutes < 30) {
			minutes = 30;
		} else if(minutes > 30 && minutes < 60){
			minutes = 0;
			// Rolling past 23:xx carries into the day, month and year by hand. For example 23:40
			// on the last day of December becomes 00:00 on the 1st of January of the next year.
			if(hour != 23) {
				hour += 1;
			} else {
				hour = 0;
				if(day != mmday) {
					day += 1;
				} else {
					if(month != 12) {
						month += 1;
						day = 1;
					} else {
						year += 1;
						month = 1;
						day = 1;
					}
				}
			}
		}
		int[] dtints = new int[]{year,month,day, hour, minutes};
		String[] dateString = new String[5];
		// Zero-pads each part to two digits (month 3 becomes "03") so the string matches
		// yyyy-MM-dd HH:mm:ss.
		for(int i=0; i<dtints.length; i++) {
			if(dtints[i] < 10) {
				dateString[i] = "0" + dtints[i];
			} else {
				dateString[i] = dtints[i] +"";
			}
		}

		String startTime = String.format("%s-%s-%s %s:%s:%s", dateString[0],dateString[1],dateString[2],dateString[3],dateString[4],"00");
		// The end time is the rounded start plus minutesDiff minutes. With 30, a start of 14:30
		// gives an end of 15:00.
		String endTime = CoreTimeUtils.transformLongToDate("yyyy-MM-dd HH:mm:ss", CoreTimeUtils.date2Long(startTime) + minutesDiff * 60 * 1000);
		return new String[]{startTime, endTime};
	}
	/**
	 * The casts below depend on the control types assigned in addScheduleFieldModel for these
	 * field names.
	 */
	private void initFieldRelation(){//初始化联动的代码
		final String[] initdateinfos = initStartAndEndTime(initDateInfo, 30);

		//相关标题处理
		final FormFieldContentScheduleText title = (FormFieldContentScheduleText) formFieldContainer.getField("recname");
		final FormFieldContentScheduleType scheduletype = (FormFieldContentScheduleType) formFieldContainer.getField("scheduletype");
		scheduletype.setOnValueChangeListener(new FormFieldContentScheduleType.OnValueChangeListener() {
			@Override
			public void onValueChange(SingleOptionItem optionItem) {
				title.refreshColorDot(optionItem);
			}
		});
		// The title's color dot is set once from the initial type and then kept in sync by the
		// listener.
		title.refreshColorDot(scheduletype.getSelected());
		//日期处理
		final FormFieldContentChangeableDate starttime = (FormFieldContentChangeableDate) formFieldContainer.getField("starttime");
		final FormFieldContentChangeableDate endtime = (FormFieldContentChangeableDate) formFieldContainer.getField("endtime");
		//设置初始值
		starttime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
		starttime.setValue(initdateinfos[0]);
		endtime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
		endtime.setValue(initdateinfos[1]);
		starttime.setOnDatePickedListener(new FormFieldContentChangeableDate.OnDatePickedListener() {
			@Override
			public void onDatePickCompleted(String year, String month, String day, String hour, String minute, String second, String timeTick) {
				String sval = starttime.getValue();
				String eval = endtime.getValue();
				switch (starttime.getFieldType())
				{
					case DateTimeType:
						// In date-time mode, a start that is not earlier than the end, compared to
						// the minute, pushes the end to start plus 30 minutes. For example,
						// picking a 16:00 start with a 15:30 end gives a 16:30 end.
						int timeOrder = CoreTimeUtils.compare_date(sval, eval, "yyyy-MM-dd HH:mm");  //>=0表示开始时间不早于结束时间
						if(timeOrder >= 0){
							long startTime = CoreTimeUtils.date2Long(sval);
							String newDate = CoreTimeUtils.transformLongToDate("yyyy-MM-dd HH:mm:ss",startTime + 30*60*1000);//结束时间改为开始时间之后30分钟
							endtime.setValue(newDate);
						}
						break;
					case DateType:
						// In date-only mode, the dates may be equal. Only a start date after the
						// end date moves the end.
						int dateOrder = CoreTimeUtils.compare_date(sval, eval, "yyyy-MM-dd");
						if(dateOrder > 0){
							endtime.setValue(sval);
						}
						break;
				}
			}
		});
		endtime.setOnDatePickedListener(new FormFieldContentChangeableDate.OnDatePickedListener() {
			@Override
			public void onDatePickCompleted(String year, String month, String day, String hour, String minute, String second, String timeTick) {
				String sval = starttime.getValue();
				String eval = endtime.getValue();
				switch (endtime.getFieldType())
				{
					case DateTimeType:
						// This mirrors the start listener: a conflicting end pulls the start back
						// to end minus 30 minutes.
						int timeOrder = CoreTimeUtils.compare_date(sval, eval, "yyyy-MM-dd HH:mm");  //>=0表示开始时间不早于结束时间
						if(timeOrder >= 0){
							long endTime = CoreTimeUtils.date2Long(eval);
							String newDate = CoreTimeUtils.transformLongToDate("yyyy-MM-dd HH:mm:ss",endTime - 30*60*1000);//开始时间改为结束时间之前30分钟
							starttime.setValue(newDate);
						}
						break;
					case DateType:
						int dateOrder = CoreTimeUtils.compare_date(sval, eval, "yyyy-MM-dd");
						if(dateOrder > 0){
							starttime.setValue(eval);
						}
						break;
				}
			}
		});

		//提醒类型处理
		final FormFieldContentSingleSelect remindtype = (FormFieldContentSingleSelect) formFieldContainer.getField("remindtype");
		//全天的处理以及全天时日期类型的变换
		final FormFieldContentCheckBox allday = (FormFieldContentCheckBox) formFieldContainer.getField("allday");
		// The form starts in timed mode, which matches the DateTimeType set on both date fields
		// above.
		allday.setValue(0);
		allday.setOnOptionSelectedListener(new FormFieldContentCheckBox.OnOptionSelectedListener() {
			@Override
			public boolean onSelected(int pos) {
				switch (pos)
				{
					case 1://选中状态
					{
						//保存当前的非全天下的模式值
						lastStartDateTime = starttime.getChangeableValue();
						lastEndDateTime = endtime.getChangeableValue();
						lastRemindNotAllDayValue = remindtype.getValue();
						//改变日期为全天模式
						starttime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateType);
						endtime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateType);
						starttime.setValue(CoreTimeUtils.dateToFormat("yyyy-MM-dd", lastStartDateTime) + " 00:00:00");
						endtime.setValue(CoreTimeUtils.dateToFormat("yyyy-MM-dd", lastEndDateTime) + " 23:59:59");
						//改变提醒类型为全天模式
						remindtype.setValue(lastRemindAllDayValue);
					}
					break;
					default://非选中状态
					{
						//当前日期加上最后记录的非全天时分
						lastStartDateTime = CoreTimeUtils.dateToFormat("yyyy-MM-dd", starttime.getChangeableValue()) + " " + CoreTimeUtils.dateToFormat("HH:mm", lastStartDateTime) + ":" + "00";
						lastEndDateTime = CoreTimeUtils.dateToFormat("yyyy-MM-dd", endtime.getChangeableValue()) + " " + CoreTimeUtils.dateToFormat("HH:mm", lastEndDateTime) + ":" + "00";

						//保存当前的全天模式值
						lastRemindAllDayValue = remindtype.getValue();

						//改变日期为非全天模式
						starttime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
						endtime.setFieldType(FormFieldContentChangeableDate.DateFieldType.DateTimeType);
						starttime.setValue(lastStartDateTime);
						endtime.setValue(lastEndDateTime);
						//改变提醒类型为非全天模式
						remindtype.setValue(lastRemindNotAllDayValue);

					}
				}
				return false;
			}
		});

		//默认过滤
		//隐藏待确认参与人及拒绝人
		final FormFieldContentContactMultiSelect notconfirm = (FormFieldContentContactMultiSelect) formFieldContainer.getField("notconfirmparticipant");
		final FormFieldContentContactMultiSelect refuse = (FormFieldContentContactMultiSelect) formFieldContainer.getField("refuser");
		notconfirm.setVisibility(View.GONE);
		refuse.setVisibility(View.GONE);

		//添加自己为参与人
		final FormFieldContentContactMultiSelect partiprants = (FormFieldContentContactMultiSelect) formFieldContainer.getField("participant");
		partiprants.setValue(CrmAppContext.getInstance().getLastOriginalAccount());

		//私密条件的设置
		FormFieldContentCheckBox privacy = (FormFieldContentCheckBox) formFieldContainer.getField("privacy");
		privacy.setValue(1);

		//重复相关设置
		final FormFieldContentSingleSelectForSchedule repeatend = (FormFieldContentSingleSelectForSchedule) formFieldContainer.getField("repeatend");
		// The repeat-end field starts hidden, and repeattype defaults to option "1".
		repeatend.setIsAppointedDateType(true);
		repeatend.setVisibility(View.GONE);
		final FormFieldContentSingleSelectForSchedule repeattype = (FormFieldContentSingleSelectForSchedule) formFieldContainer.getField("repeattype");
		repeattype.initActivityTypeOptionDatas("","重复类型是按您所设置的起止时间重复 如：起止时间为2014年6月5日-6日，每周重复就是每周四-周五重复。每天、每月同理");
		repeattype.setValue("1");
	}
	/**
	 * The option codes "1" (never ends) and "2" (ends on a date) are the endtype values handled in
	 * getSubmitValues.
	 */
	private List<OptionItemModel> initTerminateRepeatFieldData() {
		List<OptionItemModel> result = new ArrayList<>();
		//永不结束
		result.add(new OptionItemModel(TERMINATE_REPEAT_TYEP, "1", "永不结束", "永不结束"));
		//按日期结束
		result.add(new OptionItemModel(TERMINATE_REPEAT_TYEP, "2", "按日期结束", "按日期结束"));
		return result;
	}

	@Override
	protected List<String> validate() {
		List<String> posts = new ArrayList<>();
		String err = formFieldContainer.validate();//检验表单中相关字段有效性
		if(!TextUtils.isEmpty(err)){
			posts.add(err);
		}
		return posts;
	}

	/**
	 * The field built here is always visible with xwstatus 1. requiredLabel maps to isrequired and
	 * fillrule maps to the view style.
	 */
	public FieldDescriptModel addOneFieldModel(String fieldLabel,String fieldName,int controlType,int requiredLabel, int fillrule) {
		FieldDescriptModel fieldDes=new FieldDescriptModel();
		fieldDes.setFieldlabel(fieldLabel);
		fieldDes.setFieldname(fieldName);
		fieldDes.setControltype(controlType);
		fieldDes.setXwstatus(1);
		ViewConfigModel viewc=new ViewConfigModel();
		ViewRuleModel vr=new ViewRuleModel();
		ValidRuleModel vd=new ValidRuleModel();
		vr.setIsvisible(1);
		vr.setStyle(fillrule);
		vd.setIsrequired(requiredLabel);
		fieldDes.setViewconfig(viewc);
		fieldDes.setValidrules(vd);
		fieldDes.setViewrules(vr);
		return fieldDes;
	}
	/**
	 * This builds a non-foldable group header of control type 20. showLabel controls whether the
	 * group name is displayed.
	 */
	public FieldDescriptModel addOneGroupModel(String fieldLabel,String fieldName,boolean showLabel){
		FieldDescriptModel fieldDes=new FieldDescriptModel();
		fieldDes.setFieldlabel(fieldLabel);
		fieldDes.setControltype(20);
		fieldDes.setFieldname(fieldName);
		fieldDes.setXwstatus(1);
		ViewRuleModel vr=new ViewRuleModel();
		vr.setIsvisible(1);

		Map<String, Object> fconfig = new HashMap<String, Object>();
		fconfig.put("foldable", 0);
		ViewConfigModel viewc=new ViewConfigModel(fconfig);
		viewc.setGroupname_visible(showLabel ? 1 : 0);
		fieldDes.setViewconfig(viewc);
		fieldDes.setViewrules(vr);
		return fieldDes;
	}

	/**
	 * Same as addOneGroupModel, but with control type 998 and combine field type 777.
	 */
	public FieldDescriptModel addOneScheduleGroupModel(String fieldLabel,String fieldName,boolean showLabel){
		FieldDescriptModel fieldDes=new FieldDescriptModel();
		fieldDes.setFieldlabel(fieldLabel);
		fieldDes.setControltype(998);
		fieldDes.setFieldname(fieldName);
		fieldDes.setXwstatus(1);
		ViewRuleModel vr=new ViewRuleModel();
		vr.setIsvisible(1);

		Map<String, Object> fconfig = new HashMap<String, Object>();
		fconfig.put("foldable", 0);
		ViewConfigModel viewc=new ViewConfigModel(fconfig);
		viewc.setGroupname_visible(showLabel ? 1 : 0);
		viewc.setCombineFieldType(777);
		fieldDes.setViewconfig(viewc);
		fieldDes.setViewrules(vr);
		return fieldDes;
	}

	/**
	 * Every field name read here must exist in the form configuration, because a missing one fails
	 * on its setter. Removing each one from configFieldDescripts keeps it from being appended
	 * twice by the final addAll.
	 */
	public void addScheduleFieldModel(){//重新排列字段并加入日程的分组
		//转换控件类型并归类
		FieldDescriptModel recname = configFieldDescripts.get("recname");
		recname.setControltype(FormFieldContentScheduleText.Type_ScheduleText);
		configFieldDescripts.remove("recname");
		FieldDescriptModel scheduletype = configFieldDescripts.get("scheduletype");
		scheduletype.setControltype(FormFieldContentScheduleType.Type_ScheduleType);
		configFieldDescripts.remove("scheduletype");
		FieldDescriptModel startime = configFieldDescripts.get("starttime");
		startime.setControltype(992);
		configFieldDescripts.remove("starttime");
		FieldDescriptModel endtime = configFieldDescripts.get("endtime");
		endtime.setControltype(992);
		configFieldDescripts.remove("endtime");
		FieldDescriptModel allday = configFieldDescripts.get("allday");
		configFieldDescripts.remove("allday");
		FieldDescriptModel remindtype = configFieldDescripts.get("remindtype");
		configFieldDescripts.remove("remindtype");

		//默认重复设置
		FieldDescriptModel repeattype = configFieldDescripts.get("repeattype");
		repeattype.setControltype(FormFieldContentSingleSelectForSchedule.Type_SingleSelectForSchedule);
		FieldDescriptModel repeatend = configFieldDescripts.get("repeatend");
		repeatend.setControltype(FormFieldContentSingleSelectForSchedule.Type_SingleSelectForSchedule);


		// Clearing the list is safe because configFieldDescripts and the locals still hold the
		// same model objects.
		fieldDescripts.clear();
		//标题类型
		FieldDescriptModel titleGroup = addOneScheduleGroupModel("标题类型群组", "group1", false);
		fieldDescripts.add(0, titleGroup);
		fieldDescripts.add(recname);
		fieldDescripts.add(scheduletype);
		//正常
		FieldDescriptModel schedulegroup = addOneGroupModel("正常分组", "group2", false);
		fieldDescripts.add(schedulegroup);
		fieldDescripts.add(startime);
		fieldDescripts.add(endtime);
		fieldDescripts.add(allday);
		fieldDescripts.add(remindtype);
		fieldDescripts.addAll(configFieldDescripts.values());
	}

	@Override
	protected Map<String,Object> getSubmitValues(){
		Map<String,Object> knobs = super.getSubmitValues();
		//参与人只提交自己，其他人作为待确认参与人
		String participant = (String) knobs.get("participant");
		knobs.put("participant", CrmAppContext.getInstance().getLastOriginalAccount());
		String[] postms = participant.split(",");
		List<String> list = new ArrayList<>();
		for (String post : postms) {
			if (!post.equals(CrmAppContext.getInstance().getLastOriginalAccount())) {
				list.add(post);
			}
		}
		// When no other participant was chosen, notconfirmparticipant keeps whatever
		// super.getSubmitValues collected.
		if (list.size() > 0) {
			knobs.put("notconfirmparticipant", TextUtils.join(",", list));
		}
		//结束重复的处理
		String repeatend = (String) knobs.get("repeatend");
		if(!TextUtils.isEmpty(repeatend)) {
			try {
				JSONObject jsonObject = new JSONObject(repeatend);
				String endtype = jsonObject.optString("endtype");
				String enddate = jsonObject.optString("enddate");
				// The endtype codes match the option codes from initTerminateRepeatFieldData. Only
				// code 2 adds the end date to the submitted values.
				switch (Integer.valueOf(endtype))
				{
					case 2://按指定日期结束
						knobs.put("repeatenddate", enddate);
						break;
					case 1://永不
					default:
						//不处理
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return knobs;
	}
	@Override
	protected boolean submit() {
		// While form background threads are still running, the submit button is disabled and a
		// listener is started instead of submitting.
		if(getFormThreadActiveCount() > 0) {
			Log.i("mytest","后台有线程在执行，Button设置不可点击");
			getDefaultNavigation().getRightButton().setClickable(false);
			startThreadListener();
			Toast.makeText(ScheduleAddActivity.this, "数据处理中，请稍候再试", Toast.LENGTH_LONG).show();
			return false;
		}

		if(submitvalidate()){
			if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) return false;
			task = new SimpleDialogTask(this){
				CustomizeAddEntity addEntity;
				ScheduleListModel submitModel;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					addEntity = new CustomizeAddEntity();
				}
				@Override
				public Object onAsync() {

					//获取图片字段及上传操作
					Map<String,IFormFieldUpload> map = formFieldContainer.getAllPicField();
					// All pictures are uploaded before the record. The first failure returns its
					// message, which is not "200", so onResult shows it as an error.
					if(map.size() != 0){
						for (String key : map.keySet()) {
							IFormFieldUpload imageUpload = map.get(key);
							if(!imageUpload.upLoad()) return getString(R.string.alert_uploadpicturefailed);
						}
					}

					if(EntityDALEx.Entity_Cust.equals(entityId) && !TextUtils.isEmpty(commonid)){//设置联系人的id
						extradata.put("commonid", commonid);
					}
					Map<String,Object> knobs = getSubmitValues();
					submitModel = generateScheduleModelByValueMap(knobs);

					return addEntity.request(formId, relEntityId, relEntityRecId, knobs, extradata, temporaryCacheId);
				}
				@Override
				public void onResult(Object obj) {
					String result = (String) obj;
					// Only the string "200" counts as success. Any other result, including an
					// upload failure message, is shown as an error.
					if(BaseResponseEntity.TAG_SUCCESS.equals(result)){//添加成功
						CustomizeObserver.notifyCustomizeList(ScheduleAddActivity.this);
						CustomizeObserver.notifyDynamicList(ScheduleAddActivity.this);
						CustomizeObserver.notifyInfo(ScheduleAddActivity.this);
						sendBroadcast(new Intent(BroadcastConstants.REFRESH_BIZCUSTCONTACT));
						sendBroadcast(new Intent(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST));
						// The screen finishes only after the success dialog is dismissed.
						setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
							@Override
							public void onCallback() {
								finish();
							}
						});
					} else{
						onToastErrorMsg(result);
					}
				}
			};
			task.startTask(getString(R.string.alert_submitandwait));
			return true;
		}
		return false;
	}

	private boolean submitvalidate() {
		List<String> errorlist = validate();
		// Only the first error is shown. The network is checked only after the form is valid.
		if(errorlist.size() != 0) {
			onToast(errorlist.get(0));
			return false;
		}
		boolean network = CoreCommonUtil.isNetworkAvailable(this);
		if(!network) {
			onToastErrorMsg(getString(R.string.network_failed));
			return false;
		}
		return true;
	}

	private ScheduleListModel generateScheduleModelByValueMap(Map<String, Object> knobs){
		if(knobs != null){
			ScheduleListModel scheduleListModel = new ScheduleListModel();
			// Missing values become empty strings. However, scheduletype, allday and remindtype
			// must hold numeric text, because Integer.valueOf throws NumberFormatException on an
			// empty string.
			String recname = knobs.get("recname") == null ? "" : knobs.get("recname").toString();
			String starttime = knobs.get("starttime") == null ? "" : knobs.get("starttime").toString();
			String endtime = knobs.get("endtime") == null ? "": knobs.get("endtime").toString();
			String scheduletype = knobs.get("scheduletype") == null ? "": knobs.get("scheduletype").toString();
			String allday = knobs.get("allday") == null ? "": knobs.get("allday").toString();
			String remindtype = knobs.get("remindtype") == null ? "": knobs.get("remindtype").toString();
			String description = knobs.get("description") == null ? "": knobs.get("description").toString();
			String address = knobs.get("address") == null ? "" : knobs.get("address").toString();
			ScheduleListModel.AddressInfo addressinfo = new ScheduleListModel.AddressInfo(address);

			scheduleListModel.setRecname(recname);
			scheduleListModel.setStarttime(starttime);
			scheduleListModel.setEndtime(endtime);
			scheduleListModel.setScheduletype(Integer.valueOf(scheduletype));
			scheduleListModel.setAllday(Integer.valueOf(allday));
			scheduleListModel.setRemindtype(Integer.valueOf(remindtype));
			scheduleListModel.setDescription(description);
			scheduleListModel.setAddress(addressinfo);

			return scheduleListModel;
		}
		return null;
	}
}
