/*
 * Chat room for a business chat group that is tied to an entity record. refreshView loads the
 * group by chaterId and titles the screen with the group name. Unless the JumpFrom extra is
 * "ChatButton", it also adds a settings button that opens the linked record's detail screen.
 * Schedule and task entities get their own info screens, and any other entity gets the generic
 * dynamic detail screen. makeNullDataDalex supplies a blank message addressed to the group.
 */
package net.quarora.crm.ui.chat;

import android.text.TextUtils;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.customize.CustomizeDynamicActivity;
import net.quarora.crm.ui.schedule.ScheduleInfoActivity;
import net.quarora.crm.ui.task.TaskInfoActivity;

public class EntityChatRoomActivity extends BaseChatRoomActivity {

    /**
     * Set by refreshView. It stays null when no group matches chaterId, and then no title or
     * settings button is set.
     */
    ChatGroupDALEx group=null;

    @Override
    protected void refreshView() {
        chatType = ChatMessageDALEx.ChatType_BusinessChat;
        group = (ChatGroupDALEx) ChatGroupDALEx.get().findById(chaterId);
        // chatType is already set by this point, but messageType and the title are skipped for an
        // unknown group.
        if (group==null) return;
        messageType = 3;
        getDefaultNavigation().setTitle(group.getChatgroupname());

        String jFrom = getIntent().getStringExtra("JumpFrom");

        // Checking isEmpty first keeps equals off a null extra. A missing extra falls into the
        // else branch, so the settings button is shown.
        if(!TextUtils.isEmpty(jFrom)  && jFrom.equals("ChatButton")){
            //从底部tab聊天button进入聊天室 没有设置按钮
        }else{
            //实体查看聊天按钮进入聊天室 设置相应实体详情页跳转
            getDefaultNavigation().setRightButton(R.drawable.actionbar_setting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is looked up only for its display name. An unknown entity id
                    // gives an empty name, so the detail title is formatted with "".
                    EntityDALEx type = (EntityDALEx) EntityDALEx.get().findById(group.getEntityid());
                    String entityname = type == null ? "" : type.getEntityname();

                    //硬编码的实体ID
                    //   日程:d5e35dd1-2b89-4fcf-9fd0-c4b28821849d
                    //   任务:10597921-6b57-4064-a0f8-6f7ba52758e0
                    if (group.getEntityid().equals(EntityDALEx.Entity_Schedule)) {
                        //点击跳转到 实体详情页
                        ScheduleInfoActivity.startCustomizeInfoActivity(EntityChatRoomActivity.this,
                                ScheduleInfoActivity.class, group.getBusinessid(), group.getEntityid(),
                                String.format(getString(R.string.common_detailtitle), entityname),
                                group.getEntityid(), true, true);

                    } else if (group.getEntityid().equals(EntityDALEx.Entity_Task)) {

                        TaskInfoActivity.startCustomizeInfoActivity(EntityChatRoomActivity.this,
                                TaskInfoActivity.class, group.getBusinessid(), group.getEntityid(),
                                String.format(getString(R.string.common_detailtitle), entityname),
                                group.getEntityid(), true, true);

                    } else {
                        //跳到 其他实体详情页
                        CustomizeDynamicActivity.startCustomizeDynamicActivity(EntityChatRoomActivity.this, group.getEntityid(), group.getBusinessid(), entityname);
                    }
                }
            });
        }

    }

    @Override
    protected ChatMessageDALEx makeNullDataDalex() {
        // The message carries the group id, with 0 as receivers and version; the single-chat room
        // instead sets a user id as receiver.
        ChatMessageDALEx msnDao = new ChatMessageDALEx();
        msnDao.setGroupid(chaterId);
        msnDao.setReceivers(0);
        msnDao.setRecversion(0);
        return msnDao;
    }

}
