/*
 * Screen for adding several records of one customizable entity in a single submission. onCreate
 * reads the entity id and name from the launching intent, loads the entity and its types, and
 * wires the header row so each tap appends a new group of form fields to the container. The
 * navigation's submit button then validates the form and posts all groups together. Submission
 * runs in a background task: the pictures in each group are uploaded first, each group becomes a
 * CustomizeItem, and on success the result is set, observers are notified and the screen closes
 * once the success dialog is dismissed.
 */
package net.quarora.crm.ui.customize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.model.customize.CustomizeItem;
import net.quarora.crm.data.service.CustomizeService;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldGroup;
import net.quarora.crm.widget.expandfield.FormFieldGroupContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CustomizeAddListActivity extends BasicSherlockActivity {

    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_ENTITYNAME="entityname";

    /**
     * Launches this screen; onCreate reads both extras back, using the id to load the entity and
     * the name to build the titles.
     */
    public static void startCustomizeAddListActivity(Context context,String entityId,String entityname){
        Intent intent=new Intent(context,CustomizeAddListActivity.class);
        intent.putExtra(TAG_ENTITY_ID,entityId);
        intent.putExtra(TAG_ENTITYNAME,entityname);
        context.startActivity(intent);
    }

    @BindView(R.id.layout_add)
    RelativeLayout layout_add;
    @BindView(R.id.add_head)
    TextView tv_add;
    @BindView(R.id.layout_content)
    FormFieldGroupContainer formFieldContainer;
    protected String entityId;
    protected String entityname;
    EntityDALEx entity;
    /**
     * Categories of the entity. The list starts empty and stays empty if the entity is not found.
     */
    private List<EntityTypeDALEx> types=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_customize_formaddlist);
        ButterKnife.bind(this);
        entityId=getIntent().getStringExtra(TAG_ENTITY_ID);
        entityname=getIntent().getStringExtra(TAG_ENTITYNAME);
        getDefaultNavigation().setTitle(String.format(getString(R.string.common_addtitle), entityname))
                .setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submitting with no groups added is refused with a toast, and validation
                        // never runs.
                        if(formFieldContainer.getCurrentGroup().size()==0){
                            Toast.makeText(CustomizeAddListActivity.this,"请至少新增一个",Toast.LENGTH_LONG).show();
                            return;
                        }
                        submit();
                    }
                });
        entity=(EntityDALEx) EntityDALEx.get().findById(entityId);
        // When no entity exists for the id, only the title and submit button are wired; the add
        // row gets no click listener and does nothing.
        if(entity==null){
            return;
        }
        types= EntityTypeDALEx.get().queryEntityTypeById(entity.getEntityid());
        tv_add.setText( String.format(getString(R.string.common_addtitle), entityname));
        layout_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model type 2: the entity itself is used as the type
                if(entity.getModeltype()==EntityDALEx.ModelType_Simple){
                    formFieldContainer.addMoreFieldGroup(entityId,entityId, FormFieldLabelContainer.Mode.ADD);
                }else {
                    // With exactly one type, the group is added directly with that category.
                    // Otherwise the user picks a name, and the picker position maps back to the
                    // types list because the names were added in the same order.
                    if(types.size()==1){
                        formFieldContainer.addMoreFieldGroup(entityId,types.get(0).getCategoryid(), FormFieldLabelContainer.Mode.ADD);
                    }else {
                        List<String> list=new ArrayList<>();
                        for (EntityTypeDALEx entitytype:types) {
                            list.add(entitytype.getCategoryname());
                        }
                        PickerView.builder().setTitle(getString(R.string.alert_selecttype)).setPickerType(2)
                                .setContext(CustomizeAddListActivity.this).setSingleContents(list).build().showPickView(new PickerView.singleContent() {
                            @Override
                            public void data(String content, int pos) {
                                // pos indexes types, so picking the second name adds a group for
                                // the category of types.get(1).
                                formFieldContainer.addMoreFieldGroup(entityId, types.get(pos).getCategoryid(), FormFieldLabelContainer.Mode.ADD);
                            }
                        });
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all field groups from the container when the activity is destroyed.
        formFieldContainer.clearAllView();
    }

    @Override
    protected List<String> validate() {
        // The container reports its result as a single string. A null or empty string adds
        // nothing, so an empty list means the form passed.
        List<String> errorMsgs=new ArrayList<String>();
        String errorMsg = formFieldContainer.validate();
        if (!TextUtils.isEmpty(errorMsg))errorMsgs.add(errorMsg);
        return errorMsgs;

    }

    @Override
    protected boolean submit() {
        // The background task starts only when the base class's submit check returns true. The
        // method returns true as soon as the task has started, not when the server answers.
        if(super.submit()){
            new SimpleDialogTask(this){
                @Override
                public Object onAsync() {
                    List<CustomizeItem> items=new ArrayList<>();
                    // Groups are processed in container order. Any failed picture upload aborts
                    // the whole submission and returns the error text instead of a result code, so
                    // nothing is sent to the service.
                    for (FormFieldGroup group:formFieldContainer.getCurrentGroup()) {
                        Map<String,IFormFieldUpload> imguploads=group.getAllPicField();
                        if(imguploads.size()!=0){
                            for(String key:imguploads.keySet()){
                                IFormFieldUpload upload=imguploads.get(key);
                                if(!upload.upLoad()){
                                    return CustomizeAddListActivity.this.getString(R.string.alert_uploadpicturefailed);
                                }
                            }
                        }
                        CustomizeItem item=new CustomizeItem();
                        item.setTypeId(group.getTypeid());
                        item.setFieldData(group.getAllFieldValue());
                        // Each item gets an empty ordered map as extra data; only the type id and
                        // the field values come from the group.
                        item.setExtraData(new LinkedHashMap<String, String>());
                        items.add(item);
                    }

                    // The service's result string goes to onResult, which compares it with the
                    // success tag.
                    return CustomizeService.customizeAddList(items);
                }

                @Override
                public void onResult(Object stateCode) {
                    String result=(String)stateCode;
                    if(BaseResponseEntity.TAG_SUCCESS.equals(result)){
                        Intent intent = new Intent();
                        // RESULT_OK tells the caller that records were added, and the three
                        // observer notifications let the list, dynamic and detail screens refresh.
                        CustomizeAddListActivity.this.setResult(Activity.RESULT_OK, intent);
                        CustomizeObserver.notifyCustomizeList(CustomizeAddListActivity.this);
                        CustomizeObserver.notifyDynamicList(CustomizeAddListActivity.this);
                        CustomizeObserver.notifyInfo(CustomizeAddListActivity.this);
                        // Finishing waits until the success dialog is dismissed, so the user sees
                        // the confirmation first.
                        this.setDismissCallback(new OnDismissCallbackListener(CustomizeAddListActivity.this.getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                CustomizeAddListActivity.this.finish();
                            }
                        });
                    }else{
                        // Both server errors and the upload-failure text reach the user here.
                        CustomizeAddListActivity.this.onToastErrorMsg(result);
                    }
                }
            }.startTask(getString(R.string.alert_submitandwait));

        }else {
            return false;
        }
        return true;
    }
}
