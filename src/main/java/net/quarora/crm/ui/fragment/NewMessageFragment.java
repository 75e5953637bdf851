/*
 * Shows the message tab: a chat-message list whose per-group unread counts and tab badge are
 * refreshed from the server. refreshCount runs a background request for unread counts on resume,
 * when the page becomes visible, on pull-to-refresh and on the message-list broadcast, with at
 * most one such task running at a time. Its result is filtered to message groups stored locally
 * and passed to the list, and the sum goes to the tab badge through MessageObserver. The
 * recently-updated broadcast either refreshes the chat list at once or first fetches the unread
 * chat list in its own single background task.
 */
package net.quarora.crm.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityMsgGroupDALEx;
import net.quarora.crm.data.entity.chatmessage.ChatMsgUnreadListEntity;
import net.quarora.crm.data.entity.message.MessageUnReadCountEntity;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.widget.listview.message.NewChatMessageListView;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class NewMessageFragment extends CrmBaseFragment {

    public static final String TAG = "NewMessageFragment";
    NewChatMessageListView listView;
    SimpleTask refreshCountTask;
    SimpleTask refreshChatMsgTask;

    public NewMessageFragment() {
        super();
        // Both actions are handled in onBroadCast.
        registerBroadCast(new String[]{BroadcastConstants.REFRESH_RECENTLY, BroadcastConstants.REFRESH_MESSAGE_LIST});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view and its listener are set up only while rootview is null, so later calls return
        // the existing view.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_newmessage, container, false);

            listView = (NewChatMessageListView) rootview.findViewById(R.id.fragment_message_list);
            listView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads the messages and also re-requests group counts;
                    // load-more does nothing.
                    listView.refreshMsg();
                    refreshCount();
                }

                @Override
                public void onLoadMore() {

                }
            });

        }
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCount();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only once the view exists, because the task's result writes into listView.
        if (isInitView() && isVisibleToUser) {
            refreshCount();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the count task is cancelled here; a running chat task is left to finish.
        if(refreshCountTask != null && refreshCountTask.getStatus() == AsyncTask.Status.RUNNING){
            refreshCountTask.cancel(true);
        }
    }

    @Override
    public void onBroadCast(Intent intent) {
        String action = intent.getAction();
        if (action.equals(BroadcastConstants.REFRESH_RECENTLY)) {
            // A missing extra defaults to 1, which takes the direct-refresh branch; only 2 fetches
            // the unread chat list from the server first.
            int type = intent.getIntExtra("messagelengthtype", 1);

            if(type == 2) {
                // A running fetch is not duplicated: the broadcast is dropped, and the running
                // task's onPostExecute refreshes the list.
                if (refreshChatMsgTask != null
                        && refreshChatMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }

                refreshChatMsgTask = new SimpleTask() {
                    @Override
                    protected Object doInBackground(String... strings) {
                        ChatMsgUnreadListEntity msgUnreadListEntity = new ChatMsgUnreadListEntity();
                        return msgUnreadListEntity.request();
                    }

                    @Override
                    protected void onPostExecute(Object object) {
                        // The list is refreshed whatever the request returned.
                        listView.refreshChatMessage();
                    }
                };

                refreshChatMsgTask.startTask();
            } else {

                listView.refreshChatMessage();
            }

        } else if (action.equals(BroadcastConstants.REFRESH_MESSAGE_LIST)) {
            //重新加载未读消息
            listView.loadUnreadMsg();

            //重新加载一下Messagetab
            refreshCount();
        }
    }

    @Override
    public void initFragmentActionBar() {
        if(isAdded()) {
            activity.getDefaultNavigation().setTitle(getString(R.string.message)).getLeftButton().hide();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshCount() {
        // The same single-task guard: a call made while a request runs is ignored, not queued.
        if(refreshCountTask != null && refreshCountTask.getStatus() == AsyncTask.Status.RUNNING){
            return;
        }

        refreshCountTask = new SimpleTask() {

            // The entity is a field of the task so that onPostExecute can read the data that
            // request filled in.
            MessageUnReadCountEntity entity = new MessageUnReadCountEntity();

            @Override
            protected Object doInBackground(String... strings) {
                return entity.request();
            }

            @Override
            protected void onPostExecute(Object object) {
                // A failed request leaves the badge and the list counts as they were.
                if(BaseResponseEntity.TAG_SUCCESS.equals((String)object)){
                    Map<String, Integer> map = new HashMap<>();
                    int count = 0;
                    if(entity.data != null && entity.data.size() != 0){

                        List<EntityMsgGroupDALEx> all = EntityMsgGroupDALEx.get().findAall();
                        List<Integer> ids = new ArrayList<>();
                        for(EntityMsgGroupDALEx exx : all){
                            // Integer.valueOf throws NumberFormatException for a non-numeric group
                            // id.
                            ids.add(Integer.valueOf(exx.getMsggroupid()));
                        }

                        for(MessageUnReadCountEntity.MsgGroupModel model : entity.data){
                            // Counts for groups not stored locally are dropped. For example,
                            // server data {3:2, 9:5} with only group 3 stored locally gives the
                            // map {"3":2} and a badge count of 2.
                            if(ids.contains(model.msggroupid)){
                                map.put("" + model.msggroupid, model.count);

                                count += model.count;
                            }
                        }
                    }

                    // With empty data, a count of 0 and an empty map are still sent, which
                    // replaces the earlier counts.
                    MessageObserver.notifyMsgTab(activity, count);
                    listView.refreshMsgGroup(map);

                }
            }
        };
        refreshCountTask.startTask();
    }


}
