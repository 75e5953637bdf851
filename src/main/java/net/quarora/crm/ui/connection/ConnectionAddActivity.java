/*
 * Builds a three-field form for linking the record given in the intent to a second record the user
 * picks, then saves the link through the server. addFieldModel builds the field descriptions in
 * code and the container turns them into views. The entity and rec fields open picker screens
 * whose results set entityIdTo, recIdTo and the shared item field. The rec picker needs item, so
 * an entity must be chosen first, and choosing a new entity clears any chosen rec. Submit
 * continues only when the base submit() returns true, then runs the service call on a background
 * task, broadcasts a list refresh on success and closes after the success dialog is dismissed.
 */
package net.quarora.crm.ui.connection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.data.service.ConnectionService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTextArea;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class ConnectionAddActivity extends BasicSherlockActivity {
    /**
     * Intent extra keys for the source side of the link: the entity id and record id this screen
     * is opened for.
     */
    public static final String TAG_ENTITYIDUP = "entityid";
    public static final String TAG_RECIDUP = "recid";

    @BindView(R.id.relation_container)
    FormFieldLabelContainer formFieldContainer;
    /**
     * Looked up by field name in refreshFieldLayout after addLabel, so these stay null until then.
     */
    FormFieldContentSingleSelect entityContent, recContent;
    FormFieldContentTextArea remarkContent;
    private List<FieldDescriptModel> fieldDescripts=new ArrayList<>();

    /**
     * The Up ids come from the intent and do not change; the To ids are set only by the pickers
     * and stay empty until a choice is made.
     */
    private String entityIdUp="";
    private String recIdUp="";
    private String entityIdTo="";
    private String recIdTo="";
    private String remark="";

    /**
     * The entity last returned by the entity picker; recSingleSelect uses it as a gate and for the
     * rec picker's title.
     */
    CustomizeListItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the extra is absent, which replaces the empty-string
        // defaults above.
        entityIdUp=getIntent().getStringExtra(TAG_ENTITYIDUP);
        recIdUp=getIntent().getStringExtra(TAG_RECIDUP);
        setContentView(R.layout.activity_layout_add_relation);
        // Must run after setContentView so that relation_container can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        // The mode is set before any labels are added to the container.
        formFieldContainer.setMode(FormFieldLabelContainer.Mode.ADD);
        getDefaultNavigation().setTitle("新增关系");
        refreshFieldLayout();
    }

    private void refreshFieldLayout() {
        addFieldModel();//生成字段
        // With no field descriptions the method returns before wiring listeners, so no submit
        // button is added.
        if(fieldDescripts.size()==0){//数组为空，不继续执行后续代码
            return;
        }
        formFieldContainer.addLabel(fieldDescripts);
        // The names match the fieldname values in addFieldModel; the casts assume the container
        // built a single-select view for control type 3 and a text area for type 5.
        entityContent = (FormFieldContentSingleSelect) formFieldContainer.getField("entity");
        recContent = (FormFieldContentSingleSelect) formFieldContainer.getField("rec");
        remarkContent = (FormFieldContentTextArea) formFieldContainer.getField("remark");
        entityContent.setOnContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entitySingleSelect();
            }
        });
        recContent.setOnContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recSingleSelect();
            }
        });
        // The submit button is added only after the fields and their pickers are wired.
        getDefaultNavigation().setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Opens the entity picker, passing entityIdUp, which the picker sends to the entity query
     * together with the search text.
     */
    private void entitySingleSelect(){
        Intent intent = new Intent(this, ConnectionEntitySelectActivity.class);
        intent.putExtra(ConnectionEntitySelectActivity.TAG_TITLE,"实体");
        intent.putExtra(ConnectionEntitySelectActivity.TAG_ENTITYID,entityIdUp);
        startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent intent) {
                // Kept in the field, not a local, so recSingleSelect can later read the chosen
                // entity's id and name.
                item = (CustomizeListItem) intent.getSerializableExtra(ConnectionEntitySelectActivity.ACTIVITYRESULT_DATA);
                // The picker stores the entity name under "key1" and the entity id as the item id.
                String entityname = item.getValue().get("key1");
                String entityid = item.getItemId();

                SingleOptionItem optionItem = new SingleOptionItem(entityname,entityid);
                // No data source is set for this field, so its options come only from these
                // addOneOption calls.
                entityContent.addOneOption(optionItem);
                entityContent.setOptionValue(optionItem);
                entityIdTo = item.getItemId();
                // Changing the entity drops the rec: after picking entity A and rec R, picking
                // entity B sets recIdTo to "" and clears the field, so R is not submitted with B.
                recIdTo = "";
                recContent.clearValue();
            }
        });
    }

    /**
     * Does nothing until an entity has been picked, because the rec list depends on entityIdTo.
     */
    private void recSingleSelect(){
        if(item==null) return;
        Intent intent = new Intent(this, ConnectionRecSelectActivity.class);
        // The rec picker lists records of the chosen entity and is titled with that entity's name.
        intent.putExtra(ConnectionRecSelectActivity.TAG_ENTITYID,entityIdTo);
        intent.putExtra(ConnectionRecSelectActivity.TAG_TITLE,item.getValue().get("key1"));
        startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent intent) {
                // This local item shadows the field, so the chosen entity in the field is kept;
                // the result is read with the entity picker's extra key.
                CustomizeListItem item = (CustomizeListItem) intent.getSerializableExtra(ConnectionEntitySelectActivity.ACTIVITYRESULT_DATA);
                String recname = item.getValue().get("key1");
                String recid = item.getItemId();

                SingleOptionItem optionItem = new SingleOptionItem(recname,recid);
                recContent.addOneOption(optionItem);
                recContent.setOptionValue(optionItem);
                recIdTo = item.getItemId();
            }
        });
    }

    @Override
    protected List<String> validate() {
        List<String> errors = new ArrayList<String>();
        String error = formFieldContainer.validate();
        if (!TextUtils.isEmpty(error)) {
            errors.add(error);
        }
        return errors;
    }

    @Override
    protected boolean submit() {
        if (super.submit()) {
            // The remark is read on the UI thread before the task starts, so onAsync does not
            // touch the view.
            remark=remarkContent.getValue();
            new SimpleDialogTask(ConnectionAddActivity.this) {

                @Override
                public Object onAsync() {
                    // Runs off the UI thread; the arguments are source entity, target entity,
                    // source record, target record and remark.
                    return ConnectionService.addConnection(entityIdUp,entityIdTo,recIdUp,recIdTo,remark);
                }

                @Override
                public void onResult(Object o) {
                    // The service returns a string: TAG_SUCCESS on success, otherwise a message
                    // shown as a toast.
                    String result = (String) o;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                        // The broadcast lets screens showing the connection list reload it.
                        sendBroadcast(new Intent(BroadcastConstants.REFRESH_CONNECTION_LIST));
                        // finish is deferred until the success dialog is dismissed.
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                finish();
                            }
                        });
                    } else {
                        onToastErrorMsg(result);
                    }
                }
            }.startTask(getString(R.string.alert_pleasewait));
            // True means the task was started, not that the link was saved.
            return true;
        }
        return false;
    }

    /**
     * 添加字段视图模型
     *
     * @param fieldlabel  字段名称
     * @param fieldname   字段ID
     * @param controltype 控件类型
     * @param isrequires  是否必填
     * @param multiple    是否多选
     * @param limit       数量限制
     * @return 字段视图模型
     */
    private FieldDescriptModel addOneFieldModel(String fieldlabel, String fieldname, int controltype, int isrequires,int multiple,int limit) {
        FieldDescriptModel fieldDescriptModel = new FieldDescriptModel();//字段视图模型
        fieldDescriptModel.setFieldlabel(fieldlabel);
        fieldDescriptModel.setFieldname(fieldname);
        fieldDescriptModel.setControltype(controltype);
        fieldDescriptModel.setXwstatus(1); //xwstatus = 1,添加操作
        ViewConfigModel viewConfigModel=new ViewConfigModel(); //控件视图配置模型
        ViewRuleModel viewRuleModel =new ViewRuleModel(); //视图规则模型
        ValidRuleModel validRuleModel = new ValidRuleModel(); //校验规则模型
        viewRuleModel.setIsvisible(1);//1不隐藏
        validRuleModel.setIsrequired(isrequires); //是否必填
        viewConfigModel.setMultiple(multiple);
        viewConfigModel.setLimit(limit);
        // No data source is given; the single-select fields get options only from the picker
        // callbacks.
        viewConfigModel.setDatasource("");
        fieldDescriptModel.setViewconfig(viewConfigModel);
        fieldDescriptModel.setValidrules(validRuleModel);
        fieldDescriptModel.setViewrules(viewRuleModel);
        return  fieldDescriptModel;
    }

    /**
     * Appends to fieldDescripts without clearing it, so a second call would duplicate every field.
     */
    public void addFieldModel() {
        // multiple:0 单选;limit:0
        fieldDescripts.add(addOneFieldModel("实体", "entity", 3,1,0, 0)); //实体
        // Record field: control type 3 like the entity field, required, single choice, no limit.
        fieldDescripts.add(addOneFieldModel(getString(R.string.clockin_history), "rec", 3, 1,0,0)); //历史记录
        // Remark field: control type 5, read as a text area in refreshFieldLayout, and not
        // required.
        fieldDescripts.add(addOneFieldModel(getString(R.string.clockin_remark), "remark", 5, 0,0,0)); //备注
    }
}
