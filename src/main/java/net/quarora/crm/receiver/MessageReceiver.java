/*
 * Receives callbacks from the Tencent XG push SDK. Registration, unregistration and tag results
 * are only logged, and a pass-through text message just refreshes the unread views. When a
 * notification is shown, its custom JSON decides the work: mtype 0 refreshes unread counts, while
 * 1 and 2 turn the data object into a stored chat message and count it as private or group unread.
 * For message types 1 to 8 the message is then added to the recent list and chat refreshes are
 * broadcast, in some cases after a chat group sync.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.task.basic.SyncChatGroupTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";

    /**
     * Values of the mtype key in a notification's custom content; the two chat values are also
     * passed on unchanged as the messagelengthtype broadcast extra.
     */
    public static final int PUSH_MESSAGETYPE_NOTIFICATION = 0;
    public static final int PUSH_MESSAGETYPE_CHATMSG_SHORT = 1;
    public static final int PUSH_MESSAGETYPE_CHATMSG_LONG = 2;

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        Log.d(LogTag, "----------------------------- > onRegisterResult");
        // A null context or result ends the callback after only the entry log is written.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "\u6ce8\u518c\u6210\u529f";
            message.getToken();
        } else {
            text = message + "\u6ce8\u518c\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        Log.d(LogTag, "----------------------------- > onUnregisterResult");
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\u53cd\u6ce8\u518c\u6210\u529f";
        } else {
            text = "\u53cd\u6ce8\u518c\u5931\u8d25" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        Log.d(LogTag, "----------------------------- > onSetTagResult");
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"\u8bbe\u7f6e\u6210\u529f";
        } else {
            text = "\"" + tagName + "\"\u8bbe\u7f6e\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        Log.d(LogTag, "----------------------------- > onDeleteTagResult");
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"\u5220\u9664\u6210\u529f";
        } else {
            text = "\"" + tagName + "\"\u5220\u9664\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.d(LogTag, "----------------------------- > onTextMessage");
        // The message body is not read; each pass-through message refreshes the message tab and
        // list.
        MessageObserver.notifyUnread(context);
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        Log.d(LogTag, "----------------------------- > onNotifactionClickedResult");
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        // Unlike the other callbacks, this one returns before the entry log when either argument
        // is null.
        if (context == null || message == null) {
            return;
        }
        Log.d(LogTag, "----------------------------- > onNotifactionShowedResult");
        if (message == null) {
            return;
        }
        message.getTitle();
        // The shown notification text, used below as the body of plain chat messages.
        String content = message.getContent();
        String custom = message.getCustomContent();
        try {
            if (TextUtils.isEmpty(custom)) {
                //自定义参数 custom参数
                return;
            }
            JSONObject jsonObject = new JSONObject(custom);
            // getInt throws JSONException when mtype is missing or not numeric, and the catch at
            // the end logs it; a number other than 0, 1 or 2 matches no case and does nothing.
            int type = jsonObject.getInt("mtype");
            switch (type) {
                case PUSH_MESSAGETYPE_NOTIFICATION:
                    MessageObserver.notifyUnread(context);
                    break;
                case PUSH_MESSAGETYPE_CHATMSG_SHORT:
                case PUSH_MESSAGETYPE_CHATMSG_LONG:
                    // A missing data key also throws JSONException, which ends handling here.
                    final JSONObject messageObject = jsonObject.getJSONObject("data");
                    if (null == messageObject) return;

                    ChatMessageDALEx.ChatPushMessageModel messageModel = new Gson().fromJson(messageObject.toString(), ChatMessageDALEx.ChatPushMessageModel.class);
                    // A message id that is already stored stops handling here, so a repeated push
                    // is not saved again or counted twice as unread.
                    if (ChatMessageDALEx.get().isExist(messageModel.getMessageid())) return;

                    // For contentType 1 the shown notification text replaces the content from the
                    // data object; other content types keep their pushed content.
                    if (messageModel.getContentType() == 1){
                        messageModel.setContent(content);
                    }

                    final ChatMessageDALEx chatMessage = ChatMessageDALEx.get().saveWithChatPushMessageModel(messageModel);
                    // An empty group id or NULLGROUPID marks a private message; any other id is
                    // counted as group unread.
                    if (TextUtils.isEmpty(chatMessage.getGroupid()) || chatMessage.getGroupid().equals(ChatGroupDALEx.NULLGROUPID)) {
                        ChatMessageDALEx.get().savePrivateUnread(chatMessage);
                    } else {
                        ChatMessageDALEx.get().saveGroupUnread(chatMessage);
                    }

                    // Message types outside 1 to 8 are saved and counted as unread but are not
                    // added to the recent list or broadcast.
                    switch (chatMessage.getMsgtype()) {
                        case 1:
                            // Unknown group: sync groups first, then record and notify
                            if(!TextUtils.isEmpty(chatMessage.getGroupid())
                                    && (ChatGroupDALEx.get().findById(chatMessage.getGroupid())== null) ) {
                                // errInfo is not checked here, so the message is recorded and
                                // broadcast whatever the sync reports.
                                new SyncChatGroupTask(context){
                                    @Override
                                    protected void onPostExecute(String errInfo) {
                                        RecentlyMessageDALEx.get().save(chatMessage);
                                        // type is the push mtype, so a long chat push broadcasts
                                        // length type 2 and a short one broadcasts 1.
                                        ChatObserver.notifyChatMessage(context,chatMessage,type);
                                        ChatObserver.notifyRecentlyList(context,type);
                                    }
                                }.startTask(context, new Object[0]);
                            } else {
                                // Private messages and messages of a stored group skip the sync
                                // and are recorded at once.
                                RecentlyMessageDALEx.get().save(chatMessage);
                                ChatObserver.notifyChatMessage(context,chatMessage,type);
                                ChatObserver.notifyRecentlyList(context,type);
                            }


                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            // Types 2 to 8 sync chat groups before recording, whether or not the
                            // group is already stored.
                            new SyncChatGroupTask(context) {
                                @Override
                                protected void onPostExecute(String errInfo) {
                                    super.onPostExecute(errInfo);
                                    RecentlyMessageDALEx.get().save(chatMessage);
                                    // Concatenating with an empty string compares reccreator as
                                    // text; for example, a creator of 1024 becomes "1024". A
                                    // message whose creator matches getLastOriginalAccount skips
                                    // the message broadcast, but the room and recent list still
                                    // refresh, with length type 1.
                                    if (!("" + chatMessage.getReccreator()).equals(CrmAppContext.getInstance().getLastOriginalAccount())){
                                        ChatObserver.notifyChatMessage(context, chatMessage);
                                    }
                                    ChatObserver.notifyChatRoomInfo(context);
                                    ChatObserver.notifyRecentlyList(context);
                                }
                            }.startTask(context, new Object[0]);
                            break;
                    }
                    break;
            }
        } catch (JSONException e) {
            // JSON errors are only printed, and handling stops at the call that failed.
            e.printStackTrace();
        }
    }
}
