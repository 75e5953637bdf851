/*
 * Shows one sales stage step. It fetches the step's details in the background, then fills three
 * areas: a list of key-event rows, a form of stage info fields, and a form for one related entity
 * whose field models a second background task loads. The host must call setActivity, setTypeid,
 * setRecid and setStage before the view is created, because onViewCreated calls loadData at once
 * and results go to the activity's views and toasts. Forms open in add or edit mode depending on
 * whether the response carries a stored dynamic value row. That choice is kept in operatorType and
 * read both by the field queries and by getMode. The built containers and key-event rows are
 * exposed through getters.
 */
package net.quarora.crm.ui.customize;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.salestage.SalesStageStepInfoEntity;
import net.quarora.crm.data.model.SalesStageData;
import net.quarora.crm.data.model.SalesStageStepData;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.service.SalesStageService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机会阶段fragment
 */
public class SalesStageFragment extends Fragment {

    /**
     * Must be called before the view is created; getContext returns this activity, which is used
     * for toasts and for building form views.
     */
    public void setActivity(BasicSherlockActivity activity) {
        this.activity = activity;
    }

    protected BasicSherlockActivity activity;


    /**
     * Returns the activity passed to setActivity instead of the framework's host, so it is null
     * until that setter has run.
     */
    @Override
    public BasicSherlockActivity getContext() {
        return activity;
    }

    private LinearLayout keyEvent;

    private LinearLayout eventView;
    private LinearLayout stageInfo;
    private FormFieldContainer infoView;
    private FormFieldContainer relEntitySet;
    private LinearLayout relateView;
    /**
     * Key-event rows currently shown in eventView, in the same order as the response's event set.
     */
    private List<SalesStageKeyEvent> eventSet = new ArrayList<>();
    /**
     * Written by the related-entity background task and read in that task's onPostExecute.
     */
    private List<FieldDescriptModel> relaSetModels;
    /**
     * Kept so loadData can tell whether a fetch is still running.
     */
    private SimpleTask infoTask;
    private String typeid, recid;
    private SalesStageStepData stage;
    /**
     * Type id of the first related entity in the last response; empty until such a response
     * arrives.
     */
    private String relaEntityTypeId = "";
    private String entityid;
    public void setEntityId(String entityid){
        this.entityid=entityid;
    }
    public String getEntityid(){
        return entityid;
    }
    public String getRelaEntityTypeId() {
        return relaEntityTypeId;
    }

    private void setRelaEntityTypeId(String relaEntityTypeId) {
        this.relaEntityTypeId = relaEntityTypeId;
    }

    /**
     * Type id of the last item in the latest info set, because refreshView overwrites it for each
     * item.
     */
    private String infoTypeId = "";

    public String getInfoTypeId() {
        return infoTypeId;
    }

    public void setInfoTypeId(String infoTypeId) {
        this.infoTypeId = infoTypeId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sales_stage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keyEvent = (LinearLayout) view.findViewById(R.id.key_event);
        eventView = (LinearLayout) view.findViewById(R.id.key_events);
        stageInfo = (LinearLayout) view.findViewById(R.id.stage_info);
        infoView = (FormFieldContainer) view.findViewById(R.id.stage_infos);
        relEntitySet = (FormFieldContainer) view.findViewById(R.id.stage_relate_entity);
        relateView = (LinearLayout) view.findViewById(R.id.stage_relate);

        // Relies on setStage having been called, since the background query reads the stage id.
        loadData(getStage());
    }


    public void loadData(final SalesStageStepData stage) {
        // Only the RUNNING status blocks, so a second request made during a fetch is dropped
        // rather than queued.
        if (infoTask != null && infoTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        infoTask = new SimpleTask() {

            @Override
            protected Object doInBackground(String... params) {
                // Runs off the UI thread; the returned string is handed to onPostExecute.
                return SalesStageService.queryStepInfo(getTypeid(), getRecid(), stage.getSalesstageid());

            }

            @Override
            protected void onPostExecute(Object result) {
                String response = (String) result;
                // An empty or null response ends here without any message to the user.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                SalesStageStepInfoEntity infoEntity = new SalesStageStepInfoEntity();
                infoEntity.handleResponse(response, new BaseResponseEntity.OnResponseListener<SalesStageStepInfoEntity>() {

                    @Override
                    public void onError(int errorcode, String errormsg) {
                        getContext().onToastErrorMsg(errormsg);

                    }

                    @Override
                    public void onSuccess(String res, SalesStageStepInfoEntity response) {
                        String jsonStr = "";
                        if (TextUtils.isEmpty(res)) {
                            return;
                        }
                        // Only the data object of the raw response is passed on; if it is missing
                        // or the text is not JSON, jsonStr stays empty and nothing is refreshed.
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            jsonStr = jsonObject.getJSONObject("data").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(jsonStr)) {
                            return;
                        }
                        refreshView(jsonStr);
                    }

                    @Override
                    public void onTimeout() {
                        getContext().onToastErrorMsg(getString(R.string.alert_requesttimeout));

                    }
                });

            }
        };
        infoTask.startTask();

    }
    private String entitydetailjson = "";
    public void setEntityDetailJson(String entitydetailjson){
        this.entitydetailjson = entitydetailjson;
    }
    public String getEntitydetailjson(){
        return entitydetailjson;
    }
    /**
     * Value 0 selects add mode and 1 selects edit mode in getMode; refreshView sets it from
     * whether a stored value row exists.
     */
    private int operatorType = 0;


    public int getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }

    private DynamicEntityBean bean = null;

    /**
     * The same JSON is parsed twice: org.json reads the first dynamicvalcursor row into bean, and
     * Gson maps the event, info and related entity sets. bean is cleared first, so an empty or
     * missing cursor leaves it null.
     */
    private void refreshView(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        bean = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("dynamicvalcursor");
            if (jsonArray.length()>0){
                JSONObject curObj = jsonArray.getJSONObject(0);
                if (curObj!=null){
                    bean = new DynamicEntityBean(curObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        // A null result from Gson ends the refresh before any view is touched.
        SalesStageData stageData = gson.fromJson(jsonStr, SalesStageData.class);
        if (stageData == null) {
            return;
        }

        // 1: edit existing values, 0: add new
        if (bean!=null){
            setOperatorType(1);
        }else{
            setOperatorType(0);
        }
        // The mode has to be set before this point, because the field queries below pass
        // getOperatorType().
        List<SalesStageData.StageEvent> eventSet = stageData.getEventset();
        // Old rows are replaced only when the new event set is non-empty; an empty set leaves the
        // previous rows and eventSet as they were.
        if (eventSet.size() >= 1) {
            eventView.removeAllViews();
            this.eventSet.clear();
            for (int i = 0; i < eventSet.size(); i++) {
                SalesStageData.StageEvent aEvent = eventSet.get(i);
                SalesStageKeyEvent keyEvent = new SalesStageKeyEvent(getContext(), aEvent);
                eventView.addView(keyEvent);
                this.eventSet.add(keyEvent);
            }
        }
        List<SalesStageData.StageInfo> infoSet = stageData.getOppinfoset();
        if (infoSet.size() >= 1) {

            infoView.removeAllViews();
            final List<FieldDescriptModel> modellist = new ArrayList<>();
            Map<String, Object> fieldValue = new HashMap<>();
            modellist.clear();
            fieldValue.clear();
            // An item adds its field models and value only when a model exists for its field id
            // and type; for example, three items where one field is unknown give two form fields.
            for (int i = 0; i < infoSet.size(); i++) {
                SalesStageData.StageInfo infoSetItem = infoSet.get(i);
                String fieldid = infoSetItem.getFieldid();
                String typeid = infoSetItem.getTypeid();
                String fieldname = infoSetItem.getFieldname();
                Object value = infoSetItem.getFieldvalue();
                // Overwritten on every pass, so getInfoTypeId returns the last item's type id.
                setInfoTypeId(typeid);
                List<FieldDescriptModel> infoModel =
                        EntityFieldDALEx.get().queryEntityFieldModelByFieldId(fieldid, typeid, getOperatorType());
                if(infoModel.size()!=0) {
                    modellist.addAll(infoModel);
                    // Values are keyed by field name, so for two items with the same name only the
                    // later value is kept.
                    fieldValue.put(fieldname, value);
                }
            }
            // All info fields are made editable and required, whatever their stored rules say.
            for (FieldDescriptModel aModel : modellist) {
                aModel.getViewrules().setIsreadonly(0);
                aModel.getValidrules().setIsrequired(1);
            }
            if (modellist != null && modellist.size() > 0) {
                infoView.addLabel(getContext(), modellist, getMode(getOperatorType()));
                // Values are applied after addLabel because getField only finds fields the
                // container has already built; names with no built field are skipped.
                for (String fieldName : fieldValue.keySet()) {
                    IFormField preField = infoView.getField(fieldName);
                    if (preField != null) {
                        preField.setValue(fieldValue.get(fieldName));
                    }
                }
            }
        }
        List<SalesStageData.StageDynamicEntity> relSetEntity = stageData.getDynamicentityset();
        if (relSetEntity.size() >= 1) {
            relEntitySet.removeAllViews();
            // Only the first related entity is shown; later entries are ignored.
            SalesStageData.StageDynamicEntity dynamicEntity = relSetEntity.get(0);
            final String entityId = dynamicEntity.getRelentityid();
            final String typeId = dynamicEntity.getTypeid();
            setRelaEntityTypeId(typeId);
            SimpleTask relEntityTask = new SimpleTask() {
                @Override
                protected Object doInBackground(String... params) {
                    // Field models are loaded off the UI thread into relaSetModels, which
                    // onPostExecute reads on the UI thread.
                    relaSetModels = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, typeId, getOperatorType());
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (relaSetModels != null) {
                        for(FieldDescriptModel aModel : relaSetModels) {
                            // Related fields are made editable but, unlike the info fields, keep
                            // their stored required flag.
                            aModel.getViewrules().setIsreadonly(0);
                        }
                        // The container is told which entity it shows and which record it belongs
                        // to before addLabel builds the fields.
                        relEntitySet.setCurrentEntityInfo(entityId,"", typeId);
                        relEntitySet.setRelEntityInfo(getEntityid(),getRecid(),getTypeid(),getEntitydetailjson());
                        relEntitySet.addLabel(getContext(), relaSetModels, getMode(getOperatorType()));
                        // Stored values come from the first dynamic value row parsed at the top of
                        // refreshView; in add mode bean is null, so nothing is filled.
                        if (bean != null){
                            relEntitySet.setFieldValue(bean.getBeanMap());
                        }
                    }
                }
            };
            relEntityTask.startTask();

        }
    }

    /**
     * Maps the operator type to a form mode: 0 gives ADD, 1 gives EDIT, 2 gives INFO, and any
     * other value, for example 5, falls back to ADD.
     */
    private FormFieldLabelContainer.Mode getMode(int operatorType) {
        FormFieldLabelContainer.Mode mode;
        switch (operatorType){
            case 0:
                mode = FormFieldLabelContainer.Mode.ADD;
                break;
            case 1:
                mode = FormFieldLabelContainer.Mode.EDIT;
                break;
            case 2:
                mode = FormFieldLabelContainer.Mode.INFO;
                break;
            default:
                mode = FormFieldLabelContainer.Mode.ADD;
                break;
        }
        return mode;
    }

    /**
     * getters and setters
     */
    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getRecid() {
        return recid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    public SalesStageStepData getStage() {
        return stage;
    }

    public void setStage(SalesStageStepData stage) {
        this.stage = stage;
    }

    public List<SalesStageKeyEvent> getEventSet() {
        return eventSet;
    }

    public FormFieldContainer getInfoView() {
        return infoView;
    }

    public FormFieldContainer getRelEntitySet() {
        return relEntitySet;
    }
}
