/*
 * Edits one record of a configurable entity as a dynamic form and submits the changed values.
 * onCreate reads the launch extras, then refreshFieldLayout loads the field descriptions off the
 * main thread, builds the form in FormFieldContainer and fills it either from the passed bean or
 * from a server fetch of the record. Submitting first waits until the container's script task pool
 * has no busy thread, then uploads each picture field and sends the field map through
 * CustomizeService. The four task fields are kept so a running task can refuse re-entry and be
 * cancelled in onDestroy.
 */
package net.quarora.crm.ui.customize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.service.CustomizeService;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.JsTaskManager;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.fileUtil.CommonUtils;
import net.quarora.crm.util.fileUtil.ProviderUtils;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityAttach;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckText;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CustomizeEditActivity extends BasicSherlockActivity {
	/**
	 * Extra keys shared by the starter methods and onCreate; a caller that builds its own Intent
	 * must use these same keys.
	 */
	public static final String TAG_TITLE = "title";
	public static final String TAG_RECID = "recId";
	public static final String TAG_RECTYPE = "recType";
	public static final String TAG_RELENTITY_ID = "relEntityId";
	public static final String TAG_ENTITY_BEAN = "entitybean";
	public static final String TAG_ENTITY_ID = "entityId";

	/**
	 * Copied from the launch extras in onCreate; entityId and recType select the field layout, and
	 * recId names the record that is loaded and submitted.
	 */
	protected String entityId;
	protected String relEntityId;
	protected String recId;
	protected String recType;
	/**
	 * When non-null, its bean map fills the form directly and no record fetch is made.
	 */
	protected DynamicEntityBean bean;
	/**
	 * Written by fieldtask on its background thread and read on the main thread after that task
	 * finishes; null until then.
	 */
	protected List<FieldDescriptModel> fieldDescripts;

	@BindView(R.id.customize_formedit_container)
	protected FormFieldContainer formFieldContainer;
	@BindView(R.id.scrollview)
	protected ScrollView scrollview;

	/**
	 * Each task is kept in a field so a running instance can be detected to refuse re-entry and
	 * cancelled in onDestroy.
	 */
	protected SimpleTask task;
	private SimpleDialogTask submittask;
	private SimpleTask threadCountTask;
	protected SimpleTask fieldtask;

	/**
	 * The clz argument lets a subclass screen be started with the same extras; bean travels as a
	 * Serializable extra and is cast back to DynamicEntityBean in onCreate.
	 */
	public static void startCustomizeEditActivity(Context context, String title, String id, String type, String entityId, String relEntityId, DynamicEntityBean bean, Class clz) {
		Intent intent = new Intent(context, clz);
		intent.putExtra(TAG_TITLE, title);
		intent.putExtra(TAG_RECID, id);
		intent.putExtra(TAG_RECTYPE, type);
		intent.putExtra(TAG_ENTITY_BEAN, bean);
		intent.putExtra(TAG_ENTITY_ID, entityId);
		intent.putExtra(TAG_RELENTITY_ID, relEntityId);
		context.startActivity(intent);
	}

	public static void startCustomizeEditActivity(Context context, String title, String id, String type, String entityId, String relEntityId, DynamicEntityBean bean) {
		startCustomizeEditActivity(context, title, id, type, entityId, relEntityId, bean, CustomizeEditActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
		relEntityId = getIntent().getStringExtra(TAG_RELENTITY_ID);
		recId = getIntent().getStringExtra(TAG_RECID);
		recType = getIntent().getStringExtra(TAG_RECTYPE);
		bean = (DynamicEntityBean) getIntent().getSerializableExtra(TAG_ENTITY_BEAN);
		// Views must be bound before refreshFieldLayout, whose results are written into
		// formFieldContainer.
		initView();
		refreshFieldLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Running tasks are cancelled with interruption so their completion callbacks do not run
		// against the views of a destroyed screen.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		if (submittask != null && submittask.getStatus() == AsyncTask.Status.RUNNING) {
			submittask.cancel(true);
		}
		if (fieldtask != null && fieldtask.getStatus() == AsyncTask.Status.RUNNING) {
			fieldtask.cancel(true);
		}

		if (threadCountTask != null && threadCountTask.getStatus() == AsyncTask.Status.RUNNING){
			threadCountTask.cancel(true);
		}

		// Also shuts down the container's script task manager, when one exists.
		shutDownTaskManager();
	}


	protected void initView() {
		setContentView(R.layout.activity_customize_formedit);
		ButterKnife.bind(this);

		getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_TITLE)).setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Making the button focusable and requesting focus moves focus off whichever form
				// input held it before submit reads the values; focusable-in-touch-mode is
				// switched off again afterwards so a later tap registers as a click instead of
				// only taking focus.
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				CustomizeEditActivity.this.submit();
				view.setFocusableInTouchMode(false);
			}
		});
	}

	protected void refreshFieldLayout() {
		// Only one layout load runs at a time; a call made while one is running is dropped.
		if (fieldtask != null && fieldtask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		fieldtask = new SimpleTask() {
			@Override
			protected Object doInBackground(String... params) {
				// The descriptions are keyed by entity and record type; the result stays in
				// fieldDescripts for onPostExecute, refreshView and refreshQuoteInfo.
				fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, recType, 1);
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				// A null result leaves the form empty, and refreshView is never reached.
				if (fieldDescripts != null) {
					// Entity context, related-entity info and script globals are set before
					// addLabel builds the field views.
					formFieldContainer.setCurrentEntityInfo(entityId, recId, recType);
					formFieldContainer.setRelEntityInfo(relEntityId, "", "", "");
					formFieldContainer.initGlobalJSDataByEntityid(entityId);
					formFieldContainer.addLabel(CustomizeEditActivity.this, fieldDescripts, FormFieldLabelContainer.Mode.EDIT);


					if (EntityDALEx.Entity_Cust.equals(entityId) && bean != null) { // 报价单表单：将公共字段设为只读
						// The comma-separated list is read from the bean map under the key
						// "commmon_fields"; refreshQuoteInfo rebuilds the labels before any values
						// are set below.
						String commonfield = (String) bean.getBeanMap().get("commmon_fields");
						if (!TextUtils.isEmpty(commonfield)) {
							refreshQuoteInfo(commonfield);
						}
					}
					// A passed bean takes priority; without one the record is fetched from the
					// server by entityId and recId.
					if (bean != null) {
						formFieldContainer.setFieldValue(bean.getBeanMap());
						refreshView();
					} else {
						task = new SimpleTask() {
							CustomizeDynamicDetailEntity entity = new CustomizeDynamicDetailEntity();

							@Override
							protected Object doInBackground(String... params) {
								return entity.request(entityId, recId);
							}

							@Override
							protected void onPostExecute(Object o) {
								String result = (String) o;
								if (result.equals(BaseResponseEntity.TAG_SUCCESS)) {
									if (entity.dynamicEntityBean != null) {
										// Values are cleared before the fetched map is applied so
										// fields absent from it do not keep old content;
										// refreshView still runs when the fetched bean is null.
										formFieldContainer.clearValue();
										formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap());
									}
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
	 * Runs after the values are set, so every field whose control type is 30 ends up holding
	 * relEntityId, overriding whatever the record carried.
	 */
	protected void refreshView() {
		for (FieldDescriptModel model : fieldDescripts) {
			if (model.getControltype() == 30) {
				String fieldname = model.getFieldname();
				formFieldContainer.setFieldValue(fieldname, relEntityId);
			}
		}
	}

	@Override
	protected List<String> validate() {
		List<String> toastMsgList = new ArrayList<>();
		String checkTitle = formFieldContainer.validate();
		if (!TextUtils.isEmpty(checkTitle)) {
			toastMsgList.add(checkTitle);
		}
		return toastMsgList;
	}

	private void shutDownTaskManager(){
		if (formFieldContainer.getTaskManager() != null){
			formFieldContainer.getTaskManager().shutdown();
		}
	}

	/**
	 * Counts busy threads in the container's single-task pool, cast to ThreadPoolExecutor; with no
	 * task manager it reports 0, which lets submit proceed.
	 */
	private int getFormThreadActiveCount(){
		JsTaskManager taskManager = formFieldContainer.getTaskManager();
		return taskManager != null ? ((ThreadPoolExecutor)taskManager.getSingleTaskPool()).getActiveCount() : 0;
	}

	@SuppressLint("StaticFieldLeak")
	private void startThreadListener() {

		if (threadCountTask != null && threadCountTask.getStatus() == AsyncTask.Status.RUNNING){
			threadCountTask.cancel(true);
		}

		threadCountTask = new SimpleTask(){
			@Override
			protected Object doInBackground(String... params) {
				boolean isFinish = false;
				while (!isFinish){
					try {
						// Polls every 100 ms. An interrupt from cancel(true) ends the polling.
						TimeUnit.MILLISECONDS.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return null;
					}
					// Once no pool thread is busy the loop ends, and onPostExecute restores the
					// button.
					if (getFormThreadActiveCount() == 0){
						isFinish = true;
					}
				}
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				getDefaultNavigation().getRightButton().setClickable(true);
			}
		};
		threadCountTask.startTask();
	}

	@SuppressLint("StaticFieldLeak")
	@Override
	protected boolean submit() {
		// While the container's script pool has busy threads the submit is refused: the button
		// becomes unclickable, startThreadListener makes it clickable again when the count reaches
		// 0, and false is returned.
		if (getFormThreadActiveCount() > 0){
			Log.i("mytest", "后台有线程在执行，Button设置不可点击");
			getDefaultNavigation().getRightButton().setClickable(false);

			startThreadListener();
			Toast.makeText(this, "数据处理中，请稍候再试", Toast.LENGTH_LONG).show();
			return false;
		}

		// The request is built only when super.submit() returns true, and a submit already in
		// flight is not started twice.
		if (super.submit()) {
			if (submittask != null && submittask.getStatus() == AsyncTask.Status.RUNNING) {
				return false;
			}
			submittask = new SimpleDialogTask(this) {

				@Override
				public Object onAsync() {
					// Pictures upload one by one in the map's iteration order; the first failed
					// upLoad returns the failure text and no edit request is sent.
					Map<String, IFormFieldUpload> pics = formFieldContainer.getAllPicField();
					String msg;
					if (pics.size() != 0) {
						for (String key : pics.keySet()) {
							if (!pics.get(key).upLoad()) {
								msg = CustomizeEditActivity.this.getString(R.string.alert_uploadpicturefailed);
								return msg;
							}
						}
						msg = CustomizeService.customizeEdit(recType, recId, getSubmitValues());
					} else {
						msg = CustomizeService.customizeEdit(recType, recId, getSubmitValues());
					}
					return msg;
				}

				@Override
				public void onResult(Object o) {
					String msg = (String) o;
					// On success the result is set to RESULT_OK, observers of the record and of
					// the list are notified, and the screen finishes when the success dialog is
					// dismissed; any other string is shown as an error toast.
					if (BaseResponseEntity.TAG_SUCCESS.equals(msg)) {
						CustomizeEditActivity.this.setResult(RESULT_OK);

						CustomizeObserver.notifyInfo(CustomizeEditActivity.this);
						CustomizeObserver.notifyCustomizeList(CustomizeEditActivity.this);

						setDismissCallback(new OnDismissCallbackListener("提交成功") {
							@Override
							public void onCallback() {
								CustomizeEditActivity.this.finish();
							}
						});

					} else
						CustomizeEditActivity.this.onToastErrorMsg(msg);
				}
			};
			submittask.startTask(getString(R.string.alert_pleasewait));
			return true;
		} else
			return false;
	}

	/**
	 * Overridable hook; a subclass started through the Class overload can change the map sent to
	 * CustomizeService.
	 */
	protected Map<String, Object> getSubmitValues() {
		return formFieldContainer.getAllFieldValue();
	}

	/**
	 * Each field whose name exactly equals one of the comma-separated entries gets isreadonly set
	 * to 1, and recname is also switched to the check-text control. Example: "phone,recname" makes
	 * both fields read-only and turns recname into check text; " recname" with a leading space
	 * matches nothing.
	 */
	protected void refreshQuoteInfo(String fields) {
		String[] splits = fields.split(",");
		for (FieldDescriptModel model : fieldDescripts) {
			for (String split : splits) {
				if (split.equals(model.getFieldname())) {
					ViewRuleModel viewrules = model.getViewrules();
					viewrules.setIsreadonly(1);
					model.setViewrules(viewrules);
					if (model.getFieldname().equals("recname")) {
						model.setControltype(FormFieldContentCheckText.Type_CheckText);
					}
				}
			}
		}
		// The labels built earlier in refreshFieldLayout are discarded and rebuilt from the
		// changed descriptions.
		formFieldContainer.removeAllViews();
		formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is matched against each attachment field's model position, so only the
		// field whose position equals requestCode receives the resolved path.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			final Uri uri = data.getData();
			List<IFormField> allFields = formFieldContainer.getAllField();
			for (IFormField field : allFields) {
				if (field instanceof FormFieldContentEntityAttach) {
					FormFieldContentEntityAttach entityAttach = (FormFieldContentEntityAttach) field;
					if (requestCode == entityAttach.getModel().getPosition()) {
						entityAttach.SetFilePath(getFileName(uri));
					}
				}
			}

		}
	}

	/**
	 * Returns uri.getPath() unless the URI text contains "content"; then it tries the
	 * content-resolver lookup, then the real-path helper, and falls back to ProviderUtils when
	 * both give an empty result or either throws.
	 */
	private String getFileName(Uri uri) {
		boolean isfailed = false;
		String filename = uri.getPath();
		if (String.valueOf(uri) != null && String.valueOf(uri).contains("content")) {
			try {
				filename = CommonUtils.getFilePathFromContentUri(uri, this.getContentResolver());
				if (TextUtils.isEmpty(filename)) {
					filename = CommonUtils.getRealPathFromUri(CrmAppContext.getContext(), uri);
				}
				if (TextUtils.isEmpty(filename)) isfailed = true;
			} catch (Exception e) {
				e.printStackTrace();
				isfailed = true;
			}
			if (isfailed) {
				filename = ProviderUtils.getFPUriToPath(this, uri);
			}
		}
		return filename;
	}

}
