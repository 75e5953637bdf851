/*
 * Adds schedule behaviour to the generic record detail screen. initView builds the layout and its
 * tab menu, then wires the bottom bar. Accepting sends status 1 at once. Refusing first asks for a
 * reason in a ScheduleRefuseDialog, then sends status 0. Both go through
 * ScheduleEvents.updateUnconfirmStatus. On success, the detail and list screens are told to
 * refresh. refreshFieldLayout reads the unconfirmed participants from the form and decides whether
 * the bottom bar shows the comment input or the accept/refuse buttons.
 */
package net.quarora.crm.ui.schedule;

import android.text.TextUtils;

import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;

/**
 * Detail screen of a schedule: the record's fields and tab menu, and for a participant who has not
 * yet confirmed, accept and refuse (with a reason) at the bottom.
 */
public class ScheduleInfoActivity extends CustomizeInfoActivity {
    /** The affair type of a schedule for the status update (a task is 2). */
    private static final int AFFAIRTYPE_SCHEDULE = 1;

    protected ScheduleInfoBottomLayout bottomLayout;
    /**
     * Handed unchanged to ScheduleEvents.updateUnconfirmStatus on each accept or refuse.
     */
    private SimpleDialogTask updateStatusTask;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_scheduleinfo);
        ButterKnife.bind(this);
        bottomLayout = (ScheduleInfoBottomLayout) findViewById(R.id.layout_bottom);
        getDefaultNavigation().setTitle(title);
        initMenuTab();
        bottomLayout.setOnBottomLayoutListener(new ScheduleInfoBottomLayout.OnBottomLayoutListener() {
            @Override
            public void onSendMessage(String content) {
            }

            @Override
            public void onAccept() {
                // Status 1 means accept, and an accept carries no reason.
                updateStatus(1, "");
            }

            @Override
            public void onRefuse() {
                ScheduleRefuseDialog dialog = new ScheduleRefuseDialog();
                dialog.show(getFragmentManager(), "ScheduleRefuseDialog");
                dialog.setRefuseDialogClickListener(new ScheduleRefuseDialog.OnRefuseDialogClickListener() {
                    @Override
                    public void onRefuse(String reason) {
                        // Status 0 means refuse, sent with the reason typed in the dialog.
                        updateStatus(0, reason);
                    }
                });
            }
        });
    }

    private void updateStatus(final int acceptstatus, String reason) {
        ScheduleEvents.updateUnconfirmStatus(updateStatusTask, this, AFFAIRTYPE_SCHEDULE, recId, acceptstatus, reason, new ScheduleEvents.OnRequstResponseListener() {
            @Override
            public void onResponseResult(boolean success, String response) {
                // A failure changes nothing on screen here.
                if (success) {
                    CustomizeObserver.notifyInfo(ScheduleInfoActivity.this);
                    CustomizeObserver.notifyCustomizeList(ScheduleInfoActivity.this);
                    // After a refusal the screen closes. After an acceptance it stays open.
                    if (acceptstatus == 0) {
                        finish();
                    }
                }
            }
        });
    }

    /** The schedule's edit tab and edit button open the schedule form. */
    @Override
    protected void addEditButton(boolean editflag) {
        // Without editflag, no edit tab is added.
        if (editflag)
            layout_tabmenu.addCustomTab("customizeinfoedit", getString(R.string.common_edit), R.drawable.img_entityedit, this::edit);
    }

    @Override
    protected void handleRightButton() {
        super.handleRightButton();
        // The navigation bar gets its own edit button only when the tab menu has at most one tab.
        if (editable && layout_tabmenu.getTabSize() <= 1) {
            getDefaultNavigation().setRightButton(getString(R.string.common_edit), v -> edit());
        }
    }

    private void edit() {
        // The edit title drops the detail word from the current title. For example, if title were
        // "Meeting detail" and common_detail were " detail", common_edittitle is formatted with
        // "Meeting".
        ScheduleEditActivity.startCustomizeEditActivity(this, String.format(getString(R.string.common_edittitle), title.replace(getString(R.string.common_detail), "")),
                recId, recType, entityId, "", entity.dynamicEntityBean, ScheduleEditActivity.class);
    }

    /**
     * The accept/refuse bar shows instead of the comment input while the user is listed in
     * notconfirmparticipant.
     */
    @Override
    protected void refreshFieldLayout() {
        super.refreshFieldLayout();
        IFormField field = formFieldContainer.getField("notconfirmparticipant");
        // A missing field is treated as an empty list, so nobody counts as unconfirmed.
        String notconfirm = field == null ? "" : String.valueOf(field.getValue());
        boolean unconfirm = false;
        if (!TextUtils.isEmpty(notconfirm)) {
            // For example, with "u1,u2,u3" and current account "u2", unconfirm becomes true and
            // the comment input is hidden. The match must be exact, and the ids are not trimmed.
            for (String id : notconfirm.split(",")) {
                if (id.equals(CrmAppContext.getInstance().getLastOriginalAccount())) {
                    unconfirm = true;
                }
            }
        }
        bottomLayout.setCommentLayoutVisible(!unconfirm);
    }
}
