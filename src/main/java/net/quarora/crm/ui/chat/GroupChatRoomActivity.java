/*
 * Chat room for an ordinary chat group. refreshView loads the group by chaterId and sets
 * messageType to 1 for private groups and 2 for all others. It titles the screen with the name and
 * member count, and adds a settings button that opens the group editor for a result. The group's
 * recstatus decides whether the input controls are put into an exit state.
 */
package net.quarora.crm.ui.chat;

import android.content.Intent;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.ui.ChatGroupEditActivity;
import net.quarora.crm.base.CrmAppContext;

public class GroupChatRoomActivity extends BaseChatRoomActivity {

    ChatGroupDALEx group=null;

    @Override
    protected void refreshView() {
        chatType = ChatMessageDALEx.ChatType_Group;
        group = (ChatGroupDALEx) ChatGroupDALEx.get().findById(chaterId);
        // chatType is already set, but an unknown group leaves messageType, title and buttons
        // untouched.
        if (group==null) return;
        if (group.getGrouptype() == ChatGroupDALEx.GroupType_Private) {
            messageType = 1;
        } else {
            messageType = 2;
        }
        // A group named Sales with 5 members shows "Sales(5", then the member string resource,
        // then ")".
        getDefaultNavigation().setTitle(group.getChatgroupname() + "(" + group.queryGroupMembers().size() + getString(R.string.member) + ")");
        getDefaultNavigation().setRightButton(R.drawable.actionbar_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GroupChatRoomActivity.this, ChatGroupEditActivity.class);
                // The editor receives the group id and a "from" value of "Chatroom", and the
                // request code identifies the returning result.
                intent.putExtra("id", chaterId);
                intent.putExtra("from", "Chatroom");
                startActivityForResult(intent, CrmAppContext.Constant.ActivityResult_EditGroupInfo_Info);
            }
        });
        // recstatus 0 switches the room into the exit state; any other value calls
        // setExitView(false).
        if (group.getRecstatus() == 0){
            setExitView(true);
        } else {
            setExitView(false);
        }
    }


    @Override
    protected ChatMessageDALEx makeNullDataDalex() {
        ChatMessageDALEx msnDao = new ChatMessageDALEx();
        msnDao.setGroupid(chaterId);
        msnDao.setReceivers(0);
        msnDao.setRecversion(0);
        return msnDao;
    }

    /**
     * With true, the voice icon stops taking taps, the send button shows an out-of-group error
     * toast, and the settings button is hidden. With false, the voice icon and send button are
     * made clickable and the settings button is shown. layout_more is told the same flag in both
     * cases.
     */
    private void setExitView(boolean value){
        layout_more.setExitView(value);
        if (value){
            img_voice.setClickable(false);
            // This replaces the listener set up by the view binding, so taps on send no longer
            // reach click.
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToastErrorMsg(getString(R.string.alert_outofgroupchat));
                }
            });
            getDefaultNavigation().getRightButton().hide();
        } else {
            img_voice.setClickable(true);
            btn_submit.setClickable(true);
            getDefaultNavigation().getRightButton().show();
        }
    }
}
