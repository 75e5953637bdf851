/*
 * One-to-one chat room. refreshView titles the screen with the username of the contact found by
 * chaterId and hides the settings button. makeNullDataDalex builds a blank message addressed to
 * that user, with the current account as creator.
 */
package net.quarora.crm.ui.chat;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALExNew;

public class SingleChatRoomActivity extends BaseChatRoomActivity {

    @Override
    protected void refreshView() {
        chatType = ChatMessageDALEx.ChatType_SingleChat;
        messageType = 0;
        ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew.get().findById(chaterId);
        if (cdalen==null) return;
        getDefaultNavigation().setTitle(cdalen.getUsername());
        getDefaultNavigation().getRightButton().hide();
    }

    @Override
    protected ChatMessageDALEx makeNullDataDalex() {
        ChatMessageDALEx msnDao = new ChatMessageDALEx();
        msnDao.setGroupid("");
        // chaterId must be a numeric user id here: "42" gives receiver 42, while a non-numeric
        // value makes Integer.valueOf throw NumberFormatException.
        msnDao.setReceivers(Integer.valueOf(chaterId));
        msnDao.setReccreator(Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount()));
        msnDao.setRecversion(0);
        return msnDao;
    }

}
