/*
 * Shows one task record and the actions the current user may take on it. After the parent lays out
 * the fields, refreshBottomLayout decides from the notconfirmparticipant field whether the user
 * still has to accept or refuse. initMyIdentity then sets the manager and participant flags, which
 * createCustomTabs reads to choose the delete, finish or quit tabs. A layout listener on the
 * window watches the soft keyboard and scrolls the comment box into view. The request tasks are
 * kept as fields and cancelled in onDestroy.
 */
package net.quarora.crm.ui.task;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.RepositoryActivity;
import net.quarora.crm.ui.customize.CustomizeEditActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.ui.schedule.ScheduleEvents;
import net.quarora.crm.ui.schedule.ScheduleInfoBottomLayout;
import net.quarora.crm.ui.schedule.ScheduleRefuseDialog;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuModel;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;

public class TaskInfoActivity extends CustomizeInfoActivity {

    /**
     * This is filled in by the ButterKnife bind call in initView, and receives the accept, refuse
     * and send callbacks.
     */
    @BindView(R.id.layout_bottom)
    protected ScheduleInfoBottomLayout bottomLayout;

    @BindView(R.id.item__commentlayout)
    protected LinearLayout layout_comment;

    /**
     * The three request tasks are handed to ScheduleEvents calls and cancelled together in
     * onDestroy.
     */
    private SimpleDialogTask deleteTask;
    private SimpleDialogTask updateStatusTask;
    private SimpleDialogTask quitTask;

    // 是否是任务的负责人
    private boolean isRecmanager;

    // 是否是任务的参与人
    private boolean isParticipant;

    /**
     * True while the current account is listed in notconfirmparticipant. It is set by
     * refreshBottomLayout and read when the keyboard closes.
     */
    private boolean unconfirm;

    @Override
    protected void initView() {
        // ButterKnife.bind must run after setContentView, because it looks up the views in the
        // layout just set.
        setContentView(R.layout.activity_scheduleinfo);
        ButterKnife.bind(this);

        getDefaultNavigation().setTitle(title);

        initMenuTab();

        addkeyBroadVisibleListener();
        initBottomLayout();
    }

    /**
     * Bottom of the visible window frame at the previous layout; 0 means none has been recorded
     * yet.
     */
    private int lastRecBottom = 0;
    private void addkeyBroadVisibleListener() {
        getWindow().getDecorView().addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top,
                                               int right, int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // A smaller visible bottom than last time means the keyboard opened, and a
                        // larger one means it closed. The first layout only records a value.
                        if (lastRecBottom != 0 && lastRecBottom > r.bottom) {
                            scrollToBottom();
                        } else if (lastRecBottom != 0 && lastRecBottom < r.bottom) {
                            // 软键盘收起时
                            if (unconfirm) {
                                // While the user is unconfirmed, the comment box is hidden again
                                // once the keyboard closes.
                                bottomLayout.setCommentLayoutVisible(false);
                            }
                        }
                        lastRecBottom = r.bottom;
                    }
                });
    }

    /**
     * It waits for the next full layout after the keyboard resizes the window, then posts the
     * scroll so it runs after that pass.
     */
    private void scrollToBottom() {
        scrollview.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the scroll and focus happen once
                        // for each keyboard opening.
                        scrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        scrollview.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollview.fullScroll(View.FOCUS_DOWN);
                                bottomLayout.requestEditTextFocus();
                            }
                        });
                    }
                });
    }

    private void initBottomLayout() {
        bottomLayout.setOnBottomLayoutListener(new ScheduleInfoBottomLayout.OnBottomLayoutListener() {
            @Override
            public void onAccept() {
                // Accepting passes 1 with an empty message. On success the detail and list
                // observers are notified so both refresh, and the screen stays open.
                ScheduleEvents.updateUnconfirmStatus(updateStatusTask, TaskInfoActivity.this, 2, recId, 1, "" ,new ScheduleEvents.OnRequstResponseListener() {
                    @Override
                    public void onResponseResult(boolean issuccess, String message) {
                        if (issuccess) {
                            CustomizeObserver.notifyInfo(TaskInfoActivity.this);
                            CustomizeObserver.notifyCustomizeList(TaskInfoActivity.this);
                        }
                    }
                });
            }

            @Override
            public void onRefuse() {
                final ScheduleRefuseDialog scheduleRefuseDialog = new ScheduleRefuseDialog();
                scheduleRefuseDialog.show(getFragmentManager(), "ScheduleRefuseDialog");
                scheduleRefuseDialog.setRefuseDialogClickListener(new ScheduleRefuseDialog.OnRefuseDialogClickListener() {
                    @Override
                    public void onRefuse(String message) {
                        // Refusing passes 0 with the text entered in the dialog. On success the
                        // observers are notified and the screen closes.
                        ScheduleEvents.updateUnconfirmStatus(updateStatusTask, TaskInfoActivity.this, 2, recId, 0, message ,new ScheduleEvents.OnRequstResponseListener() {
                            @Override
                            public void onResponseResult(boolean issuccess, String message) {
                                if (issuccess) {
                                    CustomizeObserver.notifyInfo(TaskInfoActivity.this);
                                    CustomizeObserver.notifyCustomizeList(TaskInfoActivity.this);
                                    finish();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onSendMessage(String message) {
                Toast.makeText(TaskInfoActivity.this, "onSendMessage", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void refreshFieldLayout() {
        // The parent lays out the fields first, because refreshBottomLayout reads the
        // notconfirmparticipant field from the container.
        super.refreshFieldLayout();

        refreshBottomLayout();

        initMyIdentity();

    }

    private void initMyIdentity() {
        // Both flags are cleared first, so a reload without bean data leaves the user as neither
        // manager nor participant.
        isRecmanager = false;
        isParticipant = false;
        // 通过bean获取对应的key值
        if (entity.dynamicEntityBean == null || entity.dynamicEntityBean.getBeanMap() == null) return ;

        Object o = entity.dynamicEntityBean.getBeanMap().get("recmanager");
        String recmanager = o == null ? "" : o.toString();

        // The user is the manager only when recmanager equals the current account exactly; a
        // missing value becomes "" and never matches.
        isRecmanager = recmanager.equals(CrmAppContext.getInstance().getLastOriginalAccount());

        o = entity.dynamicEntityBean.getBeanMap().get("participant");
        String particpants = o == null ? "" : o.toString();
        if (TextUtils.isEmpty(particpants)) return;

        // For example, participant "u1,u2" with current account "u2" sets isParticipant to true.
        String[] participants = particpants.split(",");
        String curAccount = CrmAppContext.getInstance().getLastOriginalAccount();
        for (String participant : participants) {
            if (participant.equals(curAccount)) {
                isParticipant = true;
            }
        }
    }

    private void refreshBottomLayout() {
        // 需要判断当前用户是否为未加入状态
        IFormField field = formFieldContainer.getField("notconfirmparticipant");
        // A missing field or a null value counts as empty, so unconfirm stays false and the
        // comment box is shown.
        String notconfirmparticipant = field == null ? "" : (String) field.getValue();
        unconfirm = false;
        if (!TextUtils.isEmpty(notconfirmparticipant)) {
            String curAccount = CrmAppContext.getInstance().getLastOriginalAccount();
            for (String notconfirmparticipant_id : notconfirmparticipant.split(",")) {
                if (notconfirmparticipant_id.equals(curAccount)) {
                    unconfirm = true;
                }
            }
        }

        // Only an unconfirmed user has the comment box hidden; everyone else sees it.
        if (unconfirm) {
            bottomLayout.setCommentLayoutVisible(false);
        } else {
            bottomLayout.setCommentLayoutVisible(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The three tasks are cancelled after the parent's teardown, whether or not they were ever
        // started.
        cancelTask(deleteTask, updateStatusTask, quitTask);
    }

    @Override
    protected void addEditButton(boolean editflag) {
        // The edit title takes the record title with the common_detail text removed and formats it
        // into common_edittitle.
        if (editflag)
            layout_tabmenu.addCustomTab("customizeinfoedit",
                    getString(R.string.common_edit), R.drawable.img_entityedit, new TaskEditEvent(String.format(getString(R.string.common_edittitle), title.replace(getString(R.string.common_detail), "")), entity.dynamicEntityBean));
    }

    @Override
    protected void handleRightButton() {
        // With more than one tab, or at least one tab on a read-only record, the right button
        // toggles the tab menu.
        if (layout_tabmenu.getTabSize() > 1 || (!editable && layout_tabmenu.getTabSize()  >= 1)) {
            getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layout_tabmenu.isShown())
                        layout_tabmenu.dismiss();
                    else
                        layout_tabmenu.show();
                }

            });
        } else if (editable && layout_tabmenu.getTabSize()  <= 1) {
            // An editable record with at most one tab gets a text Edit button that opens the
            // editor directly. A read-only record with no tabs gets no right button.
            getDefaultNavigation().setRightButton(getString(R.string.common_edit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskEditActivity.startCustomizeEditActivity(
                            TaskInfoActivity.this,
                            String.format(getString(R.string.common_edittitle), title.replace(getString(R.string.common_detail), "")),
                            recId,
                            recType,
                            entityId,
                            "",
                            entity.dynamicEntityBean,
                            TaskEditActivity.class
                    );
                }
            });
        }
    }

    @Override
    protected Map<String, ITabMenuModel> createCustomTabs() {
        // A LinkedHashMap keeps insertion order, so the file and chat tabs come first and
        // role-specific tabs follow.
        Map<String, ITabMenuModel> customTabs = new LinkedHashMap<>();
        customTabs.put("taskdocument", new TabMenuModel(TaskInfoActivity.this, "文件", R.drawable.icon_email_option_star, new TaskDocumentEvent()));
        customTabs.put("taskchat", new TabMenuModel(TaskInfoActivity.this, "沟通", R.drawable.icon_email_forward, new TaskChatEvent()));

        if (isRecmanager) {
            customTabs.put("taskdelete", new TabMenuModel(TaskInfoActivity.this, "删除", R.drawable.icon_delete, new TaskDeleteEvent()));
            customTabs.put("taskfinish", new TabMenuModel(TaskInfoActivity.this, "完成", R.drawable.icon_finish, new TaskFinishEvent()));
        }

        // The quit tab is only for participants who are not the manager; a manager gets delete and
        // finish instead.
        if (!isRecmanager && isParticipant) {
            customTabs.put("taskquit", new TabMenuModel(TaskInfoActivity.this, "退出", R.drawable.icon_quit, new TaskQuitEvent()));
        }

        return customTabs;
    }

    class TaskQuitEvent implements TabMenuEvent {
        @Override
        public void onSelect() {
            // After a successful quit only the list observer is notified, because this screen
            // closes straight after.
            ScheduleEvents.quitItem(quitTask, TaskInfoActivity.this, 2, recId ,new ScheduleEvents.OnRequstResponseListener() {
                @Override
                public void onResponseResult(boolean issuccess, String message) {
                    if (issuccess) {
                        CustomizeObserver.notifyCustomizeList(TaskInfoActivity.this);
                        finish();
                    }
                }
            });
        }
    }

    class TaskDocumentEvent implements TabMenuEvent {
        public TaskDocumentEvent() {
        }

        @Override
        public void onSelect() {
            Intent intent = new Intent(TaskInfoActivity.this, RepositoryActivity.class);
            // The file screen is opened for this record through its entity id and record id
            // extras.
            intent.putExtra(RepositoryActivity.TAG_ENTITY_ID, entityId);
            intent.putExtra(RepositoryActivity.BusinessId, recId);
            startActivity(intent);
        }
    }

    class TaskChatEvent implements TabMenuEvent {

        @Override
        public void onSelect() {

            ScheduleEvents.gotoChatRoom(TaskInfoActivity.this, entityId, recId, recname, null);
        }
    }

    class TaskFinishEvent implements TabMenuEvent {

        @Override
        public void onSelect() {
            // Passes true to mark the task finished, and refreshes the detail and list views on
            // success while keeping the screen open.
            ScheduleEvents.taskFinished(updateStatusTask, TaskInfoActivity.this, recId, true, new ScheduleEvents.OnRequstResponseListener() {
                @Override
                public void onResponseResult(boolean issuccess, String message) {
                    if (issuccess) {
                        CustomizeObserver.notifyInfo(TaskInfoActivity.this);
                        CustomizeObserver.notifyCustomizeList(TaskInfoActivity.this);
                    }
                }
            });
        }

    }

    class TaskDeleteEvent implements TabMenuEvent {

        @Override
        public void onSelect() {
            UserFunctionDALEx dal = UserFunctionDALEx.get();
            // When the entity's function list lacks "EntityDataDelete", the tap does nothing and
            // shows no message.
            if (!dal.getListFuncByEntityId(entityId).contains("EntityDataDelete")) return;
            ScheduleEvents.deleteItem(deleteTask, TaskInfoActivity.this, entityId, recId, new ScheduleEvents.OnRequstResponseListener() {
                @Override
                public void onResponseResult(boolean issuccess, String message) {
                    if (issuccess) {
                        CustomizeObserver.notifyCustomizeList(TaskInfoActivity.this);
                        finish();
                    }
                }
            });
        }

    }

    class TaskEditEvent implements TabMenuEvent {

        private String title;
        private DynamicEntityBean bean;

        public TaskEditEvent(String title, DynamicEntityBean bean) {
            this.title = title;
            this.bean = bean;
        }

        @Override
        public void onSelect() {
            // While form field threads are still running, the right button is disabled, a listener
            // is started and the user is asked to try again later.
            if (getFormThreadActiveCount() > 0) {
                // 表单中的字段线程未处理完毕
                getDefaultNavigation().getRightButton().setClickable(false);
                startThreadListener();
                Toast.makeText(TaskInfoActivity.this, "数据处理中，请稍候再试", Toast.LENGTH_LONG).show();
            } else {
                // The bean captured when the tab was built is passed on, so the editor opens with
                // these values instead of fetching the record.
                CustomizeEditActivity.startCustomizeEditActivity(TaskInfoActivity.this, title, recId, recType, entityId, "", this.bean, TaskEditActivity.class);
            }
        }
    }
}
