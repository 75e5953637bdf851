/*
 * Recent-chat list built on an XRecyclerView with two header views, which refreshes itself by
 * chaining two background tasks. refreshMsg syncs chat groups. When that finishes, loadUnreadMsg
 * requests unread messages, then reloads the rows from local storage, ends the refresh state and
 * notifies the tab. Both construction and pull-to-refresh enter this chain, and each task is
 * skipped while its previous run is still RUNNING. Tapping a row opens a single, entity or group
 * chat room, while a long press offers to delete that conversation's local records and unread
 * count.
 */
package net.quarora.crm.widget.listview.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatUnreadDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.entity.chatmessage.ChatMsgUnreadListEntity;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.task.basic.SyncChatGroupTask;
import net.quarora.crm.ui.DesktopDynamicMessageView;
import net.quarora.crm.ui.adapter.RecentlyChatListAdapter;
import net.quarora.crm.ui.chat.EntityChatRoomActivity;
import net.quarora.crm.ui.chat.GroupChatRoomActivity;
import net.quarora.crm.ui.chat.SingleChatRoomActivity;
import net.quarora.crm.ui.chat.BaseChatRoomActivity;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class NewChatMessageListView extends XRecyclerView{

    private NewMessageHeaderView headerView;
    private RecentlyChatListAdapter adapter_chat;
    private DesktopDynamicMessageView dynamicMessageView;
    /**
     * Handed to the adapter at construction. refreshChatMessage passes fresh query results through
     * refreshList and never reassigns this field.
     */
    private List<RecentlyMessageDALEx> data_chat = new ArrayList<>();
    /**
     * The last unread-message task, kept so a new request during a running one is skipped and so
     * it can be cancelled on detach.
     */
    private SimpleTask task;

    public NewChatMessageListView(Context context) {
        super(context);
        initView(context);
    }

    public NewChatMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewChatMessageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context mContext){
        adapter_chat = new RecentlyChatListAdapter(mContext,data_chat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);

        setRefreshProgressStyle(22);
        setLoadingMoreProgressStyle(7);

        setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);

        // Only pull-to-refresh is used, which is why onLoadMore below is empty.
        setLoadingMoreEnabled(false);
        setLoadingListener(loadingListener);
        adapter_chat.setOnItemClickListener(itemClickListener);
        setAdapter(adapter_chat);

        headerView = new NewMessageHeaderView(mContext);
        dynamicMessageView = new DesktopDynamicMessageView(mContext);
        addHeaderView(headerView);
        addHeaderView(dynamicMessageView);

        // Each construction starts the sync and unread load straight away, so the list fills
        // without the user pulling.
        refreshMsg();
    }

    public void refreshChatMessage(){
        // Rows always come from the local recent-message query, not from the network response.
        adapter_chat.refreshList(RecentlyMessageDALEx.get().queryRecentlyMessage());
    }

    public void refreshMsgGroup(Map<String ,Integer> map){
        headerView.refreshMsgGroup(map);
    }

    private SyncChatGroupTask syncChatGroupTask;

    @SuppressLint("StaticFieldLeak")
    public void loadUnreadMsg(){
        // A call made while the previous task is running is dropped rather than queued.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        task = new SimpleTask(){
            ChatMsgUnreadListEntity chatentity= new ChatMsgUnreadListEntity();

            @Override
            protected Object doInBackground(String... params) {
                String json= chatentity.request();
                // onPostExecute ignores the returned value, so the list reload, refreshComplete
                // and tab notification happen after success and failure alike.
                if (!json.equals(BaseResponseEntity.TAG_SUCCESS))
                    return json;
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            protected void onPostExecute(Object result) {
                refreshChatMessage();
                // Ends the header's refresh state, passing the current time.
                refreshComplete(CoreTimeUtils.getNowTime());
                MessageObserver.notifyTab(getContext());
            }
        };
        task.startTask();
    }

    public void refreshMsg() {
        // The same skip-while-running guard as loadUnreadMsg, here for the group sync.
        if (syncChatGroupTask != null && syncChatGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        syncChatGroupTask = new SyncChatGroupTask(getContext()) {
            @Override
            protected void onPostExecute(String result) {
                // Starts the unread load once the group sync finishes, whatever its result string.
                loadUnreadMsg();
            }
        };
        syncChatGroupTask.startTask(getContext());
    }

    private LoadingListener loadingListener =new LoadingListener() {
        @Override
        public void onRefresh() {
            refreshMsg();
        }

        @Override
        public void onLoadMore() {

        }
    };

    private RecentlyChatListAdapter.OnItemClickListener itemClickListener =new RecentlyChatListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final RecentlyMessageDALEx data) {
            // The view's context must be an Activity, or this cast throws.
            Activity mActivity = (Activity)getContext();
            Intent intent = new Intent();
            // An empty group id or the NULLGROUPID marker means a one-to-one chat keyed by user
            // number. Anything else is keyed by group id.
            if(TextUtils.isEmpty(data.getGroupid()) || data.getGroupid().equals(ChatGroupDALEx.NULLGROUPID)){
                intent.putExtra(BaseChatRoomActivity.ChaterId, data.getUsernumber());
                intent.setClass(mActivity, SingleChatRoomActivity.class);
            }else{
                ChatGroupDALEx chatgroup = (ChatGroupDALEx) ChatGroupDALEx.get().findById(data.getGroupid());
                // A group id not found in the local store falls back to the plain group room.
                if(chatgroup!=null && chatgroup.getGrouptype() == ChatGroupDALEx.GroupType_Entity){
                    intent.setClass(mActivity, EntityChatRoomActivity.class);
                }else{
                    intent.setClass(mActivity, GroupChatRoomActivity.class);
                }
                intent.putExtra(BaseChatRoomActivity.ChaterId, data.getGroupid());
            }
            getContext().startActivity(intent);
        }

        @Override
        public boolean onItemLongClick(View view, final RecentlyMessageDALEx dalex) {
            final Activity mActivity = (Activity)getContext();
            SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 3);
            dialog.setTitleText("要删除该聊天消息吗？");
            dialog.setCancelText(getContext().getString(R.string.common_cancel));
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            dialog.setConfirmText(getContext().getString(R.string.common_confirm));
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    // The same one-to-one versus group split as the tap handler decides which key
                    // is used to delete records and clear unread counts.
                    if(TextUtils.isEmpty(dalex.getGroupid()) || dalex.getGroupid().equals(ChatGroupDALEx.NULLGROUPID)){
                        RecentlyMessageDALEx.get().deleteByContactAccount(dalex.getUsernumber());
                        ChatUnreadDALEx.get().clearUnread(dalex.getUsernumber());
                    }else{
                        RecentlyMessageDALEx.get().deleteByGroupid(dalex.getGroupid());
                        ChatUnreadDALEx.get().clearUnread(dalex.getGroupid());
                    }
                    // Only an unread notification is sent here, and this view does not reload its
                    // rows itself.
                    ChatObserver.notifyUnread(mActivity);
                }
            });
            dialog.show();
            return true;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any sync or unread request still running once the view leaves the window, so their
        // completion steps do not act on it.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
        if(syncChatGroupTask != null && syncChatGroupTask.getStatus() == AsyncTask.Status.RUNNING){
            syncChatGroupTask.cancel(true);
        }
    }
}
