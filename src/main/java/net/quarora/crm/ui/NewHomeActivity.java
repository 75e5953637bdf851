/*
 * Runs the home screen: a bottom bar of four tabs (messages, office, CRM, mine), each showing a
 * fragment in main_container, with only the selected fragment visible. onCreate builds tabs and
 * fragments in initWidget, reusing any fragment the FragmentManager restored, and only then
 * registers receivers, because the app receiver's filter gathers actions from the fragments map.
 * tabMap and fragments use the fragment TAGs as keys. lastTab holds the visible tab and is saved
 * in onSaveInstanceState so a recreated activity reselects it, and broadcasts update the tab badge
 * dots and are forwarded to fragments whose views exist.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarora.widgetlib.push.QuaroraPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ChatUnreadDALEx;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.receiver.PackageReceiver;
import net.quarora.crm.ui.abstractpage.IHomePage;
import net.quarora.crm.ui.fragment.CRMFragment;
import net.quarora.crm.ui.fragment.CrmBaseFragment;
import net.quarora.crm.ui.fragment.MySelfFragment;
import net.quarora.crm.ui.fragment.NewMessageFragment;
import net.quarora.crm.ui.fragment.OfficeFragment;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;
import net.quarora.crm.widget.NetReceiver;
import net.quarora.crm.receiver.BroadcastConstants;

public class NewHomeActivity extends BasicSherlockActivity implements IHomePage {

	/**
	 * Bundle key for the tag of the selected tab.
	 */
	public static final String SAVED_CURRENT_ID = "current_id";

	/**
	 * Tab whose fragment is on screen; set by initHomeTab and by every tab click.
	 */
	private HomeTab lastTab;
	private LinearLayout tabBar;
	/**
	 * Static, so a pending second back press is shared across instances; a Timer thread resets it
	 * two seconds after the first press.
	 */
	private static Boolean isExit = false;

	NetReceiver netReceiver;
	BroadcastReceiver receiver;
	BroadcastReceiver packageReceiver;

	/**
	 * Both maps are keyed by the fragments' TAG constants and filled by the add*Fragment methods.
	 */
	Map<String, HomeTab> tabMap = new HashMap<>(4);
	Map<String, CrmBaseFragment> fragments = new HashMap<>(4);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new);
		register(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initWidget(savedInstanceState);
		// Must run after initWidget, because the receiver filter takes each fragment's
		// getBroadCastList and the fragments map is empty before that.
		registerReceiver();
		SystemLogicHelper.runAppTask(this);
		DownloadManager.getInstance().restoreInstance();
		// Binds push to an id built from a fixed prefix and the last original account;
		// unregisterReceiver unbinds the same id.
		QuaroraPushManager.getInstance().bindAccount(this, "UK100"+ CrmAppContext.getInstance().getLastOriginalAccount());
	}

	private void registerReceiver() {
		// Each receiver is registered only while its field is null, so repeated calls do not
		// register it twice.
		if (netReceiver == null) {
			netReceiver = new NetReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(netReceiver, intentFilter);
		}
		if (packageReceiver == null) {
			packageReceiver = new PackageReceiver();
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package added and removed broadcasts carry a package: data URI, so the filter needs
			// this scheme to match them.
			packageFilter.addDataScheme("package");
			registerReceiver(packageReceiver, packageFilter);
		}

		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					String action = intent.getAction();
					if (action.equals(BroadcastConstants.REFRESH_SENDQUEUE)) {
						 refreshTabMyself();
					} else if (action.equals(BroadcastConstants.REFRESH_TAB_NEWMESSAGE)) {

						// Extra group count added to the unread chat total; 0 when the extra is
						// absent.
						int parameter = intent.getIntExtra("groupmsg", 0);

						refreshTabNewMessage(parameter);
					}
					//将广播分发给已初始化的fragment
					for (CrmBaseFragment fragment : fragments.values()) {
						// Fragments whose view is not built yet are skipped, so they only see
						// broadcasts that arrive after initialization.
						if (!fragment.isInitView()) continue;
						fragment.onBroadCast(intent);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			// REFRESH_TAB_MESSAGE has no branch in onReceive and is only forwarded to fragments.
			filter.addAction(BroadcastConstants.REFRESH_TAB_MESSAGE);
			filter.addAction(BroadcastConstants.REFRESH_TAB_NEWMESSAGE);
			filter.addAction(BroadcastConstants.REFRESH_SENDQUEUE);
			//注册各fragment需要的广播

			for (CrmBaseFragment fragment : fragments.values()) {
				for (String action : fragment.getBroadCastList()) {
					filter.addAction(action);
				}
			}
			registerReceiver(receiver, filter);
		}
	}

	private void refreshTabNewMessage(int groupmsg) {
		// The dot shows whenever unread chats plus the group count is positive: 3 + 0 shows it and
		// 0 + 0 hides it. The number itself is not displayed.
		int newCount = ChatUnreadDALEx.get().countUnread();
		if (tabMap.get(NewMessageFragment.TAG) != null) {
			tabMap.get(NewMessageFragment.TAG).setNotice(newCount + groupmsg);
		}
	}

	private void refreshTabMyself() {
		// The number of send queue items that did not succeed drives the mine tab dot.
		int sendQueue = SendQueueDALEx.get().countUnSucessed();
		tabMap.get(MySelfFragment.TAG).setNotice(sendQueue);
	}

	private void unregisterReceiver() {
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
			netReceiver = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
		QuaroraPushManager.getInstance().unBindAccount(this, "UK100"+ CrmAppContext.getInstance().getLastOriginalAccount());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A failure in any teardown step below is printed instead of thrown out of onDestroy.
		try {
			unregisterReceiver();
			fragments.clear();
			// Saved here and restored in onCreate by restoreInstance.
			DownloadManager.getInstance().saveInstance();
			CrmAppContext.getInstance().exitApp();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initWidget(Bundle savedInstanceState) {
		tabBar = (LinearLayout) findViewById(R.id.home_tab_layout);
		// Clearing first keeps a repeated initWidget call from adding duplicate rows or stale
		// fragments.
		tabBar.removeAllViews();
		fragments.clear();

		// Null on a fresh start, which selects the message tab.
		String savedTag = savedInstanceState != null ? savedInstanceState.getString(SAVED_CURRENT_ID) : null;
		List<HomeTab> tabs = new ArrayList<>();
		// The order of this list is the order of the tabs on the bar; the saved tab, or else the
		// message tab, starts selected.
		tabs.add(addMessageFragment(savedTag == null || NewMessageFragment.TAG.equals(savedTag)));
		tabs.add(addOfficeFragment(OfficeFragment.TAG.equals(savedTag)));
		tabs.add(addCRMFragment(CRMFragment.TAG.equals(savedTag)));
		tabs.add(addMySelfFragment(MySelfFragment.TAG.equals(savedTag)));
		initHomeTab(tabs);
		// Badges can only be set now, since setNotice needs the row views attached in initHomeTab;
		// 0 means no group count.
		refreshTabNewMessage(0);
		refreshTabMyself();
	}


	@Override
	public void onBackPressed() {
		exitBy2Click();
	}

	// 获得消息页面
	private HomeTab addMessageFragment(boolean focus) {
		CrmBaseFragment messageFragment = (CrmBaseFragment) getSupportFragmentManager().findFragmentByTag(NewMessageFragment.TAG);
		// A fragment restored by the FragmentManager is reused and hidden, so only the selected
		// tab's fragment is shown again by handleFragment. Otherwise a new one is created and is
		// added on its first show.
		if (messageFragment != null) {
			if (messageFragment.isAdded()) {
				// commitAllowingStateLoss lets this hide commit even after state has been saved.
				getSupportFragmentManager().beginTransaction().hide(messageFragment).commitAllowingStateLoss();
			}
		} else {
			messageFragment = new NewMessageFragment();
		}
		// Reused fragments get the current activity reference as well.
		messageFragment.setActivity(this);
		fragments.put(NewMessageFragment.TAG, messageFragment);
		HomeTab tab = new HomeTab(R.drawable.tab_customer, R.drawable.tab_customer_p, getString(R.string.message), NewMessageFragment.TAG, focus);
		tabMap.put(NewMessageFragment.TAG, tab);
		return tab;
	}

	//获得办公页面
	private HomeTab addOfficeFragment(boolean focus) {
		CrmBaseFragment officeFragment = (CrmBaseFragment) getSupportFragmentManager().findFragmentByTag(OfficeFragment.TAG);
		if (officeFragment != null) {
			if (officeFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().hide(officeFragment).commitAllowingStateLoss();
			}
		} else {
			officeFragment = new OfficeFragment();
		}
		officeFragment.setActivity(this);
		fragments.put(OfficeFragment.TAG, officeFragment);
		HomeTab tab = new HomeTab(R.drawable.tab_office, R.drawable.tab_office_p, getString(R.string.office), OfficeFragment.TAG, focus);
		tabMap.put(OfficeFragment.TAG, tab);
		return tab;
	}

	/**
	 * Same reuse-or-create steps as addMessageFragment.
	 */
	private HomeTab addCRMFragment(boolean focus) {
		CrmBaseFragment crmFragment = (CrmBaseFragment) getSupportFragmentManager().findFragmentByTag(CRMFragment.TAG);
		if (crmFragment != null) {
			if (crmFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().hide(crmFragment).commitAllowingStateLoss();
			}
		} else {
			crmFragment = new CRMFragment();
		}
		crmFragment.setActivity(this);
		fragments.put(CRMFragment.TAG, crmFragment);

		HomeTab tab = new HomeTab(R.drawable.tab_crm, R.drawable.tab_crm_p, getString(R.string.crm), CRMFragment.TAG, focus);
		tabMap.put(CRMFragment.TAG, tab);
		return tab;
	}

	private HomeTab addMySelfFragment(boolean focus) {
		CrmBaseFragment myselfFragment = (CrmBaseFragment) getSupportFragmentManager().findFragmentByTag(MySelfFragment.TAG);
		if (myselfFragment != null) {
			if (myselfFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().hide(myselfFragment).commitAllowingStateLoss();
			}
		} else {
			myselfFragment = new MySelfFragment();
		}
		myselfFragment.setActivity(this);
		fragments.put(MySelfFragment.TAG, myselfFragment);
		HomeTab tab = new HomeTab(R.drawable.tab_crmmyself, R.drawable.tab_crmmyself_p, getString(R.string.mine), MySelfFragment.TAG, focus);
		tabMap.put(MySelfFragment.TAG, tab);
		return tab;
	}

	private void exitBy2Click() {
		// The first press arms exit and shows a hint; a second press before the timer clears
		// isExit finishes the activity.
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
		}
	}

	public void initHomeTab(final List<HomeTab> tabs) {
		// An empty list is rejected because the fallback below reads tabs.get(0).
		if (tabs == null || tabs.size() == 0) {
			throw new RuntimeException("请初始化 HomeTab 列表");
		}
		boolean isFound = false;
		for (final HomeTab tab : tabs) {
			// Each tab gets its own row, and HomeTab keeps that row's views through setView, so
			// setView must run before onSelect or setNotice.
			View row = LayoutInflater.from(this).inflate(R.layout.item_home_tab, null);
			TextView titleView = (TextView) row.findViewById(R.id.home_tab_title);
			ImageView iconView = (ImageView) row.findViewById(R.id.home_tab_icon);
			tab.setView(row);
			iconView.setImageResource(tab.iconResource);
			titleView.setText(tab.title);
			// Weight 1 on every row splits the bar evenly, so each of four tabs takes a quarter.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			row.setTag(tab.tag);
			tabBar.addView(row, params);

			if (tab.isSelect) {
				isFound = true;
				tab.onSelect();
				if (lastTab != null) {
					handleFragment(tab.tag, lastTab.tag);
					lastTab.onUnSelect();
				} else {
					handleFragment(tab.tag, "");
				}
				// The selected fragment then sets up the action bar for its page.
				fragments.get(tab.tag).initFragmentActionBar();
				lastTab = tab;
			}
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the visible tab does nothing.
					if (lastTab == tab)
						return;
					tab.onSelect();
					// Shows the new fragment and hides the old one in one transaction, before
					// lastTab moves on.
					handleFragment(tab.tag, lastTab.tag);
					fragments.get(tab.tag).initFragmentActionBar();
					lastTab.onUnSelect();
					lastTab = tab;
				}
			});
		}
		// No tab was marked selected, for example because a saved tag matched none of the four, so
		// the first tab is shown.
		if (!isFound) {
			lastTab = tabs.get(0);
			lastTab.onSelect();
			handleFragment(lastTab.tag, "");
			fragments.get(lastTab.tag).initFragmentActionBar();
		}
	}

	@Override
	public void register(IHomePage activity) {
		CrmObjectCache.getInstance().setHomePage(this);
	}

	@SuppressLint("ResourceAsColor")
	static class HomeTab {

		TextView tabTitle;
		ImageView tabImg;
		int selectResource, iconResource;
		String title;
		boolean isSelect;
		String tag;
		ImageView notice;

		public HomeTab(int iconResource, int selectResource, String title, String tag, boolean selected) {
			super();
			this.selectResource = selectResource;
			this.iconResource = iconResource;
			this.title = title;
			this.tag = tag;
			this.isSelect = selected;
		}

		public void setView(View row) {
			this.tabImg = (ImageView) row.findViewById(R.id.home_tab_icon);
			this.tabTitle = (TextView) row.findViewById(R.id.home_tab_title);
			this.notice = (ImageView) row.findViewById(R.id.home_tab_count_image);
		}

		public void onSelect() {
			tabTitle.setTextColor(tabTitle.getContext().getResources().getColor(R.color.blue_crm3));
			tabImg.setImageResource(selectResource);
		}

		public void onUnSelect() {
			tabTitle.setTextColor(tabTitle.getContext().getResources().getColor(R.color.gray));
			tabImg.setImageResource(iconResource);
		}

		public void setNotice(int count) {
			// Only shows or hides a dot; the dot is GONE for zero or negative counts.
			notice.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in initWidget to select the same tab after recreation.
		outState.putString(SAVED_CURRENT_ID, lastTab.tag);

	}

	private void handleFragment(String showTag, String hideTag) {
		// Nothing is shown for an empty tag, and an empty hideTag means the call only shows.
		if (TextUtils.isEmpty(showTag)) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!TextUtils.isEmpty(hideTag)) {
			Fragment hideFragment = getSupportFragmentManager().findFragmentByTag(hideTag);
			if (hideFragment != null) {
				transaction.hide(hideFragment);
			}
		}

		Fragment showFragment = getSupportFragmentManager().findFragmentByTag(showTag);
		// A fragment not yet in the manager is added under its tag so later lookups by tag find
		// it; after that it is only shown or hidden, not added again.
		if (showFragment == null) {
			transaction.add(R.id.main_container, fragments.get(showTag), showTag);
		} else {
			transaction.show(showFragment);
		}
		transaction.commit();
	}

}
