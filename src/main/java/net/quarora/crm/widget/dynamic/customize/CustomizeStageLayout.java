/*
 * Shows a record's current sales stage as a tappable row and lets the user move the record to
 * another stage. The caller sets recid, typeid, stageid and entityid, then calls refreshView. That
 * loads the stage list for the type in the background, finds the entry whose id equals stageid,
 * shows its name, stores its index in currentindex and reports it to the OnStageChangeListener.
 * When pushable, a click either opens SalesStageActivity (when the type's high-setting flag is 1)
 * or shows a picker. Picking a stage asks for confirmation, then rolls back or pushes through
 * SalesStageService or CustomizeStagePushActivity. handleOnDestroy cancels a load that is still
 * running.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityStageDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.salestage.SalesStageListEntity;
import net.quarora.crm.data.model.SalesStageStepData;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.service.SalesStageService;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.customize.CustomizeStagePushActivity;
import net.quarora.crm.ui.customize.SalesStageActivity;

public class CustomizeStageLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Told of the matched stage after refreshView and of the new stage after a direct push
     * succeeds; may stay null, and every call site checks for that.
     */
    private OnStageChangeListener listener;
    /**
     * Off by default, so clicks do nothing until setPushAble(true) is called.
     */
    private boolean pushable = false;

    private String recid;

    private String typeid;
    /**
     * 阶段id
     */

    private String stageid;

    private String entityid;

    /**
     * Index into steps' stage list of the entry whose id equals stageid. refreshView sets it on a
     * match, and a successful direct push sets it, so it stays 0 until then. changeStage reads it
     * for the won/lost checks and to choose the direction.
     */
    private int currentindex;

    /**
     * Null until the first refreshView response with a non-empty stage list; each later such
     * response replaces it, and onClick does nothing while it is null or empty.
     */
    private SalesStageSteps steps;

    /**
     * The single load task; refreshView starts no second one while this is RUNNING, and
     * handleOnDestroy cancels it.
     */
    private SimpleTask tabTask;

    @BindView(R.id.dynamic_let_name) TextView tv_name;
    @BindView(R.id.item_dynamic_nav) ImageView iv_nav;
    @BindView(R.id.dynamic_let_stagelable) TextView tv_stage_name;
    @BindView(R.id.dynamic_let_stage) TextView tv_stage;
    @BindView(R.id.dynamic_stage_layout) RelativeLayout stage_layout;

    /**
     * Recomputed from stored type settings on every click rather than kept from a previous one.
     */
    private boolean isopenhighsetting;

    /**
     * Empty until setBeanData receives a non-null bean; onClick passes it unchanged to
     * SalesStageActivity.
     */
    private String entitydetailjson = "";


    public CustomizeStageLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The two-argument inflate attaches the layout's children to this view, so the ids bound
        // on the next line can only be found after this call.
        inflater.inflate(R.layout.layout_customize_dynamic_stage, this);
        ButterKnife.bind(this);
        // The whole row is the click target; onClick filters on pushable.
        setOnClickListener(this);
    }

    public void setPushAble(boolean flag) {
        pushable = flag;
    }

    /**
     * Also changes the inner stage_layout so it follows the outer view when shown again; needs the
     * bound views, so it only works after init.
     */
    @Override public void setVisibility(int visibility) {
        stage_layout.setVisibility(visibility);
        super.setVisibility(visibility);

    }

    @Override public void onClick(View v) {
        if (!pushable) {
            return;
        }
        // Only warns; the click still goes on to the settings lookup and the stage checks below.
        if (!hasGetRightStageStep) {
            ((BasicSherlockActivity) getContext()).onToastErrorMsg(getContext().getString(R
                    .string.alert_salestagedataerror));
        }


        // The high-setting flag is read per type; only the value 1 opens the full stage screen,
        // and any other value uses the picker.
        isopenhighsetting = EntityStageDALEx.get().queryByTypeId(getTypeid())
                .getIsopenhighsetting() == 1;
        if (steps != null && steps.getSalesstage() != null && steps.getSalesstage().size() > 0) {
            if (isopenhighsetting) {
                Context context = getContext();
                Intent intent = new Intent(context, SalesStageActivity.class);
                intent.putExtra(SalesStageActivity.TAG_RECID, getRecid());
                intent.putExtra(SalesStageActivity.TAG_TYPEID, getTypeid());
                intent.putExtra(SalesStageActivity.TAG_ENTITYID, getEntityid());
                // The stage list is wrapped in SerializableParams so it can travel as an Intent
                // extra.
                intent.putExtra(SalesStageActivity.TAG_STAHETABS, new SerializableParams(steps.getSalesstage()));
                intent.putExtra(SalesStageActivity.TAG_SECECTEDID, getStageid());
                intent.putExtra(SalesStageActivity.TAG_ENTITYDETAILDATA, entitydetailjson);
                context.startActivity(intent);
            } else {
                List<String> strings = new ArrayList<>();

                if (steps == null) {
                    return;

                }
                for (SalesStageStepData item : steps.getSalesstage()) {
                    strings.add(item.getStagename());
                }
                // The picker is only shown when there are two or more stages; with exactly one
                // stage the click has no effect.
                if (steps.getSalesstage().size() > 1) {
                    PickerView.builder().setTitle("请选择阶段").setPickerType(2).setContext((Activity) getContext
                            ()).setSingleContents(strings).build().showPickView(new PickerView.singleContent() {
                        @Override public void data(String data, int position) {

                            // The picker position indexes steps' list directly, because strings
                            // was filled in the same order.
                            changeStage(position, steps);
                        }

                    });

                }

            }
        }


    }

    /**
     * 标识获取到了正确的阶段流程，找到后已通知监听器刷新父页面的数据，先默认为false
     */
    boolean hasGetRightStageStep = false;

    /**
     * Re-reads the stage list for the current typeid and re-selects the entry matching stageid, so
     * set both before calling.
     */
    public void refreshView() {

        final String finalTypeID = getTypeid();
        // A repeated call while a load is running is dropped rather than queued, so its typeid or
        // stageid change is not reflected until the next call.
        if (tabTask != null && tabTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        tabTask = new SimpleTask() {
            @Override protected Object doInBackground(String... params) {
                return SalesStageService.querySalesStage(finalTypeID);
            }

            @Override protected void onPostExecute(Object o) {
                new SalesStageListEntity().handleResponse(o.toString(), new BaseResponseEntity.OnResponseListener<SalesStageListEntity>() {
                    @Override public void onSuccess(String responseInfo, SalesStageListEntity entity) {
                        // An empty response or an empty stage list leaves steps, the label and
                        // currentindex unchanged.
                        if (TextUtils.isEmpty(responseInfo))
                            return;
                        if (entity.data == null || entity.data.salesstage == null || entity
                                .data.salesstage.size() == 0)
                            return;

                        steps = new SalesStageSteps();
                        steps.setSalesstage(entity.data.salesstage);
                        // Reset before the search so a match from an earlier load cannot hide a
                        // failed match now.
                        hasGetRightStageStep = false;
                        for (int i = 0; i < steps.getSalesstage().size(); i++) {
                            SalesStageStepData item = steps.getSalesstage().get(i);
                            // The first matching id wins because of the break; with no match
                            // currentindex keeps its old value and the error toast below is shown.
                            if (item.getSalesstageid().equals(getStageid())) {
                                setStageName(item.getStagename());
                                currentindex = i;
                                //通知父页面数据更新
                                if (listener != null) {
                                    listener.onStageChange(item.getSalesstageid(), item.getStagename());
                                }
                                hasGetRightStageStep = true;
                                break;
                            }
                        }
                        //如果获取到的阶段数据没有找到正确的stageid 显示错误数据信息
                        if (!hasGetRightStageStep) {
                            ((BasicSherlockActivity) getContext()).onToastErrorMsg(getContext().getString(R.string.alert_salestagedataerror));
                        }


                    }

                    // Errors are shown through the host screen, so the view's context has to be a
                    // BasicSherlockActivity.
                    @Override public void onTimeout() {
                        ((BasicSherlockActivity) getContext())
                                .onToastErrorMsg(getContext().getString(R
                                        .string.alert_requesttimeout));
                    }

                    @Override public void onError(int code, String msg) {
                        ((BasicSherlockActivity) getContext()).onToastErrorMsg(msg);


                    }
                });
            }
        };
        tabTask.startTask();
    }

    public void handleOnDestroy() {
        if (tabTask != null && tabTask.getStatus() == AsyncTask.Status.RUNNING)
            tabTask.cancel(true);
    }


    /**
     * Blocks any move away from a won or lost stage and ignores choosing the current one.
     * Otherwise it builds a comma-joined list of stage ids and a prompt, then asks for
     * confirmation. The text shown depends on the direction, and so does the action taken after
     * the user confirms.
     */
    private void changeStage(final int selectpos, final SalesStageSteps steps) {
        if (isWin(steps)) {
            Toast.makeText(getContext(), getContext().getString(R.string
                    .alert_winbusiness), Toast.LENGTH_SHORT).show();
            return;

        }

        if (isLose(steps)) {
            Toast.makeText(getContext(), getContext().getString(R.string.alert_restartbusinessopportunity), Toast
                    .LENGTH_SHORT).show();
            return;
        }

        if (selectpos == currentindex) {
            return;
        }

        final String finalIds;
        String hinttext;
        final boolean isBack;

        // Going back sends the ids from the chosen stage through the current one: with
        // currentindex 3 and selectpos 1 it joins the ids at positions 1, 2 and 3.
        if (selectpos < currentindex) {
            List<String> list = new ArrayList<>();
            for (int i = selectpos; i <= currentindex; i++)
                list.add(steps.getSalesstage().get(i).getSalesstageid());
            finalIds = TextUtils.join(",", list);
            hinttext = String.format(getContext().getString
                    (R.string.alert_returnbacksalestage), steps.getSalesstage().get(selectpos)
                    .getStagename());
            isBack = true;
        } else {
            // Going forward sends every id from the first stage up to the chosen one: with
            // selectpos 4 it joins the ids at positions 0 through 4, whatever currentindex is.
            List<String> list = new ArrayList<>();
            for (int i = 0; i <= selectpos; i++)
                list.add(steps.getSalesstage().get(i).getSalesstageid());
            finalIds = TextUtils.join(",", list);
            hinttext = String.format(getContext().getString
                    (R.string.alert_pushsalestageto), steps.getSalesstage().get(selectpos)
                    .getStagename());
            isBack = false;
        }
        SweetAlertDialog hintdialog = new SweetAlertDialog(getContext(), 3);
        hintdialog.setTitleText(hinttext);
        hintdialog.setConfirmText(getContext().getString(R.string.common_confirm));
        hintdialog.setCancelText(getContext().getString(R.string.common_cancel));
        hintdialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override public void onClick(SweetAlertDialog sweetDialog) {
                sweetDialog.cancel();
            }
        });

        // The dialog is closed before the request starts, so the progress dialog of the task
        // replaces it.
        hintdialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override public void onClick(SweetAlertDialog sweetDialog) {
                sweetDialog.cancel();
                if (isBack) {
                	//回退销售阶段
                    rollBackStage(finalIds);
                } else {
                	//调用销售阶段推进
                    pushStage(selectpos, steps, finalIds);
                }
            }
        });
        hintdialog.show();
    }

    /**
     * Pushes directly when the target stage has no related entity id. Otherwise it opens
     * CustomizeStagePushActivity with the related entity and type, the record, and the same id
     * list, and this view's state is not updated here.
     */
    private void pushStage(final int selectpos, final SalesStageSteps steps, final
    String
            finalIds) {
        final SalesStageStepData stage = steps.getSalesstage().get(selectpos);

        if (TextUtils.isEmpty(stage.getRelentityid())) {
            new SimpleDialogTask((BasicSherlockActivity) getContext()) {
                @Override public Object onAsync() {
                    return SalesStageService
                            .salesStagePush(getRecid(), getTypeid(), finalIds);
                }

                @Override public void onResult(Object result) {
                    // The async result is cast to String, so onAsync must return a String or null.
                    String statucode = (String) result;
                    // A null result shows a fixed message instead of a server text.
                    if (statucode == null) {
                        setDismissCallback(new OnDismissCallbackListener
                                ("不可以推进到此阶段", 1));
                    } else if (statucode.equals(BaseResponseEntity.TAG_SUCCESS)) {
                        setDismissCallback(new OnDismissCallbackListener(getContext().getString
                                (R.string.common_success)) {
                            @Override public void onCallback() {
                                CustomizeObserver.notifyCustomizeList(getContext());
                                CustomizeObserver.notifyDynamicList(getContext());
                                CustomizeObserver.notifyInfo(getContext());
                                // The current stage, label and listener follow the pushed stage.
                                currentindex = selectpos;
                                setStageid(steps.getSalesstage().get(selectpos).getSalesstageid());
                                setStageName(steps.getSalesstage().get(selectpos).getStagename());
                                if (listener != null) {
                                    listener.onStageChange(steps.getSalesstage().get(selectpos)
                                            .getSalesstageid(),
                                            steps.getSalesstage().get(selectpos).getStagename());
                                }
                            }
                        });
                    } else {
                        // Any other non-null result is shown to the user as the message.
                        setDismissCallback(new OnDismissCallbackListener(statucode, 1));
                    }
                }
            }.startTask("正在推进阶段...");

        } else {
            CustomizeStagePushActivity.startCustomizeStagePushActivity(getContext(), stage
                    .getRelentityid(), stage.getReltypeid(), getTypeid(), getRecid(), finalIds,
                    stage
                            .getRelentityname());
        }
    }

    /**
     * Sends the joined id list from changeStage and uses the recid and typeid fields directly. On
     * success it only notifies the observers, so currentindex, stageid and the label stay as they
     * were until the next refreshView.
     */
    private void rollBackStage(final String currentid) {
        new SimpleDialogTask((BasicSherlockActivity) getContext()) {
            @Override public Object onAsync() {
                return SalesStageService
                        .salesStageRollback(recid, typeid, currentid);
            }

            @Override public void onResult(Object result) {
                String statucode = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(statucode)) {
                    setDismissCallback(new OnDismissCallbackListener(getContext().getString
                            (R.string.common_success), 2) {
                        @Override public void onCallback() {
                            CustomizeObserver.notifyCustomizeList(getContext());
                            CustomizeObserver.notifyDynamicList(getContext());
                            CustomizeObserver.notifyInfo(getContext());
                        }
                    });
                } else if (!TextUtils.isEmpty(statucode)) {
                    setDismissCallback(statucode, 1);
                } else {
                    setDismissCallback(getContext().getString(R.string
                            .alert_returnbackfailed), 1);
                }
            }
        }.startTask("正在回退...");
    }

    /**
     * Compares the name at currentindex with a string resource, so currentindex must be a valid
     * index in steps' list.
     */
    private boolean isWin(SalesStageSteps steps) {
        if (getContext().getString(R.string.alert_winbusinesssecond).equals(steps


                .getSalesstage().get(currentindex)
                .getStagename())) {
            return true;
        }
        return false;
    }


    /**
     * Same check as isWin against a fixed literal name; it needs the same valid currentindex.
     */
    private boolean isLose(SalesStageSteps steps) {

        if ("输单".equals(steps
                .getSalesstage().get(currentindex)
                .getStagename())) {
            return true;
        }
        return false;
    }

    /**
     * Holds the loaded stage list so it can be shared by the click handler, the picker callback
     * and the push and rollback paths.
     */
    static class SalesStageSteps {
        List<SalesStageStepData> salesstage;

        public List<SalesStageStepData> getSalesstage() {
            return salesstage;
        }

        public void setSalesstage(List<SalesStageStepData> salesstage) {
            this.salesstage = salesstage;
        }
    }

    private void setStageName(String name) {
        tv_stage_name.setText(name);
    }

    public String getRecid() {
        return recid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getStageid() {
        return stageid;
    }

    public void setStageid(String stageid) {
        this.stageid = stageid;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }




    /**
     * A null bean is ignored and the previously stored JSON is kept.
     */
    public void setBeanData(DynamicEntityBean bean) {
        if (bean != null)
            entitydetailjson = bean.getBeanJson();
    }

    public void setOnStageChangeListener(OnStageChangeListener l) {
        listener = l;
    }

    /**
     * Receives the stage id and name whenever refreshView matches stageid or a direct push
     * succeeds.
     */
    public interface OnStageChangeListener {
        public abstract void onStageChange(String stageid, String stagename);
    }
}
