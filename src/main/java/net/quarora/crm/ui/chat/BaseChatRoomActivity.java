/*
 * Runs a chat-room screen: it loads a conversation's messages newest first into a reversed list,
 * lets the user send text, photo, voice and location messages, and keeps the rows current from
 * app-wide broadcasts. Older pages come from the local chat-message store first; once that is
 * exhausted, they come from the server. When the screen opens with an empty list, a separate task
 * asks the server for newer unread messages. Each outgoing message is created, saved and inserted
 * at index 0 before a background request sends it, and send results come back as status updates
 * that redraw the list. Subclasses supply the conversation details through refreshView,
 * makeNullDataDalex and the chatType and messageType fields.
 */
package net.quarora.crm.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.quarora.widgetlib.common.FrameButton;
import com.quarora.widgetlib.location_map.QuaroraMapService;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.media.photo.QuaroraPhotoService;
import com.quarora.widgetlib.media.photo.bean.ImageItem;
import com.quarora.widgetlib.media.voicerecord.VoiceFrameButton;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.util.luban.Luban;
import net.quarora.crm.corelib.util.luban.OnStartCompressListener;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ChatUnreadDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.entity.chatmessage.ChatMsgMessageListEntity;
import net.quarora.crm.data.entity.chatmessage.ChatMsgSendMsgEntity;
import net.quarora.crm.data.service.ChatMessageService;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.task.FileUploadMesssageTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.ChatRoomMessageAdapter;
import net.quarora.crm.util.ChatVoicePlayer;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.widget.chatroom.ChatRoomTabLayout;

import rx.functions.Action1;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import android.Manifest;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Subclasses are expected to override refreshView and makeNullDataDalex and to fill in chatType
 * and messageType, which this class reads but never assigns from an intent.
 */
public class BaseChatRoomActivity extends BasicSherlockActivity {
    /**
     * Serves both as the intent extra key read in onCreate and as the saved-state key written in
     * onSaveInstanceState.
     */
    public static final String ChaterId = "ChaterId";
    public static final String ChatType = "ChatType";

    /**
     * Starts the given chat-room activity class for one conversation id, and also tags the intent
     * with a "JumpFrom" extra of "ChatButton".
     */
    public static void startChatRoomActivity(Context context, Class<?> activityClass, String chaterId) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(ChaterId, chaterId);
        intent.putExtra("JumpFrom", "ChatButton");
        context.startActivity(intent);
    }

    @BindView(R.id.chatroom_img_voice) protected ImageView img_voice;
    @BindView(R.id.chatroom_btn_voice) protected VoiceFrameButton btn_voice;
    @BindView(R.id.chatroom_edt_content) protected EditText edt_content;
    @BindView(R.id.chatroom_img_more) protected ImageView img_more;
    @BindView(R.id.chatroom_btn_send) protected FrameButton btn_submit;
    @BindView(R.id.chatroom_more_layout) protected ChatRoomTabLayout layout_more;
    @BindView(R.id.recording_container) protected RelativeLayout recording_container;
    @BindView(R.id.recording_hint) protected TextView recording_hint;
    @BindView(R.id.chatroom_listview_conversation) protected XRecyclerView messageListView;

    /**
     * Holds messages newest first: new or incoming messages are inserted at index 0 and older
     * pages are appended at the end, which matches the reversed layout manager.
     */
    protected List<ChatMessageDALEx> listData_message = new ArrayList<>();
    /**
     * These three initial states are applied to the views by initView, so changing a default here
     * also changes the first screen shown.
     */
    protected MoreLayoutStatus moreLayoutStatus = MoreLayoutStatus.Hide;
    protected VoiceLayoutStatus voiceLayoutStatus = VoiceLayoutStatus.Keyboard;
    protected EditLayoutStatus editLayoutStatus = EditLayoutStatus.Empty;
    protected ChatRoomMessageAdapter messageAdapter = null;

    protected String chaterId;
    protected String chatType;
    protected int messageType;
    protected LinearLayoutManager layoutManager;

    /**
     * Bottom edge of the visible window frame from the previous layout change; 0 means no frame
     * has been seen yet, so the first callback only records a value.
     */
    private int lastRecBottom = 0;
    private boolean isKeyBoardVisible = false;
    /**
     * Task that pulls unread messages newer than the list's first sent message; kept so that a
     * second request is dropped while one is running.
     */
    private SimpleTask task;
    /**
     * Paging task for older messages, kept for the same single-run check in loadMoreList.
     */
    private SimpleTask loadMoreTask;
    /**
     * Maps chat message ids to the same objects shown in listData_message for messages loaded with
     * send status 1, so a later status broadcast can update the displayed row in place. It is
     * created lazily and stays null until a loaded page holds at least one message.
     */
    private Map<String, ChatMessageDALEx> sendingMessageMap;

    /**
     * 本地已没更多数据
     */
    private boolean isLocalNoMoreData = false;

    /**
     * Latches to true once the rows have filled the list height with the keyboard hidden; after
     * that, updateRecyclerViewStackFromEndStatus returns at once and never changes the layout
     * again.
     */
    private boolean dataAmountIsLarge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored state wins over the launching intent, so a recreated activity keeps the
        // conversation it had even if the intent carries no id.
        if (savedInstanceState != null) {
            chaterId = savedInstanceState.getString(ChaterId);
        } else {
            chaterId = getIntent().getStringExtra(ChaterId);
        }

        // Publishes the open conversation id app-wide; onDestroy sets it back to null.
        CrmAppContext.getInstance().setNowChaterId(chaterId);

        setContentView(R.layout.activity_chatroom_base);

        // Binding must come before initView and refreshList, since both use the injected views.
        ButterKnife.bind(this);

        initView();

        initReceiver();

        // refreshView runs before refreshList, so an override can set chatType before the adapter
        // and the first query read it.
        refreshView();
        refreshList();

        // Detects the soft keyboard from window size changes instead of keyboard events: the
        // visible display frame's bottom edge moves up when the keyboard appears and down when it
        // goes away.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // For example, a bottom of 1920 followed by 1100 means the frame shrank, so the
                // keyboard is treated as shown and the list scrolls to position 0, the newest
                // message; 1100 followed by 1920 marks it hidden and re-checks the stacking mode.
                if (lastRecBottom != 0 && lastRecBottom > rect.bottom) {
                    //键盘弹起了
                    messageListView.smoothScrollToPosition(0);
                    isKeyBoardVisible = true;

                } else if (lastRecBottom != 0 && lastRecBottom < rect.bottom){
                    //键盘隐藏了
                    isKeyBoardVisible = false;
                    updateRecyclerViewStackFromEndStatus();
                }


                // Recorded after the comparison so that the next layout change is measured against
                // this one.
                lastRecBottom = rect.bottom;
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        layoutManager = new LinearLayoutManager(getApplicationContext());
        // With a reversed layout, adapter position 0 sits at the bottom, so index 0 of
        // listData_message, the newest message, appears lowest on screen.
        layoutManager.setReverseLayout(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageListView.setLayoutManager(layoutManager);
        // Only the load-more end is used; it sits at the top visually and pages in older messages
        // through the loading listener set in refreshList.
        messageListView.setPullRefreshEnabled(false);
        messageListView.setIsChatXRecyclerView(true);
        messageListView.setLoadingMoreProgressStyle(7);
        messageListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Starting a drag hides the keyboard, so scrolling through history doesn't keep
                // the input method open.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    keyboardControl(false, edt_content);
                }
            }
        });

        edt_content.addTextChangedListener(watcher);

        setMoreLayout(moreLayoutStatus);
        setVoiceLayout(voiceLayoutStatus);
        setEditLayout(editLayoutStatus);
        // The voice button receives its own touch events and is told where to show the recording
        // overlay and where to write audio files; recordings come back through callBack.
        btn_voice.setVoiceButtonCallBack(callBack);
        btn_voice.setOnTouchListener(btn_voice);
        btn_voice.onInit(recording_container, recording_hint, Constant.VOICEPATH);
        // Returning false leaves the long press unconsumed, so the button's own touch handling
        // still governs recording.
        btn_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        layout_more.setOnMapResultListener(onMapResultListener);
        layout_more.setOnSelectImageListener(onSelectImageListener);
    }

    private void initReceiver() {
        // All nine actions are routed to the single receiver below, which onDestroy unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.CHATMESSAGE);
        filter.addAction(BroadcastConstants.REFRESH_UPLOAD);
        filter.addAction(BroadcastConstants.REFRESH_CHATROOM);
        filter.addAction(BroadcastConstants.CHATGROUP);
        filter.addAction(BroadcastConstants.REFRESH_CHATMESSAGE);
        filter.addAction(BroadcastConstants.REFRESH_CHATMESSAGEINFO);
        filter.addAction(BroadcastConstants.REFRESH_CHATMESSAGE_VOICE);
        filter.addAction(BroadcastConstants.REFRESH_CHATGROUP_SYSTEMMESSAGE);
        filter.addAction(BroadcastConstants.REFRESH_MYICON);
        registerReceiver(receiver, filter);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // 列表刷新
    // ///////////////////////////////////////////////////////////////////////////

    protected void refreshView() {//留给子类重写
    }

    /**
     * Builds a new adapter over the shared listData_message list, wires load-more to paging, and
     * starts the first page at once instead of waiting for a scroll.
     */
    protected void refreshList() {
        messageAdapter = new ChatRoomMessageAdapter(this, chatType, listData_message);
        messageListView.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();
        messageListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
        loadMoreList();
    }

    /**
     * 加载更多的数据
     */
    private void loadMoreList() {

        // Only one paging task runs at a time; a load-more event while one is running is dropped
        // instead of queued.
        if (loadMoreTask != null) {
            if (loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {//任务运行中
                return;//不开启新任务
            }
        }

        final ChatMessageDALEx messageDALEx;

        // The last element is the oldest loaded message, so it anchors the next older page; with
        // an empty list the subclass's placeholder from makeNullDataDalex is used, and that is
        // null in this class.
        if(listData_message.size() > 0) {
            messageDALEx = listData_message.get(listData_message.size() - 1);
        }else {
            messageDALEx = makeNullDataDalex();
        }

        loadMoreTask = new SimpleTask() {

            ChatMsgMessageListEntity historyEntity;
            List<ChatMessageDALEx> msglist = new ArrayList<>();

            @Override
            protected Object doInBackground(String... params) {


                // Once a local query has come back empty, later pages skip the local store and go
                // straight to the server.
                if(!isLocalNoMoreData) {

                    // An empty list means first entry, so the latest 30 local messages are taken;
                    // otherwise up to 30 messages older than the anchor's creation value are
                    // queried.
                    if (listData_message.size() == 0) {//刚进来就获取最近的30条数据
                        msglist = ChatMessageDALEx.get().queryLast30Message(chatType, chaterId, 30);
                    } else {
                        msglist = ChatMessageDALEx.get().queryHistoryData(chatType, chaterId, 30, messageDALEx.getReccreated());
                    }

                    // Runs before the size check, so messages still marked sending in this page
                    // are recorded even when the method then returns early.
                    pickSendingStatusMessage(msglist);

                    if (msglist != null && msglist.size() > 0) {

                        //取到更多列表时，如果手机没有消息缓存，需要去网络获取消息，才能知道聊天界面上有没有未读信息，如果存在则需请求后台获取未读信息
                        if (listData_message.size() == 0) {
                            // This result makes onPostExecute show the local page and then start
                            // the unread sync, since a fresh screen cannot know from cache alone
                            // whether newer messages exist on the server.
                            return "NeedToSyncUnreadMessage";
                        }
                        return BaseResponseEntity.TAG_SUCCESS;
                    } else {//此处防止重复刷新列表，在数据量特别大的时候，可以本地有，也可以本地没有且远程已没更多时
                        // Reached when the local query returns null or no rows; control then falls
                        // through to the server request below in this same run.
                        isLocalNoMoreData = true;
                    }
                }

                // The server request is anchored on the oldest message in the list whose send
                // status is 2, skipping unsent or failed rows at the end; with none, the subclass
                // placeholder is used.
                ChatMessageDALEx lastMessage = getLastSuccessMessage(listData_message);

                historyEntity = new ChatMsgMessageListEntity();

                // The returned string is compared with the success tag; any other value is passed
                // unchanged to onPostExecute, which then only ends the loading indicator.
                String result = historyEntity.request(lastMessage, 1);

                if (result.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    List<ChatMessageDALEx> remoteList = new ArrayList<>();
                    // The server array is copied in reverse, so data [a, b, c] becomes the list
                    // [c, b, a] before it is appended to the older end.
                    for (int i = historyEntity.data.length - 1; i >= 0; i--) {
                        remoteList.add(historyEntity.data[i]);
                    }
                    msglist = remoteList;
                    return BaseResponseEntity.TAG_SUCCESS;
                } else {
                    return result;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;

                // The loading indicator is always ended first, whatever the result, so the list
                // can ask for more again.
                messageListView.loadMoreComplete();

                if (result.equals("NeedToSyncUnreadMessage")) {

                    // Measured before the page is added; it is true whenever this result arrived,
                    // so the unread sync starts only for that first page and not for later ones.
                    boolean allLoaded = listData_message.size() == 0;

                    //既然已经有未读信息了，那么把30条的消息也存上
                    listData_message.addAll(msglist);
                    notifyDataSetChanged();

                    //防止超分页未读消息的重复拉取
                    if (allLoaded) {
                        syncUnreadMessageWithTask();
                    }

                } else if (result.equals(BaseResponseEntity.TAG_SUCCESS) && msglist != null && msglist.size() > 0) {
                    listData_message.addAll(msglist);
                    notifyDataSetChanged();
                }else if(result.equals(BaseResponseEntity.TAG_SUCCESS) && msglist.size() == 0){
                    messageListView.setNoMore(true);
                }
            }
        };
        loadMoreTask.startTask();
    }

    /**
     * 对发送状态date存入map中，方便更新状态的回掉
     */
    private void pickSendingStatusMessage(List<ChatMessageDALEx> list){
        // A null or empty page leaves the map untouched, and it is not created until a page
        // actually has messages.
        if(list != null && list.size() > 0){

            if(sendingMessageMap == null){
                sendingMessageMap = new HashMap<>();
            }

            for(ChatMessageDALEx chatMessage : list){
                // Only status 1 is tracked; messages with any other status are left out of the
                // map.
                if(chatMessage.getMessageSendStatus() == 1) {
                    sendingMessageMap.put(chatMessage.getChatmsgid(), chatMessage);
                }
            }
        }
    }

    /**
     * 获取列表中第一条发送成功的消息
     */
    private ChatMessageDALEx getFirstSuccessMessage(List<ChatMessageDALEx> list){
        // Scans from index 0, the newest end, and returns the newest message with send status 2;
        // with no match or an empty list it falls back to the subclass placeholder.
        if(list != null && list.size() > 0){

            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).getMessageSendStatus() == 2) {

                    return list.get(i);
                }
            }
        }

        return makeNullDataDalex();
    }

    /**
     * 获取列表中最后一条发送成功的消息
     */
    private ChatMessageDALEx getLastSuccessMessage(List<ChatMessageDALEx> list){
        // Scans from the last index, the oldest end, and returns the oldest message with send
        // status 2, or the placeholder when none matches.
        if(list != null && list.size() > 0){
            for (int i = list.size() - 1 ; i >= 0; i--) {

                if (list.get(i).getMessageSendStatus() == 2) {

                    return list.get(i);
                }
            }
        }

        return makeNullDataDalex();
    }

    /**
     * 拉取列表中第一条消息未读信息
     */
    private List<ChatMessageDALEx> syncUnreadMessage(final ChatMessageDALEx firstMsg) {
        // Runs on the background thread and asks the server for messages relative to firstMsg. The
        // array is reversed into a new list, and a failed request, a null array or an empty array
        // all give an empty list instead of null.
        final ChatMsgMessageListEntity msgEntity = new ChatMsgMessageListEntity();
        final String requestResult = msgEntity.request(firstMsg, 0);
        List<ChatMessageDALEx> messageList = new ArrayList<>();
        if (requestResult.equals(BaseResponseEntity.TAG_SUCCESS) && msgEntity.data != null && msgEntity.data.length > 0) {
            for (int i = msgEntity.data.length - 1; i >= 0; i--) {
                messageList.add(msgEntity.data[i]);
            }
        }
        return messageList;
    }

    /**
     * 异步更新数据
     */
    private void syncUnreadMessageWithTask() {

        // The anchor is chosen before the running-task check, and it is the newest message marked
        // as sent, so unsent rows at the top don't shift the request.
        final ChatMessageDALEx firstMsg;

        if(listData_message.size() > 0) {
            firstMsg = getFirstSuccessMessage(listData_message);
        }else {
            firstMsg = makeNullDataDalex();
        }

        // A request arriving while one sync runs is dropped; the running sync is the only one to
        // fill the list.
        if(task != null){
            if(task.getStatus() == AsyncTask.Status.RUNNING){//任务运行中
                return;//不开启新任务
            }
        }

        task = new SimpleTask() {
            List<ChatMessageDALEx> unreadList = new ArrayList<>();

            @Override
            protected Object doInBackground(String... params) {
                unreadList = syncUnreadMessage(firstMsg);
                return "";
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Unread messages are newer than anything loaded, so they go in at index 0, the
                // bottom of the reversed list; an empty result inserts nothing but still redraws.
                listData_message.addAll(0, unreadList);
                BaseChatRoomActivity.this.notifyDataSetChanged();
            }
        };
        task.startTask();
    }

    ////////////////////////////////////////////////////////////////////////////
    //处理recyclerView的显示offset
    ////////////////////////////////////////////////////////////////////////////

    private void updateRecyclerViewStackFromEndStatus(){
        // Once the content has been seen to fill the screen, the stacking mode stays fixed, so
        // later keyboard or data changes don't flip the layout.
        if(dataAmountIsLarge){//第一次是满屏幕的情况
            return;
        }
        messageListView.smoothScrollToPosition(0);

        // Only children currently attached to the layout manager are summed, so the total is the
        // height of the rows on screen, not of all messages.
        int recyclerViewHeight = messageListView.getHeight();
        int allDataShowHeight = 0;
        for(int i = 0; i < layoutManager.getChildCount(); i++){
            if(layoutManager.getChildAt(i) != null){
                allDataShowHeight += layoutManager.getChildAt(i).getHeight();
            }
        }

        // For example, with a 1200-pixel list and three 150-pixel rows the sum is 450, so
        // stackFromEnd is turned on. Re-assigning the same layout manager makes the list lay out
        // again with the new setting.
        if (allDataShowHeight < recyclerViewHeight){
            layoutManager.setStackFromEnd(true);
            messageListView.setLayoutManager(layoutManager);
        } else if (allDataShowHeight >= recyclerViewHeight && !isKeyBoardVisible){
            layoutManager.setStackFromEnd(false);
            messageListView.setLayoutManager(layoutManager);
            dataAmountIsLarge = true;
        }
    }

    private void notifyDataSetChanged(){
        // The stacking check is posted to the list's message queue, so it runs after this call
        // returns and after the adapter change has had a chance to lay out its new rows and give
        // them heights.
        messageAdapter.notifyDataSetChanged();
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                updateRecyclerViewStackFromEndStatus();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("onSaveInstanceState");
        // chatType is saved beside chaterId and read back in onRestoreInstanceState, though
        // onCreate itself restores only the id.
        outState.putString(ChatType, chatType);
        outState.putString(ChaterId, chaterId);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() { // 广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); // 获取当前消息的动作类型

            System.out.println("chatroom 接收到广播了 action = " + action);

            // This action is checked on its own and not in the else-if chain below, so after the
            // upload update the chain simply finds no other match.
            if (action.equals(BroadcastConstants.REFRESH_UPLOAD)) {
                String chatidmsg = intent.getStringExtra("chatmsgid");
                String syncmessageid = intent.getStringExtra("syncmessageid");

                for (ChatMessageDALEx msg : listData_message) {
                    if (msg.getChatmsgid().equals(chatidmsg)) {
                        // Each list row with the broadcast's chat message id gets the send status
                        // read from the stored message with the sync message id, so the row
                        // matches the database.
                        msg.setMessageSendStatus(ChatMessageDALEx.get().queryMessageById(syncmessageid).getMessageSendStatus());
                    }
                }

                BaseChatRoomActivity.this.notifyDataSetChanged();
            }

            // These two actions carry no data for this screen; they only redraw the rows when the
            // adapter exists.
            if (action.equals(BroadcastConstants.REFRESH_CHATMESSAGE_VOICE)) {
                if (messageAdapter != null) {
                    notifyDataSetChanged();
                }
            } else if (action.equals(BroadcastConstants.REFRESH_MYICON)) {
                if (messageAdapter != null) {
                    notifyDataSetChanged();
                }
            } else if (action.equals(BroadcastConstants.REFRESH_CHATMESSAGE)) {//发送但未成功消息地回掉
                if (messageAdapter != null) {
                    String messageid = intent.getStringExtra("messageid");
                    // A missing status extra defaults to 1. Only messages recorded in
                    // sendingMessageMap get the new status; any other id just causes a redraw.
                    int messagestatus = intent.getIntExtra("messagestatus", 1);

                    //如果map内容不为空，且回掉达到了。去列表中更新显示
                    if(!TextUtils.isEmpty(messageid) && sendingMessageMap != null){
                        // The map holds the same objects as the list, so setting the status here
                        // changes the row that the redraw shows.
                        ChatMessageDALEx  chatMessageDALEx = sendingMessageMap.get(messageid);
                        if(chatMessageDALEx != null){
                            chatMessageDALEx.setMessageSendStatus(messagestatus);
                        }

                    }
                    notifyDataSetChanged();
                }
            } else if (action.equals(BroadcastConstants.REFRESH_CHATMESSAGEINFO)) {//收到聊天消息
                ChatMessageDALEx msg = (ChatMessageDALEx) intent.getSerializableExtra("message");
                // A message with a real group id belongs to this room only when chaterId is that
                // group id; otherwise it is a one-to-one message and chaterId must equal its
                // creator id as text. Anything else is ignored.
                if (!TextUtils.isEmpty(msg.getGroupid()) && !msg.getGroupid().equals(ChatGroupDALEx.NULLGROUPID)) {//群聊
                    if (!chaterId.equals(msg.getGroupid()))
                        return;
                } else {
                    if (!chaterId.equals(msg.getReccreator() + ""))
                        return;
                }

                // A length type of 2 triggers a server sync instead of inserting the broadcast
                // message itself; the default of 1 inserts the message at the newest end.
                int messagelengthtype = intent.getIntExtra("messagelengthtype", 1);
                if (messagelengthtype == 2) {
                    syncUnreadMessageWithTask();
                } else {
                    listData_message.add(0, msg);
                }
                notifyDataSetChanged();
            } else if (action.equals(BroadcastConstants.REFRESH_CHATROOM)) {
                refreshView();
            } else if (action.equals(BroadcastConstants.REFRESH_CHATGROUP_SYSTEMMESSAGE)) {
                syncUnreadMessageWithTask();
            } else if (action.equals(BroadcastConstants.CHATGROUP)) {
                String groupid = intent.getStringExtra("groupid");
                boolean isSucc = intent.getBooleanExtra("result", false);
                int code = intent.getIntExtra("type", 0);

                // Group events apply only to this room and only when the operation is flagged as
                // successful; a null group id is ignored.
                if (!isSucc || groupid == null || !groupid.equals(chaterId))
                    return;

                // One code closes the screen and the other redraws the header through refreshView;
                // any other code does nothing.
                switch (code) {
                    case 1010106:
                        BaseChatRoomActivity.this.finish();
                        break;
                    case 1010107:
                        refreshView();
                        break;
                }
            }
        }
    };

    @OnClick({R.id.chatroom_btn_send, R.id.chatroom_edt_content, R.id.chatroom_img_more, R.id.chatroom_img_voice})
    public void click(View v) {
        // Tapping the input box closes the extra panel so the panel and keyboard don't both show.
        switch (v.getId()) {
            case R.id.chatroom_img_more:
                if (moreLayoutStatus == MoreLayoutStatus.Hide) {
                    setMoreLayout(MoreLayoutStatus.Show);
                } else {
                    setMoreLayout(MoreLayoutStatus.Hide);
                }
                break;
            case R.id.chatroom_img_voice:
                if (voiceLayoutStatus == VoiceLayoutStatus.Voice) {
                    setVoiceLayout(VoiceLayoutStatus.Keyboard);
                } else {
                    setVoiceLayout(VoiceLayoutStatus.Voice);
                }
                break;
            case R.id.chatroom_edt_content:
                setMoreLayout(MoreLayoutStatus.Hide);
                break;
            case R.id.chatroom_btn_send:
                submit();
                break;
        }
    }

    /**
     * Keyboard mode shows the text box, closes the extra panel, and sets the send button from
     * whether the box already has text; Voice mode hides the keyboard and shows the hold-to-record
     * button.
     */
    private void setVoiceLayout(VoiceLayoutStatus status) {
        switch (status) {
            case Keyboard:
                voiceLayoutStatus = VoiceLayoutStatus.Keyboard;
                btn_voice.setVisibility(View.GONE);
                edt_content.setVisibility(View.VISIBLE);
                img_voice.setImageResource(R.drawable.img_chatroom_voice);
                setMoreLayout(MoreLayoutStatus.Hide);
                if (TextUtils.isEmpty(edt_content.getText().toString())) {
                    setEditLayout(EditLayoutStatus.Empty);
                } else {
                    setEditLayout(EditLayoutStatus.Edit);
                }
                break;
            case Voice:
                keyboardControl(false, edt_content);
                // From Android 6.0, audio recording and storage write need a runtime grant, so the
                // switch happens only in the callback when both are granted; on refusal the state
                // and views stay in keyboard mode.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0需要动态申请权限
                    RxPermissions.getInstance(this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if(granted) {
                                img_voice.setImageResource(R.drawable.img_chatroom_keybroad);
                                voiceLayoutStatus = VoiceLayoutStatus.Voice;
                                btn_voice.setVisibility(View.VISIBLE);
                                edt_content.setVisibility(View.GONE);
                                setEditLayout(EditLayoutStatus.Empty);
                            }
                        }
                    });
                }else{
                    img_voice.setImageResource(R.drawable.img_chatroom_keybroad);
                    voiceLayoutStatus = VoiceLayoutStatus.Voice;
                    btn_voice.setVisibility(View.VISIBLE);
                    edt_content.setVisibility(View.GONE);
                    setEditLayout(EditLayoutStatus.Empty);
                }
                break;
        }
    }

    /**
     * Showing the panel hides the keyboard and swaps the icon to the keyboard image, so a second
     * tap on the same icon reads as going back to typing.
     */
    private void setMoreLayout(MoreLayoutStatus status) {
        switch (status) {
            case Show:
                moreLayoutStatus = MoreLayoutStatus.Show;
                layout_more.setVisibility(View.VISIBLE);
                img_more.setImageResource(R.drawable.img_chatroom_keybroad);
                keyboardControl(false, edt_content);
                break;
            case Hide:
                moreLayoutStatus = MoreLayoutStatus.Hide;
                layout_more.setVisibility(View.GONE);
                img_more.setImageResource(R.drawable.img_chatroom_more);
                break;
        }
    }

    /**
     * The send button and the more icon share one slot: an empty box shows the more icon, and
     * typed text shows the send button instead.
     */
    private void setEditLayout(EditLayoutStatus status) {
        switch (status) {
            case Empty:
                editLayoutStatus = EditLayoutStatus.Empty;
                btn_submit.setVisibility(View.GONE);
                img_more.setVisibility(View.VISIBLE);
                break;
            case Edit:
                editLayoutStatus = EditLayoutStatus.Edit;
                btn_submit.setVisibility(View.VISIBLE);
                img_more.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Any inserted or removed characters switch to edit mode. For example, deleting the only
     * character gives start 0, before 1, count 0: the first check sets edit mode, then the second
     * sets empty mode.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((count > 0) || (before > 0)) {
                setMoreLayout(MoreLayoutStatus.Hide);
                setEditLayout(EditLayoutStatus.Edit);
            }
            if ((start == 0) && (count == 0)) {
                setEditLayout(EditLayoutStatus.Empty);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The keyboard is hidden and the receiver unregistered and nulled, so broadcasts no longer
        // reach this destroyed screen.
        keyboardControl(false, edt_content);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // Only the unread sync task is cancelled here, and the current conversation id is cleared
        // so the app no longer treats this room as open.
        cancelTask(task);
        CrmAppContext.getInstance().setNowChaterId(null);
        ChatVoicePlayer.getInstance().stopAndDestory();

        // Reports to the server that the conversation has been read; only on a success result are
        // the local unread counters cleared and the unread observers told.
        new SimpleTask(){
            @Override
            protected Object doInBackground(String... params) {
                return ChatMessageService.readedCallBack(chaterId, messageType);
            }

            @Override
            protected void onPostExecute(Object o) {
                if(BaseResponseEntity.TAG_SUCCESS.equals((String)o)){
                    ChatUnreadDALEx.get().clearUnread(chaterId);
                    ChatMessageDALEx.get().clearUnread(chaterId, messageType);
                    ChatObserver.notifyUnread(BaseChatRoomActivity.this);
                }
            }
        }.startTask();
    }

    @SuppressLint("StaticFieldLeak")
    public void sendMessage(final ChatMessageDALEx message) {
        // The message enters the recent list before the network send, so that list updates at once
        // and again when the result arrives.
        RecentlyMessageDALEx.get().save(message);
        sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY)); // 刷新最近消息列表

        new SimpleTask() {

            ChatMsgSendMsgEntity sendMsgEntity;

            @Override
            protected Object doInBackground(String... params) {
                sendMsgEntity = new ChatMsgSendMsgEntity();
                return sendMsgEntity.request(message);
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;

                // A result that is neither success nor empty counts as failure: the error text is
                // shown and status 3 is broadcast for the message. Success, a null result and an
                // empty result all broadcast status 2.
                if (!BaseResponseEntity.TAG_SUCCESS.equals(result) && !TextUtils.isEmpty(result)) {
                    BaseChatRoomActivity.this.onToastErrorMsg(result);
                    ChatObserver.notifyChatMessage(BaseChatRoomActivity.this, message.getChatmsgid(), 3);
                } else {
                    ChatObserver.notifyChatMessage(BaseChatRoomActivity.this, message.getChatmsgid(), 2);
                }
                sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY)); // 刷新最近消息列表
            }
        }.startTask();

    }

    /**
     * Picks from the image library arrive here; only the first selected image is sent, and an
     * empty list throws inside the try and is only logged.
     */
    private QuaroraPhotoService.OnSelectImageListener onSelectImageListener = new QuaroraPhotoService.OnSelectImageListener() {
        @Override
        public void onSelectedImage(List<ImageItem> imageItems) {
            try {
                final ImageItem imageItem = imageItems.get(0);
                new PhotoUploadTask(BaseChatRoomActivity.this, new OnCompressFileListener() {
                    @Override
                    public String onConpressFile() {
                        String tempFileId = UUID.randomUUID().toString();
                        // An image flagged as original is registered as a file record at its own
                        // path under a new random id; any other image is compressed first.
                        if (imageItem.isOrigin == 1) {//原图
                            System.out.println("FormFieldContentPicture : 原图上传");
                            FileDALEx fileDALEx = FileDALEx.get().createFileDALEx(tempFileId, imageItem.path);
                            return fileDALEx != null ? fileDALEx.getFileid() : null;
                        } else {
                            //压缩图
                            String fileName = PhotoUtils.getPhotoPath(tempFileId);
                            System.out.println("FormFieldContentPicture : 压缩上传");
                            // The compressor's success callback stores its output in the two
                            // shared fields, which are read right after startCompress returns
                            // true. On a false return an error toast is shown and no message is
                            // created.
                            if (Luban.get(BaseChatRoomActivity.this).load(new File(imageItem.path)).setFilename(fileName).setOnStartCompressListener(new OnStartCompressListener() {
                                @Override
                                public boolean onSuccess(File file) {
                                    // The file id is the file name up to the first dot, so
                                    // "abc.jpg" gives "abc".
                                    finalCompressFileId = file.getName().split("\\.")[0];
                                    finalCompressFileName = file.getAbsolutePath();
                                    return true;
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            }).startCompress()) {
                                // The record is created from the id and path that the callback
                                // stored; if creation returns null, the upload task's
                                // onPostExecute stops without a message.
                                FileDALEx fileDALEx = FileDALEx.get().createFileDALEx(finalCompressFileId, finalCompressFileName);
                                return fileDALEx != null ? fileDALEx.getFileid() : null;
                            } else {
                                BaseChatRoomActivity.this.onToastErrorMsg(BaseChatRoomActivity.this.getString(R.string.alert_compressimagefailed));
                                return null;
                            }
                        }
                    }
                }).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onCamera(final ImageItem imageItem) {
            //压缩图
            try {
                // Camera shots always take the compressed path, with no original-image option.
                new PhotoUploadTask(BaseChatRoomActivity.this, new OnCompressFileListener() {
                    @Override
                    public String onConpressFile() {
                        String tempFileId = UUID.randomUUID().toString();
                        String fileName = PhotoUtils.getPhotoPath(tempFileId);
                        System.out.println("FormFieldContentPicture : 压缩上传");
                        if (Luban.get(BaseChatRoomActivity.this).load(new File(imageItem.path)).setFilename(fileName).setOnStartCompressListener(new OnStartCompressListener() {
                            @Override
                            public boolean onSuccess(File file) {
                                finalCompressFileId = file.getName().split("\\.")[0];
                                finalCompressFileName = file.getAbsolutePath();
                                return true;
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        }).startCompress()) {
                            FileDALEx fileDALEx = FileDALEx.get().createFileDALEx(finalCompressFileId, finalCompressFileName);
                            return fileDALEx != null ? fileDALEx.getFileid() : null;
                        } else {
                            BaseChatRoomActivity.this.onToastErrorMsg(BaseChatRoomActivity.this.getString(R.string.alert_compressimagefailed));
                            return null;
                        }
                    }
                }).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * These two fields are written by every compression callback and are not tied to one task, so
     * each value is meant to be read straight after its own compression finishes.
     */
    private String finalCompressFileId = "";

    private String finalCompressFileName = "";

    /**
     * Runs when a recording finishes and hands the file name and path to a new voice upload task.
     */
    private VoiceFrameButton.VoiceButtonCallBack callBack = new VoiceFrameButton.VoiceButtonCallBack() {
        @Override
        public void startVoiceUploadTask(String currentAudioFileName, String currentAudioFilePath) {

            try {
                new VoiceUploadTask(BaseChatRoomActivity.this, currentAudioFileName, currentAudioFilePath).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Both callbacks build the compressed file through PhotoUtils from the origin URI, showing an
     * error toast and returning null if that throws; a null file id makes the upload task stop
     * before creating a message.
     */
    private QuaroraPhotoService.OnPhotoListener onPhotoListener = new QuaroraPhotoService.OnPhotoListener() {
        @Override
        public void onSelectedAlbum(String[] photoGraphPath, String[] originUri) {
            try {
                final String uri = originUri[0];
                new PhotoUploadTask(BaseChatRoomActivity.this, new OnCompressFileListener() {
                    @Override
                    public String onConpressFile() {
                        String tempFileId = UUID.randomUUID().toString();
                        FileDALEx fileDALEx = null;
                        try {
                            fileDALEx = PhotoUtils.makeCompressFile(uri, tempFileId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseChatRoomActivity.this.onToastErrorMsg(BaseChatRoomActivity.this.getString(R.string.alert_compressimagefailed));
                            return null;
                        }
                        return fileDALEx != null ? fileDALEx.getFileid() : null;
                    }
                }).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onCamera(String photoGraphPath, String originUri) {
            try {
                final String os = originUri;

                new PhotoUploadTask(BaseChatRoomActivity.this, new OnCompressFileListener() {
                    @Override
                    public String onConpressFile() {
                        FileDALEx fileDALEx = null;
                        String tempFileId = UUID.randomUUID().toString();
                        try {
                            fileDALEx = PhotoUtils.makeCompressFile(os, tempFileId);

                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseChatRoomActivity.this.onToastErrorMsg(BaseChatRoomActivity.this.getString(R.string.alert_compressimagefailed));
                            return null;
                        }
                        return fileDALEx != null ? fileDALEx.getFileid() : null;
                    }
                }).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * A location pick becomes a type 4 message whose content is the location result string, and it
     * follows the same save, insert, clear and send order as text in submit.
     */
    private QuaroraMapService.OnMapResultListener onMapResultListener = new QuaroraMapService.OnMapResultListener() {
        @Override
        public void onLocationResult(LocationInfo locationInfo) {
            String result = locationInfo.getResult();
            ChatMessageDALEx msg = createSendMessage(result, 4, null);

            if (msg == null) {
                BaseChatRoomActivity.this.onToast(BaseChatRoomActivity.this.getString(R.string.alert_abnormaldata));
                return;
            }

            // 首先保存至数据库
            ChatMessageDALEx.get().save(msg);

            // 更新数据
            listData_message.add(0, msg);
            notifyDataSetChanged();
            edt_content.setText("");

            // 发送消息
            sendMessage(msg);
        }
    };

    /**
     * Every outgoing message is built for the current conversation with this screen's messageType
     * and an initial value of 1, and the caller gets to choose the content, the message type and
     * any attached file id.
     */
    private ChatMessageDALEx createSendMessage(String content, int messagetype, String messagefileid) {
        return ChatMessageDALEx.get().createSendMessage(content, messagetype, messagefileid, messageType, 1, chaterId);
    }

    /**
     * Registers a finished recording as a file in the background, then on the UI thread creates
     * and shows a voice message and starts the file upload.
     */
    class VoiceUploadTask extends AsyncTask<String, Integer, String> {
        Context context;
        String currentAudioFileName;
        String currentAudioFilePath;

        ChatMessageDALEx chatMessageDalex;
        int second = 0;

        public VoiceUploadTask(Context context, String currentAudioFileName, String currentAudioFilePath) {
            this.context = context;
            this.currentAudioFileName = currentAudioFileName;
            this.currentAudioFilePath = currentAudioFilePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The file record's id comes from cropFileName applied to the audio file name; the
            // duration is read in the same background step for the message content.
            FileDALEx fileDALEx = FileDALEx.get().createFileDALEx(FileDALEx.cropFileName(currentAudioFileName), currentAudioFilePath);
            second = ChatVoicePlayer.getDuration(currentAudioFilePath);
            return fileDALEx != null ? fileDALEx.getFileid() : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                return;
            }
            // Voice content is the duration and the file name joined by a semicolon; for example,
            // 5 seconds and "a.amr" give "5;a.amr".
            chatMessageDalex = createSendMessage(second + ";" + currentAudioFileName, 3, s);
            if (chatMessageDalex == null) {
                BaseChatRoomActivity.this.onToast(BaseChatRoomActivity.this.getString(R.string.alert_abnormaldata));
                return;
            }

            // The file record is attached before the row is shown, and the message is inserted and
            // drawn before it is saved, which is the reverse of the text path in submit.
            chatMessageDalex.setFileDALEx(FileDALEx.get().queryById(s));
            listData_message.add(0, chatMessageDalex);
            notifyDataSetChanged();
            ChatMessageDALEx.get().save(chatMessageDalex);
            RecentlyMessageDALEx.get().save(chatMessageDalex);
            sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));

            // The upload task gets the file id and the chat message id, so the later
            // REFRESH_UPLOAD broadcast can find the row by that chat message id.
            new FileUploadMesssageTask(context, true).startTask(context, new Object[]{s, chatMessageDalex.getChatmsgid()});
        }
    }

    /**
     * Runs the given compression callback on the background thread, then creates a type 2 image
     * message with empty text and starts its upload; a null file id stops it without a message.
     */
    class PhotoUploadTask extends AsyncTask<String, Integer, String> {
        Context context;
        OnCompressFileListener listener;
        ChatMessageDALEx chatMessageDalex;

        public PhotoUploadTask(Context context, OnCompressFileListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return listener.onConpressFile();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                return;
            }
            // The file id is passed as the message's attachment, and the image file record is
            // linked to the message before the row is shown.
            chatMessageDalex = createSendMessage("", 2, s);
            if (chatMessageDalex == null) {
                BaseChatRoomActivity.this.onToast(BaseChatRoomActivity.this.getString(R.string.alert_abnormaldata));
                return;
            }

            chatMessageDalex.setFileDALEx(FileDALEx.get().queryById(s));
            listData_message.add(0, chatMessageDalex);
            notifyDataSetChanged();
            ChatMessageDALEx.get().save(chatMessageDalex);
            RecentlyMessageDALEx.get().save(chatMessageDalex);
            sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));

            new FileUploadMesssageTask(context, true).startTask(context, new Object[]{s, chatMessageDalex.getChatmsgid()});


        }
    }

    /**
     * Produces a file record id for an image, or null to abandon sending; PhotoUploadTask calls it
     * from its background step.
     */
    interface OnCompressFileListener {
        String onConpressFile();
    }

    //页面切换
    enum VoiceLayoutStatus {
        Keyboard, Voice
    }

    enum MoreLayoutStatus {
        Show, Hide
    }

    enum EditLayoutStatus {
        Empty, Edit
    }

    /**
     * Placeholder message used as a query anchor when no real message fits; this class returns
     * null, and subclasses provide one for their own message kind.
     */
    protected ChatMessageDALEx makeNullDataDalex(){//可以是ChatMessageDALEx或RecentlyMessageDALEx，子类具体实现
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("restoreInstanceState");
        // Both fields are read back from the state saved in onSaveInstanceState, which runs after
        // onCreate has already restored chaterId.
        chatType = savedInstanceState.getString(ChatType);
        chaterId = savedInstanceState.getString(ChaterId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open extra panel and only finishes the screen when it is
                // closed; the key is reported as not handled in both cases.
                if (moreLayoutStatus == MoreLayoutStatus.Show) {
                    setMoreLayout(MoreLayoutStatus.Hide);
                } else {
                    finish();
                }
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected boolean submit() {
        // Nothing is sent unless the parent's submit check passes. The content must hold more than
        // whitespace, though the untrimmed text is what gets sent.
        if (super.submit()) {
            String content = edt_content.getText().toString();

            if (!TextUtils.isEmpty(content.trim())) {
                ChatMessageDALEx msg = createSendMessage(content, 1, null);
                if (msg == null) {
                    onToast(getString(R.string.alert_abnormaldata));
                    return false;
                }

                // 首先保存至数据库
                ChatMessageDALEx.get().save(msg);

                // 更新数据
                listData_message.add(0, msg);
                notifyDataSetChanged();
                edt_content.setText("");
                // 发送消息
                sendMessage(msg);
            } else {
                onToastErrorMsg(getString(R.string.alert_cannotsendemptycontent));
            }

        }
        // True is returned whenever message creation doesn't fail, including when the parent check
        // failed or the text was empty.
        return true;
    }

}
