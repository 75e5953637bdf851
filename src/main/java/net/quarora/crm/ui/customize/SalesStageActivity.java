/*
 * Shows a record's sales stages as tabs over a pager, one prebuilt fragment per stage, and lets
 * the user save the stage form, push forward, roll back, mark the deal won or lost, or restart it.
 * onCreate reads the record ids and stage list from the intent, builds the tabs and starts a
 * background query for linked workflow state, which the broadcast receiver can trigger again. Two
 * positions drive the screen: selected is the tab of the record's actual stage (selectedid) and
 * selectedIndex is the tab being viewed. refreshBtnView compares them to set the button label and
 * tabFlag, and doBtnClick dispatches on that label. Every write runs in a SimpleDialogTask and, on
 * success, notifies observers and redraws the tabs through refreshView.
 */
package net.quarora.crm.ui.customize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.salestage.SalesStageStepInfoEntity;
import net.quarora.crm.data.model.SalesStageData;
import net.quarora.crm.data.model.SalesStageStepData;
import net.quarora.crm.data.service.SalesStageService;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowCustomizeInfoActivityNew;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

public class SalesStageActivity extends BasicSherlockActivity {

    /**
     * Intent extra keys read in onCreate; TAG_STAHETABS carries a SerializableParams wrapping the
     * list of stage step data shown as tabs.
     */
    public static final String TAG_RECID = "recid";
    public static final String TAG_TYPEID = "rectypeid";
    public static final String TAG_ENTITYID = "entityid";
    public static final String TAG_ENTITYDETAILDATA = "entitydetaildata";
    public static final String TAG_STAHETABS = "stagetabs";
    public static final String TAG_SECECTEDID = "selectedid";

    @BindView(R.id.tab_stage)
    TabLayout tabStage;
    @BindView(R.id.pager_content)
    ViewPager contentPager;
    @BindView(R.id.tv_btn_stage)
    TextView tvBtnStage;
    @BindView(R.id.btn_stage)
    LinearLayout btnStage;
    private String recid = "";
    private String rectypeid = "";
    private String entityid = "";
    /**
     * Id of the stage the record is actually in. It becomes currentid after a successful push,
     * win/lose save or rollback, and becomes the returned id after a restart.
     */
    private String selectedid = "";
    /**
     * Id of the stage whose tab is being viewed; starts equal to selectedid in initView and
     * follows every page change.
     */
    private String currentid = "";
    /**
     * Name of the viewed stage, shown in the push and rollback confirm titles; set only on page
     * change.
     */
    private String currentStageName = "";
    /**
     * flowid through auditstatus are filled by getCurrentStageInfo from the first dynamic entity
     * of the step-info response and keep these defaults until that answer arrives. An auditstatus
     * of 0 or 3 blocks save, push and rollback.
     */
    private String flowid = "";
    private String relentityid = "";
    private String reltypeid = "";
    private String relrecid = "";
    private int relaudit = 0;
    private int auditstatus = -1;
    /**
     * Position of the viewed tab, set only in onPageSelected; picks the fragment whose forms are
     * sent and bounds getPushIds.
     */
    private int selectedIndex = 0;
    /**
     * Written only by refreshBtnView and captured as the flag argument of the save request in
     * winOrLostPushStage and saveStage.
     */
    private int tabFlag = 0; //0 === 推进或者回退,1==="赢单",2===跨阶段推进,3===输单

    /**
     * tabs and stages run in the same order, so index i means the same stage in both; the adapter
     * holds this same list object.
     */
    private List<SalesStageTabs> tabs = new ArrayList<>();
    private List<SalesStageStepData> stages = new ArrayList<>();
    private SalesStageAdapter adapter;

    /**
     * Tab position of selectedid, recomputed in initView and refreshView and used as the reference
     * point in refreshBtnView.
     */
    private int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recid = getIntent().getStringExtra(TAG_RECID);
        rectypeid = getIntent().getStringExtra(TAG_TYPEID);
        entityid = getIntent().getStringExtra(TAG_ENTITYID);
        selectedid = getIntent().getStringExtra(TAG_SECECTEDID);
        entitydetailjson = getIntent().getStringExtra(TAG_ENTITYDETAILDATA);
        SerializableParams sp = (SerializableParams) getIntent().getSerializableExtra(TAG_STAHETABS);
        // The raw Collection cast adds the wrapped items as they are; everything below reads them
        // as SalesStageStepData.
        if (sp != null) stages.addAll((Collection) sp.get());

        // Without a record id or any stage there is nothing to show, so none of the layout, query
        // or receiver setup below runs.
        if (TextUtils.isEmpty(recid) || stages.size() == 0) return;
        setContentView(R.layout.activity_customize_sales_stage);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getString(R.string.crm_salesstage));

        // parseStageData must fill tabs before initView hands them to the adapter.
        // getCurrentStageInfo is asynchronous, so the workflow fields may still hold defaults
        // while initView sets up the button.
        parseStageData();
        getCurrentStageInfo();
        initView();

        // Lets other screens ask for a refetch of the workflow state by broadcasting
        // REFRESH_STAGE_INFO; unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_STAGE_INFO);
        this.registerReceiver(receiver, filter);

        btnStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBtnClick();
            }
        });
    }

    /**
     * Last step-info query, kept so a second request is skipped while one runs and so onDestroy
     * can cancel it.
     */
    private SimpleTask task;

    /**
     * Asks the server for step info of this record at selectedid and copies the first dynamic
     * entity's workflow id, approval flag, related entity, record and type ids and audit status
     * into fields used by the push paths.
     */
    private void getCurrentStageInfo() {
        // A query already running will update the same fields, so a new one is not started.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            return;
        }
        task = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                return SalesStageService.queryStepInfo(rectypeid, recid, selectedid);
            }

            @Override
            protected void onPostExecute(Object o) {
                String resultJson = (String) o;
                // An empty answer leaves every workflow field unchanged.
                if(TextUtils.isEmpty(resultJson)) return;

                SalesStageStepInfoEntity entity = new SalesStageStepInfoEntity();
                entity.handleResponse(resultJson, new BaseResponseEntity.OnResponseListener<SalesStageStepInfoEntity>() {
                    @Override
                    public void onError(int errorcode, String message) {
                        onToastErrorMsg(message);
                    }

                    @Override
                    public void onSuccess(String responsestr, SalesStageStepInfoEntity data) {
                        if(TextUtils.isEmpty(responsestr)) return;

                        // The raw response is parsed again and only its "data" object is used. If
                        // that key is missing, the JSONException leaves json_data empty and the
                        // method returns.
                        JSONObject json_response = null;
                        String json_data = "";
                        try {
                            json_response = new JSONObject(responsestr);
                            json_data = json_response.getJSONObject("data").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(json_data)) return;

                        Gson gson = new Gson();
                        SalesStageData saleData = gson.fromJson(json_data, SalesStageData.class);
                        List<SalesStageData.StageDynamicEntity> list = saleData.getDynamicentityset();
                        // An empty set keeps the earlier values; only the first entity is ever
                        // read.
                        if (list.size() < 1) return;

                        SalesStageData.StageDynamicEntity entity = list.get(0);
                        flowid = entity.getFlowid();
                        relaudit = entity.getRelaudit();
                        relentityid = entity.getRelentityid();
                        relrecid = entity.getRecid();
                        reltypeid = entity.getTypeid();
                        auditstatus = entity.getAuditstatus();
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_requesttimeout));
                    }
                });
            }
        };
        task.startTask();
    }

    /**
     * Builds one fragment per stage in list order, so tab i, fragment i and stage i always match.
     * Every fragment gets the same record id, type id, entity id and entity detail JSON, plus its
     * own stage.
     */
    private void parseStageData() {
        tabs.clear();
        for (SalesStageStepData _stage : stages) {
            SalesStageFragment fragment = new SalesStageFragment();
            fragment.setActivity(this);
            fragment.setRecid(recid);
            fragment.setTypeid(rectypeid);
            fragment.setStage(_stage);
            fragment.setEntityId(entityid);
            fragment.setEntityDetailJson(entitydetailjson);

            tabs.add(new SalesStageTabs(fragment, _stage));
        }
    }

    /**
     * Refetches the workflow state whenever a REFRESH_STAGE_INFO broadcast arrives; other actions
     * are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BroadcastConstants.REFRESH_STAGE_INFO) ){
                getCurrentStageInfo();
            }
        }
    };

    /**
     * Attaches the adapter, replaces each tab with a custom view naming its stage, marks the tab
     * matching selectedid and selects it. Example: stages A, B, C with selectedid B gives seleted
     * 1, selected 1, currentid B, and the button shows the save label.
     */
    private void initView() {
        adapter = new SalesStageAdapter(getSupportFragmentManager(), tabs);
        contentPager.setAdapter(adapter);
        // setupWithViewPager builds tabs from the adapter, so the custom views must be set after
        // this call.
        tabStage.setupWithViewPager(contentPager);
        contentPager.addOnPageChangeListener(pageChangeListener);
        int seleted = 0;
        for (int i = 0; i < tabs.size(); i++) {
            SalesStageStepTabView tabView = new SalesStageStepTabView(this);
            SalesStageStepData stepData = tabs.get(i).stepData;
            tabView.setName(stepData.getStagename());
            tabView.setIcon(false);
            if (selectedid.equals(stepData.getSalesstageid())) {
                tabView.setIcon(true);
                seleted = i;
            }
            tabStage.getTabAt(i).setCustomView(tabView);
        }

        // Viewed and actual stage start out the same, so the first button state is save.
        selected = seleted;
        currentid = selectedid;

        tabStage.getTabAt(seleted).select();
        refreshBtnView(seleted, selected, tabs);
    }

    /**
     * Redraws tabs after a write. The icon follows currentid, the viewed tab, while selected is
     * recomputed from selectedid. The viewed fragment then reloads its stage data and the button
     * is recomputed. Callers other than saveStage set selectedid to currentid first, so current
     * and seleted usually end up equal.
     */
    private void refreshView() {
        // Setting up again rebuilds the tabs and drops their custom views, which is why the loop
        // creates every view anew.
        tabStage.setupWithViewPager(contentPager);
        int seleted = 0;
        int current = 0;
        for (int i = 0; i < tabs.size(); i++) {
            SalesStageStepTabView tabView = new SalesStageStepTabView(this);
            SalesStageStepData stepData = tabs.get(i).stepData;
            tabView.setName(stepData.getStagename());
            tabView.setIcon(false);
            if (currentid.equals(stepData.getSalesstageid())) {
                tabView.setIcon(true);
                current = i;
            }
            if (selectedid.equals(stepData.getSalesstageid())) {
                seleted = i;
            }
            tabStage.getTabAt(i).setCustomView(tabView);
        }
        selected = seleted;
        tabStage.getTabAt(current).select();

        // getItem returns the instance stored in tabs, so loadData acts on the same fragment the
        // pager shows for this position.
        SalesStageFragment fragment = (SalesStageFragment) adapter.getItem(current);
        fragment.loadData(fragment.getStage());
        refreshBtnView(current, seleted, tabs);
    }

    /**
     * Removes the page listener, unregisters the receiver once (nulled afterwards) and cancels a
     * running step-info query.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageChangeListener != null) contentPager.removeOnPageChangeListener(pageChangeListener);
        if(receiver != null ){
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
    }

    /**
     * On each page change it stores the viewed index, stage id and name, then recomputes the
     * button against the record's stage. Scroll callbacks do nothing.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            SalesStageStepData stepData = tabs.get(selectedIndex).stepData;
            currentid = stepData.getSalesstageid();
            currentStageName = stepData.getStagename();
            refreshBtnView(selectedIndex, selected, tabs);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Sets the label and tabFlag from the viewed tab current against the record's tab seleted:
     * behind gives the rollback label; equal gives save; next gives push with flag 0; further
     * ahead gives push with flag 2, which doBtnClick refuses. Example: seleted 1 and current 3
     * gives the push label with tabFlag 2.
     */
    private void refreshBtnView(int current, int seleted, List<SalesStageTabs> tabs) {
        if (tabs.size() < 1) return;

        SalesStageStepData stepData = tabs.get(current).stepData;
            if(current < seleted) {
                tvBtnStage.setText("回退到此阶段");
                tabFlag = 0;
            } else if(current == seleted) {
                tvBtnStage.setText(getString(R.string.common_save));
                tabFlag = 0;
            } else if(current == seleted + 1) {
                tvBtnStage.setText(getString(R.string.salesstage_pushtostage));
                tabFlag = 0;
            } else if(current > seleted + 1) {
                tvBtnStage.setText(getString(R.string.salesstage_pushtostage));
                tabFlag = 2;
            }
        // Overrides by stage name. The win stage, only when it is the next tab, gets the push
        // label with flag 1. The stage named "输单" gets flag 3 at any position, with the
        // lose-confirm label, or the restart label when it is already the record's stage.
        if (stepData.getStagename().equals(getString(R.string.alert_winbusinesssecond)) && current == seleted + 1) {
            tvBtnStage.setText(getString(R.string.salesstage_pushtostage));
            tabFlag = 1;
        } else if (stepData.getStagename().equals("输单")) {
            tvBtnStage.setText(getString(R.string.salesstage_losebusinessconfirm));
            if(current == seleted) {
                tvBtnStage.setText("重新启动");
            }
            tabFlag = 3;
        }
    }

    /**
     * Dispatches on the visible label text, not on tabFlag, so the strings set in refreshBtnView
     * and compared here must stay identical. While the record sits in the win stage, every action
     * is refused.
     */
    private void doBtnClick() {

        if (isWin()) {
            Toast.makeText(this, getString(R.string.alert_winbusiness), Toast.LENGTH_SHORT).show();
            return;
        }

        String text = (String) tvBtnStage.getText();
        if (text.equals(getString(R.string.common_save))) {
            saveStage();
        } else if (text.equals(getString(R.string.salesstage_pushtostage))) {
            // The push label covers flags 0, 1 and 2; flag 2 (more than one stage ahead) only
            // shows a refusal toast.
            if (tabFlag == 1) winOrLostPushStage();
            else if (tabFlag == 0) pushStage();
            else
                Toast.makeText(this, getString(R.string.alert_cannotpushcrossstage), Toast.LENGTH_LONG).show();
        } else if (text.equals("回退到此阶段")) {
            rollbackStage();
        } else if (text.equals(getString(R.string.salesstage_losebusinessconfirm))) {
            winOrLostPushStage();
        } else if (text.equals("重新启动")) {
            restartStage();
        }
    }

    /**
     * Finds the first tab whose name equals the win-stage string and reports whether the record's
     * stage is that tab; false if no tab has that name.
     */
    private boolean isWin() {
        for (int i = 0; i < tabs.size(); i++) {
            SalesStageStepData stepData = tabs.get(i).stepData;
            if (stepData.getStagename().equals(getString(R.string.alert_winbusinesssecond))) {
                return stepData.getSalesstageid().equals(selectedid);
            }
        }
        return false;
    }

    /**
     * Same lookup as isWin, but against the viewed tab's id.
     */
    private boolean isCurrentWin() {
        for (int i = 0; i < tabs.size(); i++) {
            SalesStageStepData stepData = tabs.get(i).stepData;
            if (stepData.getStagename().equals(getString(R.string.alert_winbusinesssecond))) {
                return stepData.getSalesstageid().equals(currentid);
            }
        }
        return false;
    }

    /**
     * Finds the first tab named "输单" and reports whether the record is currently in it.
     */
    private boolean isLose() {
        for (int i = 0; i < tabs.size(); i++) {
            SalesStageStepData stepData = tabs.get(i).stepData;
            if (stepData.getStagename().equals("输单")) {
                return stepData.getSalesstageid().equals(selectedid);
            }
        }
        return false;
    }

    /**
     * Handles the win push and the lose confirm. It refuses when the record is already lost or
     * when approval is pending. When the viewed tab is the win stage and linked approval is on
     * (relaudit 1 with a flowid), it validates and opens the workflow screen instead of saving.
     * Otherwise it validates the viewed fragment, uploads pictures and saves with the current
     * tabFlag.
     */
    private void winOrLostPushStage() {

        if(isLose()) {
            Toast.makeText(SalesStageActivity.this, getString(R.string.alert_restartbusinessopportunity), Toast.LENGTH_SHORT).show();
            return;
        }

        if(auditstatus == 0 || auditstatus == 3) {
            Toast.makeText(SalesStageActivity.this, "阶段推进流程正在审批中，不能推进!", Toast.LENGTH_SHORT).show();
            return;
        }

        if(isCurrentWin() && 1 == relaudit && !TextUtils.isEmpty(flowid)) {
            if(pushSubmit()) {
                // The workflow is looked up locally by flowid; without it the workflow screen
                // cannot be opened.
                EntityWorkflowDALEx entityWorkflowDALEx = EntityWorkflowDALEx.get().queryByFlowid(flowid);
                if (entityWorkflowDALEx == null) {
                    onToastErrorMsg("流程不存在!");
                    return;
                }
                EntityDALEx entityDALEx = EntityDALEx.get().queryEntityById(relentityid);
                EntityWorkflowCustomizeInfoActivityNew.startActivity(SalesStageActivity.this, relrecid, recid, relentityid, entityid,
                        reltypeid, String.format(getString(R.string.common_detailtitle),entityDALEx.getEntityname()), flowid, entityWorkflowDALEx.getFlowname(), getPushIds());
            }
            return;
        }

        // Everything the background task needs is read from the viewed fragment on the UI thread
        // and captured as finals, including tabFlag and the push ids, so later page changes cannot
        // alter the request.
        SalesStageFragment fragment = (SalesStageFragment) adapter.getItem(selectedIndex);
        final List<SalesStageKeyEvent> eventSet = fragment.getEventSet();
        final String infoTypeId = fragment.getInfoTypeId();
        final FormFieldContainer infoView = fragment.getInfoView();
        final Map<String, IFormFieldUpload> infoPics = infoView.getAllPicField();
        final FormFieldContainer relaInfoView = fragment.getRelEntitySet();
        final String relaTypeId = fragment.getRelaEntityTypeId();
        final Map<String, IFormFieldUpload> relapics = relaInfoView.getAllPicField();
        final int flag = tabFlag;
        final String ids = getPushIds();
        // Validates the viewed tab's fragment with key events required before anything is sent.
        if (winOrLostSubmit()) {
            new SimpleDialogTask(this) {
                @Override
                public Object onAsync() {
                    // The first failed picture upload stops the task before saving, and its
                    // message becomes the result shown to the user.
                    if(infoPics.size() != 0) {
                        for (String key : infoPics.keySet()) {
                            IFormFieldUpload uploadView = infoPics.get(key);
                            if (!uploadView.upLoad())
                                return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                    if(relapics.size() != 0) {
                        for (String key : relapics.keySet()) {
                            IFormFieldUpload uploadView = relapics.get(key);
                            if (!uploadView.upLoad())
                                return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                    Map<String, Object> relaInfo = relaInfoView.getAllFieldValue();
                    Map<String, Object> info = infoView.getAllFieldValue();
                    // One StageEvent per key event, carrying its event set id, target id and
                    // finish flag.
                    List<SalesStageData.StageEvent> events = new ArrayList<>();
                    events.clear();
                    for (int i = 0; i < eventSet.size(); i++) {
                        SalesStageKeyEvent keyEvent = eventSet.get(i);
                        SalesStageData.StageEvent event = new SalesStageData.StageEvent();
                        event.setEventsetid(keyEvent.getEvent().getEventsetid());
                        event.setTargetid(keyEvent.getEvent().getTargetid());
                        event.setIsfinish(keyEvent.getIsFinish());
                        events.add(event);
                    }
                    // Unlike saveStage, this path is reached with tabFlag 1 or 3, and that value
                    // goes out as the flag.
                    return SalesStageService.salesStageSave(recid, rectypeid, ids, infoTypeId, info, events, relaTypeId, relaInfo, flag);
                }

                @Override
                public void onResult(Object object) {
                    String result = (String) object;
                    // On success the viewed stage becomes the record's stage before the redraw.
                    // Workflow state is refetched here only when no related record id is known
                    // yet.
                    if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                        CustomizeObserver.notifyCustomizeList(SalesStageActivity.this);
                        CustomizeObserver.notifyDynamicList(SalesStageActivity.this);
                        CustomizeObserver.notifyInfo(SalesStageActivity.this);
                        selectedid = currentid;
                        refreshView();
                        if(TextUtils.isEmpty(relrecid)) getCurrentStageInfo();
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)));
                    } else if (!TextUtils.isEmpty(result)) {
                        setDismissCallback(result, 1);
                    } else {
                        setDismissCallback("推进失败", 1);
                    }
                }
            }.startTask("正在推进...");
        }
    }

    /**
     * Saves the forms of the record's own stage; the save label appears only when the viewed tab
     * is that stage. It refuses when the deal is lost or approval is pending, validates without
     * the key-event checks, and leaves selectedid unchanged.
     */
    private void saveStage() {
        if(isLose()) {
            Toast.makeText(SalesStageActivity.this, "当前阶段为输单，请先重启！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(auditstatus == 0 || auditstatus == 3) {
            Toast.makeText(SalesStageActivity.this, getString(R.string.alert_cannotbesavewhenapproving), Toast.LENGTH_SHORT).show();
            return;
        }
        // Form data comes from the selectedIndex fragment, while saveSubmit validates the fragment
        // at selected.
        SalesStageFragment fragment = (SalesStageFragment) adapter.getItem(selectedIndex);
        final List<SalesStageKeyEvent> eventSet = fragment.getEventSet();
        final String infoTypeId = fragment.getInfoTypeId();
        final FormFieldContainer infoView = fragment.getInfoView();
        final Map<String, IFormFieldUpload> infoPics = infoView.getAllPicField();
        final FormFieldContainer relaInfoView = fragment.getRelEntitySet();
        final String relaTypeId = fragment.getRelaEntityTypeId();
        final Map<String, IFormFieldUpload> relapics = relaInfoView.getAllPicField();
        final int flag = tabFlag;
        final String ids = getPushIds();
        if (saveSubmit()) {
            new SimpleDialogTask(this) {
                @Override
                public Object onAsync() {
                    if(infoPics.size() != 0) {
                        for (String key : infoPics.keySet()) {
                            IFormFieldUpload uploadView = infoPics.get(key);
                            if (!uploadView.upLoad())
                                return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                    if(relapics.size() != 0) {
                        for (String key : relapics.keySet()) {
                            IFormFieldUpload uploadView = relapics.get(key);
                            if (!uploadView.upLoad())
                                return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                    Map<String, Object> info = infoView.getAllFieldValue();
                    Map<String, Object> relaInfo = relaInfoView.getAllFieldValue();
                    List<SalesStageData.StageEvent> events = new ArrayList<>();
                    events.clear();
                    for (int i = 0; i < eventSet.size(); i++) {
                        SalesStageKeyEvent keyEvent = eventSet.get(i);
                        SalesStageData.StageEvent event = new SalesStageData.StageEvent();
                        event.setEventsetid(keyEvent.getEvent().getEventsetid());
                        event.setTargetid(keyEvent.getEvent().getTargetid());
                        event.setIsfinish(keyEvent.getIsFinish());
                        events.add(event);
                    }
                    return SalesStageService.salesStageSave(recid, rectypeid, ids, infoTypeId, info, events, relaTypeId, relaInfo, flag);
                }

                @Override
                public void onResult(Object object) {
                    String result = (String) object;
                    // Only the customize list is notified here, unlike the push and rollback
                    // paths, which also notify the dynamic list and info.
                    if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                        CustomizeObserver.notifyCustomizeList(SalesStageActivity.this);
                        refreshView();
                        if(TextUtils.isEmpty(relrecid)) getCurrentStageInfo();
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)));
                    } else if (!TextUtils.isEmpty(result)) {
                        setDismissCallback(result, 1);
                    } else {
                        setDismissCallback("保存失败", 1);
                    }
                }
            }.startTask("正在保存信息...");
        }
    }

    /**
     * Comma-joins the ids of every stage from the first tab through the viewed tab. Example:
     * viewing index 2 of A, B, C, D gives the ids of A, B and C.
     */
    private String getPushIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i <= selectedIndex; i++) {
            SalesStageStepData stepData = tabs.get(i).stepData;
            ids.add(stepData.getSalesstageid());
        }
        return TextUtils.join(",", ids);
    }

    /**
     * Comma-joins the ids of every stage between the record's tab and the viewed tab, both ends
     * included, in tab order whichever is ahead. Example: record at 3 and viewing 1 gives the ids
     * of tabs 1, 2 and 3. If selectedid matches no tab, the record's position is taken as 0.
     */
    private String getIds() {
        int total = tabStage.getTabCount();
        if (total < 1) return "";
        int seleted = 0;
        for (int i = 0; i < total; i++) {
            SalesStageStepData stepData = tabs.get(i).stepData;
            if (stepData.getSalesstageid().equals(selectedid)) {
                seleted = i;
                break;
            }
        }
        List<String> ids = new ArrayList<>();

        if (seleted <= selectedIndex) {
            for (int i = seleted; i <= selectedIndex; i++) {
                SalesStageStepData stepData = tabs.get(i).stepData;
                ids.add(stepData.getSalesstageid());
            }
        } else {
            for (int i = selectedIndex; i <= seleted; i++) {
                SalesStageStepData stepData = tabs.get(i).stepData;
                ids.add(stepData.getSalesstageid());
            }
        }
        return TextUtils.join(",", ids);
    }

    /**
     * Asks for confirmation, then checks approval status. If linked approval is configured, it
     * validates and opens the workflow screen with the push ids. Otherwise it calls the push
     * service with those ids.
     */
    private void pushStage() {
        if(isLose()) {
            Toast.makeText(SalesStageActivity.this, getString(R.string.alert_restartbusinessopportunity), Toast.LENGTH_SHORT).show();
            return;
        }
        SweetAlertDialog confirm = new SweetAlertDialog(this, 3);
        confirm.setTitleText(String.format(getString(R.string.alert_pushsalestageto), currentStageName));
        confirm.setConfirmText(getString(R.string.common_confirm));
        confirm.setCancelText(getString(R.string.common_cancel));
        confirm.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        });
        confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                if(auditstatus == 0 || auditstatus == 3) {
                    Toast.makeText(SalesStageActivity.this, "阶段推进流程正在审批中，不能推进!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Computed at confirm time from the tab viewed at that moment.
                final String finTabIds = getPushIds();
                // Here the workflow's existence is checked before validation, whereas the win path
                // validates first.
                if(1 == relaudit && !TextUtils.isEmpty(flowid)) {
                    EntityWorkflowDALEx entityWorkflowDALEx = EntityWorkflowDALEx.get().queryByFlowid(flowid);
                    if (entityWorkflowDALEx == null) {
                        onToastErrorMsg("流程不存在!");
                        return;
                    }
                    // pushSubmit validates the record's current stage with key events required, so
                    // its events must be finished before moving on.
                    if(pushSubmit()) {
                        EntityDALEx entityDALEx = EntityDALEx.get().queryEntityById(relentityid);
                        EntityWorkflowCustomizeInfoActivityNew.startActivity(SalesStageActivity.this, relrecid, recid, relentityid, entityid,
                                reltypeid, String.format(getString(R.string.common_detailtitle),entityDALEx.getEntityname()), flowid, entityWorkflowDALEx.getFlowname(), finTabIds);
                    }
                    return;
                }
                new SimpleDialogTask(SalesStageActivity.this) {
                    @Override
                    public Object onAsync() {
                        return SalesStageService.salesStagePush(recid, rectypeid, finTabIds);
                    }

                    @Override
                    public void onResult(Object object) {
                        String result = (String) object;
                        // An empty result means the push was refused and is shown as cannot push
                        // to this stage.
                        if (TextUtils.isEmpty(result)) {
                            setDismissCallback(new OnDismissCallbackListener("不可以推进到此阶段", 1));
                        } else if (result.equals(BaseResponseEntity.TAG_SUCCESS)) {
                            CustomizeObserver.notifyCustomizeList(SalesStageActivity.this);
                            CustomizeObserver.notifyDynamicList(SalesStageActivity.this);
                            CustomizeObserver.notifyInfo(SalesStageActivity.this);
                            // selectedid is updated before the refetch and redraw, so both use the
                            // new stage.
                            selectedid = currentid;
                            getCurrentStageInfo();
                            refreshView();
                            setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)));
                        } else {
                            setDismissCallback(new OnDismissCallbackListener(result, 1));
                        }
                    }
                }.startTask("正在推进...");
            }
        });
        confirm.show();
    }

    /**
     * Save validates the record's own stage without key-event checks.
     */
    private boolean saveSubmit() {
        return submit(selected, false, "请正确填写表单！");
    }

    /**
     * Win or lose validates the viewed tab and requires its key events.
     */
    private boolean winOrLostSubmit() {
        return submit(selectedIndex, true, "请正确填写表单！");
    }

    /**
     * Push validates the record's own stage, requires its key events and uses its own message for
     * unfinished events and invalid forms.
     */
    private boolean pushSubmit() {
        return submit(selected, true, getString(R.string.alert_pushconditionnotsuitable));
    }

    /**
     * Collects one error for each unfinished key event and each event needing a file that has
     * none, then one each if the info form or the related form fails validation. Form messages are
     * replaced by formToast, and only the first collected error is shown.
     */
    private boolean submit(int index, boolean validateEvent, String formToast) {
        List<String> error = new ArrayList<>();
        SalesStageFragment fragment = (SalesStageFragment) adapter.getItem(index);
        List<SalesStageKeyEvent> eventSet = fragment.getEventSet();
        if (validateEvent) {
            for (SalesStageKeyEvent keyEvent : eventSet) {
                if (keyEvent.getIsFinish() != 1) {
                    error.add(formToast);
                }
            }
            for (SalesStageKeyEvent keyEvent : eventSet) {
                if (keyEvent.getIsNeedFile() == 1 && keyEvent.getIsUploadFile() == 0) {
                    error.add(getString(R.string.alert_pushconditionnotsuitablewithoutfile));
                }
            }
        }
        FormFieldContainer infoView = fragment.getInfoView();
        String errorMsg = infoView.validate();
        if (!TextUtils.isEmpty(errorMsg)) error.add(formToast);

        FormFieldContainer relaInfoView = fragment.getRelEntitySet();
        errorMsg = relaInfoView.validate();
        if (!TextUtils.isEmpty(errorMsg)) error.add(formToast);

        return submit(error);
    }

    /**
     * Shows the first error and returns false; with no errors it still returns false when the
     * network is unavailable. True means the caller may send.
     */
    protected boolean submit(List<String> error) {
        if (error.size() != 0) {
            onToast(error.get(0));
            return false;
        }
        if (!CoreCommonUtil.isNetworkAvailable(this)) {
            onToastErrorMsg(getString(R.string.network_failed));
            return false;
        }
        return true;
    }

    /**
     * Refuses a lost deal, asks for confirmation, checks approval status on confirm, then sends
     * the rollback with the span from getIds and redraws on success.
     */
    private void rollbackStage() {
        if(isLose()) {
            Toast.makeText(SalesStageActivity.this, "当前阶段为输单，请先重启！", Toast.LENGTH_SHORT).show();
            return;
        }

        SweetAlertDialog confirm = new SweetAlertDialog(this, 3);
        confirm.setTitleText(String.format(getString(R.string.alert_returnbacksalestage), currentStageName));
        confirm.setConfirmText(getString(R.string.common_confirm));
        confirm.setCancelText(getString(R.string.common_cancel));

        // Computed when the dialog is built, so the span reflects the tab viewed when the button
        // was pressed.
        final String finTabIds = getIds();
        confirm.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        });
        confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                if(auditstatus == 0 || auditstatus == 3) {
                    Toast.makeText(SalesStageActivity.this, getString(R.string.alert_cannotreturnbackwhencheck), Toast.LENGTH_SHORT).show();
                    return;
                }
                new SimpleDialogTask(SalesStageActivity.this) {
                    @Override
                    public Object onAsync() {
                        return SalesStageService.salesStageRollback(recid, rectypeid, finTabIds);
                    }

                    @Override
                    public void onResult(Object object) {
                        String result = (String) object;
                        if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                            CustomizeObserver.notifyCustomizeList(SalesStageActivity.this);
                            CustomizeObserver.notifyDynamicList(SalesStageActivity.this);
                            CustomizeObserver.notifyInfo(SalesStageActivity.this);
                            selectedid = currentid;
                            getCurrentStageInfo();
                            refreshView();
                            setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)));
                        } else if (!TextUtils.isEmpty(result)) {
                            setDismissCallback(result, 1);
                        } else {
                            setDismissCallback(getString(R.string.alert_returnbackfailed), 1);
                        }
                    }
                }.startTask("正在回退...");
            }
        });
        confirm.show();
    }

    /**
     * Restarts the deal after confirmation, with no lost or approval check. The response is parsed
     * directly. Error code 0 makes "data" the new stage id for both selectedid and currentid; the
     * session and out-of-date codes go to SystemLogicHelper; other codes show error_msg.
     */
    private void restartStage() {
        SweetAlertDialog confirm = new SweetAlertDialog(this, 3);
        confirm.setTitleText(getString(R.string.alert_restartbusiness));
        confirm.setConfirmText(getString(R.string.common_confirm));
        confirm.setCancelText(getString(R.string.common_cancel));

        confirm.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        });
        confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                new SimpleDialogTask(SalesStageActivity.this) {
                    @Override
                    public Object onAsync() {
                        return SalesStageService.salesStageRestart(recid, rectypeid);
                    }

                    @Override
                    public void onResult(Object object) {
                        String result = (String) object;
                        try {
                            JSONObject obj = new JSONObject(result);
                            // getInt and getString throw when a key is missing, which falls to the
                            // catch and shows the generic restart failure.
                            int error_code = obj.getInt("error_code");
                            String error_msg = obj.getString("error_msg");
                            String data = obj.getString("data");
                            if (error_code == 0) {
                                CustomizeObserver.notifyCustomizeList(SalesStageActivity.this);
                                CustomizeObserver.notifyDynamicList(SalesStageActivity.this);
                                CustomizeObserver.notifyInfo(SalesStageActivity.this);
                                selectedid = data;
                                currentid = data;
                                getCurrentStageInfo();
                                refreshView();
                                setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)));
                            } else if (error_code == BaseResponseEntity.Code_Session) {
                                new SystemLogicHelper().runReLogin();
                            } else if (error_code == BaseResponseEntity.Code_OutOfDate) {
                                new SystemLogicHelper().runOutOfDate();
                            } else {
                                setDismissCallback(error_msg, 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setDismissCallback("重新启动失败", 1);
                        }
                    }
                }.startTask("正在重新启动...");
            }
        });
        confirm.show();
    }

    /**
     * Serves the fragments prebuilt in tabs instead of creating them, and counts pages from the
     * same list object the activity holds.
     */
    static class SalesStageAdapter extends FragmentPagerAdapter {

        List<SalesStageTabs> tabs;

        public SalesStageAdapter(FragmentManager fm, List<SalesStageTabs> datas) {
            super(fm);
            tabs = datas;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    /**
     * Pairs a stage's fragment with its step data so one index reaches both.
     */
    static class SalesStageTabs {
        SalesStageFragment fragment;
        SalesStageStepData stepData;

        SalesStageTabs(SalesStageFragment fragment, SalesStageStepData stepData) {
            this.fragment = fragment;
            this.stepData = stepData;
        }
    }

    private static final int NORMAL = 0; //推进
    private static final int WIN = 1; //赢单
    /**
     * Value 2 matches tabFlag's cross-stage push case.
     */
    private static final int NORESPONSE = 2;
    private static final int LOST = 3; //输单
    /**
     * Raw entity detail JSON from the intent, handed unchanged to every stage fragment.
     */
    private String entitydetailjson;
}
