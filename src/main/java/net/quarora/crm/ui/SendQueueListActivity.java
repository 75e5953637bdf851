/*
 * Shows two send-queue lists, unfinished and finished, behind a two-item title menu whose items'
 * onSelect shows their list and onNormal hides it. The unfinished item is added with true and the
 * finished one with false. A REFRESH_SENDQUEUE broadcast refreshes both lists; the receiver is
 * registered in onCreate and removed in onDestroy.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.quarora.widgetlib.common.navigation.NavigationTitleMenu;
import com.quarora.widgetlib.common.titlemenu.TitleMenuModel;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.widget.sendqueue.SendQueueListView;
import net.quarora.crm.widget.sendqueue.SendQueueSuccessListView;
import net.quarora.crm.receiver.BroadcastConstants;

public class SendQueueListActivity extends BasicSherlockActivity {
    SendQueueListView sendingListView;
    SendQueueSuccessListView sendingSuccessListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);

        setContentView(R.layout.activity_sendqueue_list);
        sendingListView = (SendQueueListView) findViewById(R.id.sendqueue_list_sending);
        sendingSuccessListView = (SendQueueSuccessListView) findViewById(R.id.sendqueue_list_success);

        setNavigation(new NavigationTitleMenu(this)
                .addItem(new TitleMenuModel(getString(R.string.sendqueue_unfinished), true, listener_sending))
                .addItem(new TitleMenuModel(getString(R.string.sendqueue_finished), false, listener_success))
                .build());

        // receiver is a field initializer, so it already exists when onCreate registers it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_SENDQUEUE);
        registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the REFRESH_SENDQUEUE action leads to a refresh.
            if (intent.getAction().equals(BroadcastConstants.REFRESH_SENDQUEUE)) {
                refreshView();
            }
        }
    };

    TitleMenuModel.TitleMenuEvent listener_sending = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            sendingListView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNormal() {
            sendingListView.setVisibility(View.GONE);
        }
    };

    TitleMenuModel.TitleMenuEvent listener_success = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            sendingSuccessListView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNormal() {
            sendingSuccessListView.setVisibility(View.GONE);
        }
    };

    /**
     * Both lists are refreshed whatever tab is showing, so the hidden one is up to date when it is
     * selected.
     */
    private void refreshView() {
        sendingListView.refresh();
        sendingSuccessListView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }
}
