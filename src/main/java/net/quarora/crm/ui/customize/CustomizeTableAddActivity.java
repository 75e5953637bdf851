/*
 * Hosts an editable table of repeated form rows, one FormFieldGroup per row. onCreate reads the
 * saved rows, the per-row and global temporary field rules, and the parent-form JSON from the
 * launching intent, then rebuilds a row for each saved item and lets the user add rows of a chosen
 * entity type. The field container reads rules and parent-form data back through
 * dataTransmissionListener, and a registered broadcast can later replace the rules and refresh row
 * values. On confirm, submit waits until no JS task runs in any row, uploads each row's pictures
 * off the UI thread, packs every row into a CustomizeItem list and returns it as the activity
 * result.
 */
package net.quarora.crm.ui.customize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.model.TemporarySaveModel;
import net.quarora.crm.data.model.customize.CustomizeItem;
import net.quarora.crm.task.JsTaskManager;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.fileUtil.CommonUtils;
import net.quarora.crm.util.fileUtil.ProviderUtils;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldGroup;
import net.quarora.crm.widget.expandfield.FormFieldGroupContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityAttach;

import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CustomizeTableAddActivity extends BasicSherlockActivity{


    /**
     * Intent extra keys shared with the launching screen; the launcher supplies title, field,
     * entity, type, parent-form, data, title-field and copy-flag extras, and TAG_RESULT names the
     * row list that submit puts into the result intent.
     */
    public static final String TAG_TITLE = "title";
    public static final String TAG_FIELD_ID = "fieldid";  //关联的字段ID
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELTYPE_ID = "reltypeid";//表格类型

    public static final String TAG_PARENTFORMINFO = "parentforminfo";//JS中 parentForm
    public static final String TAG_DATA = "data";    //表格数据
    public static final String TAG_TITLEFIELD_ID = "titleFieldId"; //表格默认显示字段
    public static final String TAG_ISCOPY = "iscopy";
    public static final String TAG_RESULT = "result";
    public static final String TAG_COMMONJS = "commonjs";
    public static final String TAG_TOPVALUE = "topvalues";

    /**
     * These three views are assigned by CustomizeTableAddActivity_ViewBinding when
     * ButterKnife.bind runs in onCreate, so they are null before that call.
     */
    @BindView(R.id.layout_add)
    RelativeLayout layout_add;
    @BindView(R.id.add_head)
    TextView tv_add;

    @BindView(R.id.layout_content)
    FormFieldGroupContainer formFieldGroupContainer;
    /**
     * Entity categories for entityId and reltypeid; the add-row handler uses their count to choose
     * between adding directly and showing a type picker.
     */
    private List<EntityTypeDALEx> types = new ArrayList<EntityTypeDALEx>();
    /**
     * Decoded rows from the intent or a broadcast; item i is shown by group i, so the order must
     * match the container's current groups.
     */
    private List<CustomizeItem> list = new ArrayList<>();

    //临时暂存参数
    public static final String TAG_TEMPORARYFIELDRULES = "temporaryfieldrules";
    public static final String TAG_TEMPORARYFIELDRULES_GLOBAL = "temporaryfieldrules_global";
    /**
     * Per-row rules indexed by row position, plus a global map; both are served to fields through
     * getTemporaryFieldRule and may be replaced by the broadcast.
     */
    private List<Map<String, TemporarySaveModel.TemporarySavaFieldRule>> fieldRuleList;
    private Map<String, TemporarySaveModel.TemporarySavaFieldRule> globalFieldRuleMap;
    private String parentFormInfo; //JS parentForm节点数据

    //判断是否是 版本拷贝
    private boolean isCopy = false;
    /**
     * When no entity is found for entityId, onCreate returns early, so no rows are rebuilt and the
     * add-row handler is never attached.
     */
    EntityDALEx entity;
    protected String fieldid;
    protected String entityId;
    protected String reltypeid;
    protected String titleFieldId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_formaddlist);
        ButterKnife.bind(this);
        registerBroadcast();

        // The copy flag is applied to the container before any group is built; each rebuilt row
        // applies it again inside the loop below.
        isCopy = getIntent().getBooleanExtra(TAG_ISCOPY,false);
        formFieldGroupContainer.setCopy(isCopy);  //初始化formGroupListLayout

        fieldid = getIntent().getStringExtra(TAG_FIELD_ID);
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        reltypeid = getIntent().getStringExtra(TAG_RELTYPE_ID);
        titleFieldId = getIntent().getStringExtra(TAG_TITLEFIELD_ID);
        parentFormInfo = getIntent().getStringExtra(TAG_PARENTFORMINFO);

        //serializable data
        SerializableParams sp = (SerializableParams) getIntent().getSerializableExtra(TAG_DATA);
        // Each item's field data gets the entries produced by parseSerializedMapWithJson merged
        // back in, undoing the serializeMapWithJSON step done in onResult; putAll overwrites keys
        // that already exist.
        if (sp != null){
            list.clear();
            List<CustomizeItem> cis = (List<CustomizeItem>) sp.get();
            for (CustomizeItem item : cis){
                item.getFieldData().putAll(CoreCommonUtil.parseSerializedMapWithJson(item.getFieldData()));
            }
            list.addAll(cis);
        }
        //控件规则设值
        SerializableParams fieldRuleSp = (SerializableParams) getIntent().getSerializableExtra(TAG_TEMPORARYFIELDRULES);
        if (fieldRuleSp != null) {
            fieldRuleList = (List<Map<String, TemporarySaveModel.TemporarySavaFieldRule>>) fieldRuleSp.get();
        }
        SerializableParams fieldGlobalRuleSp = (SerializableParams) getIntent().getSerializableExtra(TAG_TEMPORARYFIELDRULES_GLOBAL);
        if (fieldGlobalRuleSp != null) {
            globalFieldRuleMap = (Map<String, TemporarySaveModel.TemporarySavaFieldRule>) fieldGlobalRuleSp.get();
        }
        // The listener must be set before groups are added so that new fields can ask for
        // parent-form data and rules while they initialise.
        formFieldGroupContainer.setDataTransmissionListener(dataTransmissionListener);

        //titlebar
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_TITLE)).setRightButton("确定",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking focus onto the button moves it off any field being edited before submit
                // reads values; touch focus is then switched off again.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                submit();
                v.setFocusableInTouchMode(false);
            }
        });

        entity = (EntityDALEx) EntityDALEx.get().findById(entityId);
        if (entity == null){
            return;
        }
        types = EntityTypeDALEx.get().queryEntityTypeById(entityId,reltypeid);

        tv_add.setText(getString(R.string.common_add));
        //循环配置每一行的数据
        if (list.size() != 0){
            Log.d("mytest", "CustomizeTableAddActivity 直接添加view 并 刷新值 -- > ");
            for(int i = 0; i < list.size(); i++){
                CustomizeItem item = list.get(i);
                formFieldGroupContainer.setCopy(isCopy);  //initView之前设置的copy无效，需要重新设置;
                formFieldGroupContainer.addMoreFieldGroup(entityId,item.getTypeId(), fieldid,titleFieldId,FormFieldLabelContainer.Mode.ADD,item.getFieldData(),item.getJsData(),i,item);
            }
        }

        //添加一行事件
        layout_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                v.setFocusableInTouchMode(false);
                // Simple-model entities use entityId itself as the type id; otherwise a single
                // category is added directly, and with several the picker's chosen index maps back
                // into types.
                if (entity.getModeltype() == EntityDALEx.ModelType_Simple) {
                    formFieldGroupContainer.addMoreFieldGroup(entityId, entityId, fieldid, titleFieldId, FormFieldLabelContainer.Mode.ADD);
                }else{
                    if(types.size() == 1){
                        formFieldGroupContainer.setCopy(isCopy);
                        formFieldGroupContainer.setClickAdd(true);
                        formFieldGroupContainer.addMoreFieldGroup(entityId, types.get(0).getCategoryid(), fieldid, titleFieldId, FormFieldLabelContainer.Mode.ADD);
                    }
                    else{
                        List<String> strings = new ArrayList<>();
                        for(EntityTypeDALEx type:types){
                            strings.add(type.getCategoryname());
                        }
                        PickerView.builder().setTitle(getString(R.string.alert_selecttype)).setPickerType(2).setContext(CustomizeTableAddActivity.this).setSingleContents(strings).build().showPickView(new PickerView.singleContent() {
                            @Override
                            public void data(String result, int index) {
                                formFieldGroupContainer.addMoreFieldGroup(entityId, types.get(index).getCategoryid(), fieldid, titleFieldId, FormFieldLabelContainer.Mode.ADD);
                            }
                        });
                    }
                }

            }
        });

    }


    /**
     * On API 33 and above the receiver is registered as not exported, so it only gets broadcasts
     * from this app; it is unregistered in onDestroy.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_JSCOMMONUPDATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    //JS广播接受 method
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each rule set is replaced only when its extra is present, and the listener is set
            // again when either one changed so that the container sees the new values.
            if (intent.getAction().equals(BroadcastConstants.REFRESH_JSCOMMONUPDATE)){
                //更新 临时暂存 Map
                SerializableParams fieldRuleSp = (SerializableParams) intent.getSerializableExtra(TAG_TEMPORARYFIELDRULES);
                if (fieldRuleSp != null) {
                    fieldRuleList = (List<Map<String, TemporarySaveModel.TemporarySavaFieldRule>>) fieldRuleSp.get();
                }

                SerializableParams fieldGlobalRuleSp = (SerializableParams) intent.getSerializableExtra(TAG_TEMPORARYFIELDRULES_GLOBAL);
                if (fieldGlobalRuleSp != null){
                    globalFieldRuleMap = (Map<String, TemporarySaveModel.TemporarySavaFieldRule>) fieldGlobalRuleSp.get();
                }
                if (fieldRuleSp != null || fieldGlobalRuleSp != null){
                    formFieldGroupContainer.setDataTransmissionListener(dataTransmissionListener);
                }

                SerializableParams sp = (SerializableParams) intent.getSerializableExtra(TAG_DATA);
                if (sp != null){
                    List<CustomizeItem> cis = (List<CustomizeItem>) sp.get();
                    // An empty row list returns early and leaves the current rows untouched;
                    // otherwise values are pushed up to the shorter of the two lists, e.g. 3
                    // groups and 2 items refresh only rows 0 and 1.
                    if (cis.size() <= 0) return;
                    list.clear();
                    for (CustomizeItem item : cis){
                        item.getFieldData().putAll(CoreCommonUtil.parseSerializedMapWithJson(item.getFieldData()));
                    }
                    list.addAll(cis);
                    List<FormFieldGroup> currentGroup = CustomizeTableAddActivity.this.formFieldGroupContainer.getCurrentGroup();
                    for (int i = 0; i < currentGroup.size() && i < list.size(); i++) {
                        Log.d("mytest", "CustomizeTableAddActivity 收到广播后刷新值 -- > " + i);
                        currentGroup.get(i).setFieldValue(list.get(i).getFieldData());
                    }
                }

            }
        }
    };
    /**
     * 字段传参接口
     * 获取 js 所需的临时暂存数据
     */
    private FormFieldContainer.IDataTransmission dataTransmissionListener = new FormFieldContainer.IDataTransmission() {
        @Override
        public String getParentFormInfo() {
            // An empty parent-form string is replaced by an empty JSON object text, "{}", and
            // cached in the field so later calls return the same value.
            if (TextUtils.isEmpty(parentFormInfo)){
                parentFormInfo = new JSONObject().toString();
            }
            return parentFormInfo;
        }

        @Override
        public Map<String, TemporarySaveModel.TemporarySavaFieldRule> getTemporaryFieldRule(boolean isGlobal, int position) {
            // Global requests return the global map, which may be null; row requests return the
            // rule map at that position, or null when the list is missing or the position is out
            // of range, e.g. size 2 and position 2 gives null.
            if (isGlobal)
                return globalFieldRuleMap;
            if (fieldRuleList != null && fieldRuleList.size() > position && position >= 0)
                return fieldRuleList.get(position);
            return null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (FormFieldGroup group : formFieldGroupContainer.getCurrentGroup()) {
            // Unless a row's item has both isFirstExpand and isSaveClick true, both flags are
            // reset to false; only a row that was expanded and saved keeps its state.
            if (group != null && group.getCustomizeItem() != null){
               if (!group.getCustomizeItem().isFirstExpand() || !group.getCustomizeItem().isSaveClick()) {
                   group.getCustomizeItem().setSaveClick(false);
                   group.getCustomizeItem().setFirstExpand(false);
               }
            }
        }
        // The waiting task, the row JS task managers, the views and the receiver are released here
        // so that no background polling or JS work outlives the activity.
        if (threadCountTask != null && threadCountTask.getStatus() == AsyncTask.Status.RUNNING) {
            threadCountTask.cancel(true);
        }
        shutDownTaskManager();
        formFieldGroupContainer.clearAllView();
        if (receiver != null){
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected List<String> validate() {
        // The container returns a single combined message; an empty string means every row passed,
        // giving an empty list.
        List<String> messages = new ArrayList<>();
        String validate = formFieldGroupContainer.validate();
        if (!TextUtils.isEmpty(validate)) {
            messages.add(validate);
        }
        return messages;
    }

    //子TaskManager挂起操作
    private void shutDownTaskManager(){
        for (JsTaskManager taskManager : formFieldGroupContainer.getAllTaskManagers()){
            if (taskManager != null){
                Log.i("mytest","停止 子 Container 线程");
                taskManager.shutdown();
            }
        }
    }
    //子TaskManager判断JS任务数量
    private int getFormThreadActiveCount(){
        // Sums getActiveCount over every row's single-task pool; a result of zero means no JS task
        // is currently running in any row.
        int count = 0;
        for (JsTaskManager taskManager : formFieldGroupContainer.getAllTaskManagers()){
            if (taskManager != null){
                count = count + ((ThreadPoolExecutor)taskManager.getSingleTaskPool()).getActiveCount();
            }
        }
        return count;
    }

    private SimpleTask threadCountTask;
    //监听表单内部JS是否执行完成
    private void startThreadListener(){
        // Any earlier polling task is cancelled first so that only one poller re-enables the
        // button.
        if (threadCountTask != null && threadCountTask.getStatus() == AsyncTask.Status.RUNNING) {
            threadCountTask.cancel(true);
        }
        threadCountTask = new SimpleTask(){
            @Override
            protected Object doInBackground(String... params) {
                boolean threadCountWait = false;
                // Polls every 100 ms until no row JS task is active; an interrupt, as from
                // cancel(true), ends the loop early and returns null.
                while (!threadCountWait){
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (getFormThreadActiveCount() == 0) {
                        threadCountWait = true;
                    }
                }
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Runs on the UI thread after polling ends, making the confirm button clickable
                // again after submit disabled it.
                getDefaultNavigation().getRightButton().setClickable(true);
            }
        };
        threadCountTask.startTask();
    }

    @Override
    protected boolean submit() {
        // While any row JS task runs, the button is disabled, polling starts and the method
        // returns false, so values are never collected mid-script.
        if (getFormThreadActiveCount() > 0){
            Log.i("mytest","后台有线程在执行，Button设置不可点击");
            //右侧按钮设为不可点击
            getDefaultNavigation().getRightButton().setClickable(false);
            startThreadListener();
            Toast.makeText(CustomizeTableAddActivity.this,"数据处理中，请稍候再试",Toast.LENGTH_LONG).show();
            return false;
        }
        // Only when the base submit returns true are the rows uploaded and collected; a false
        // result returns false without any upload.
        if (super.submit()){

            new SimpleDialogTask(CustomizeTableAddActivity.this){

                // This list shadows the activity's list field and holds the freshly built result
                // rows.
                List<CustomizeItem> list = new ArrayList<>();

                @Override
                public Object onAsync() {
                    for (FormFieldGroup group : formFieldGroupContainer.getCurrentGroup()){

                        //上传此行中图片
                        Map<String, IFormFieldUpload> picFieldMap = group.getAllPicField();
                        // Every picture field in the row is uploaded in turn; the first failure
                        // returns an error message, which stops processing of all later rows and
                        // is shown in onResult.
                        if (picFieldMap.size() != 0) {
                            for (String s: picFieldMap.keySet()){
                               IFormFieldUpload uploadIcon = picFieldMap.get(s);
                               if (!uploadIcon.upLoad()){ //上传失败
                                   return "上传图片失败";
                               }
                            }
                        }
                        //构造返回数据Item对象
                        CustomizeItem item = new CustomizeItem();
                        item.setTypeId(group.getTypeid());
                        if (group.getCustomizeItem() != null){
                            item.setFirstExpand(group.getCustomizeItem().isFirstExpand());
                            item.setSaveClick(group.getCustomizeItem().isSaveClick());
                        }
                        // Hidden fields are left out of the returned data, while the row's current
                        // field rules go into the item's temporary rule set.
                        item.setFieldData(group.getAllFieldValueWithoutHidden());
                        item.setFieldRuleTemporary(group.getAllFieldRulesMap());
                        list.add(item);
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                }

                @Override
                public void onResult(Object data) {
                    String s = (String) data;
                    // On success each item's field data is serialized with serializeMapWithJSON,
                    // matching the parse in onCreate, and rows that were expanded are marked as
                    // saved before the list is returned under TAG_RESULT.
                    if (BaseResponseEntity.TAG_SUCCESS.equals(s)){
                        Intent intent = new Intent();
                        for (CustomizeItem item : list) {
                            item.getFieldData().putAll(CoreCommonUtil.serializeMapWithJSON(item.getFieldData()));
                            if(item.isFirstExpand()) {
                                item.setSaveClick(true);
                            }
                        }
                        SerializableParams sp = new SerializableParams(list);
                        intent.putExtra(TAG_RESULT,sp);
                        CustomizeTableAddActivity.this.setResult(RESULT_OK,intent);
                        CustomizeTableAddActivity.this.finish();
                    }else{
                        CustomizeTableAddActivity.this.onToastErrorMsg(s);
                    }
                }
            }.startTask("请稍候");
            return true;
        }
        return false;
    }

    /**
     * 选取文件
     * 根据 requestCode 找到对应的附件控件，并设置所选文件路径
     *
     * @param requestCode 附件控件的位置
     * @param resultCode  结果码
     * @param data        intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without a data URI is ignored; otherwise the request code is matched to each
        // attachment field's model position and every matching field gets the resolved path.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
                //通过 requestCode 拿到对应的附件控件
                for (FormFieldGroup group : formFieldGroupContainer.getCurrentGroup()) {
                    for (IFormField field : group.getAllField()) {
                        if (field instanceof FormFieldContentEntityAttach) {
                            FormFieldContentEntityAttach fe = (FormFieldContentEntityAttach) field;
                            if (requestCode ==fe.getModel().getPosition()) {
                                fe.SetFilePath(getFileName(uri));
                            }
                        }
                    }
                }
        }
    }

    private String getFileName(Uri uri) {
        // The URI path is the default; for URIs whose text contains "content" the content resolver
        // is tried first, then the real-path lookup, and if both give nothing or throw, the
        // provider lookup is used.
        String filename = uri.getPath();
        if (String.valueOf(uri) != null && String.valueOf(uri).contains("content")) {
            boolean isNull = false;
            try {
                filename = CommonUtils.getFilePathFromContentUri(uri, getContentResolver());
                if (TextUtils.isEmpty(filename)){
                    filename = CommonUtils.getRealPathFromUri(CrmAppContext.getContext(), uri);
                }
                isNull = TextUtils.isEmpty(filename);
            } catch (Exception e) {
                e.printStackTrace();
                isNull = true;
            }
            if (isNull) {
                filename = ProviderUtils.getFPUriToPath(CustomizeTableAddActivity.this, uri);
            }
        }
        return filename;
    }


}
