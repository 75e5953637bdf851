/*
 * Drives the home screen under Robolectric against a CrmServer that openHome starts and logs into
 * before each test and stop shuts down after it. Tests reach a tab with tab(), which clicks the
 * tab view tagged with a fragment's TAG, or tap visible text through Screens.tap. They then read
 * the Intent the home screen started with next() and often build that activity themselves. Results
 * are checked on screen, through the text shot returns, and in the server's store: a
 * notification's recstatus, a reminder setting, the basicdata version or a feedback record.
 * Conditions that depend on the server's replies are wrapped in waitFor instead of being read
 * once.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.ACCOUNT;
import static net.quarora.crm.CrmTestSupport.PASSWORD;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.logIn;
import static net.quarora.crm.CrmTestSupport.openLogin;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.startServer;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.DataVersionDALEx;
import net.quarora.crm.ui.chat.GroupChatRoomActivity;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.customize.CustomizeFuncCountListActivity;
import net.quarora.crm.ui.customize.CustomizeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.fragment.CRMFragment;
import net.quarora.crm.ui.fragment.MySelfFragment;
import net.quarora.crm.ui.fragment.NewMessageFragment;
import net.quarora.crm.ui.fragment.OfficeFragment;
import net.quarora.crm.ui.chat.BaseChatRoomActivity;

/** The home screen's tabs, what each tab opens, and metadata kept in sync. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Started anew in openHome for every test and stopped in stop; tests read and edit its store
     * directly to check or change what the app sees.
     */
    private CrmServer server;
    /**
     * The home screen built after the login; tab, next and most tests act on it.
     */
    private NewHomeActivity home;

    @Before
    public void openHome() throws Exception {
        server = startServer();
        // logIn returns the Intent the login screen started, and that intent becomes the home
        // screen's starting intent.
        Intent intent = logIn(openLogin(false), ACCOUNT, PASSWORD);
        // setup() takes the activity through create, start and resume so its views and fragments
        // exist; idle then runs the work it queued.
        home = Robolectric.buildActivity(NewHomeActivity.class, intent).setup().get();
        idle();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Tabs are found by view tag, and each tab's tag is the TAG of the fragment it shows; an
     * unknown tag makes findViewWithTag return null and the click throw. idle lets the fragment
     * switch finish before the caller checks visibility.
     */
    private void tab(String tag) {
        home.findViewById(R.id.home_tab_layout).findViewWithTag(tag).performClick();
        idle();
    }

    /** The next screen the home screen started, of the given class. */
    private Intent next(Class<?> screen) {
        // getNextStartedActivity removes the intent from Robolectric's record of starts, so two
        // calls in a row check two different starts; with no start it returns null and the next
        // line throws.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void tabsSwitchTheMessageTabShowsItsBadgeAndTwoBacksExit() throws Exception {
        final View messageTab = home.findViewById(R.id.home_tab_layout).findViewWithTag(NewMessageFragment.TAG);
        // The count image on the message tab becomes visible only after the unread counts reach
        // the screen, so the test waits for it before switching tabs.
        waitFor(() -> messageTab.findViewById(R.id.home_tab_count_image).getVisibility() == View.VISIBLE);
        tab(MySelfFragment.TAG);
        // Switching to MySelf must show its fragment and hide the message fragment, both found by
        // the same TAGs the tab views carry.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(MySelfFragment.TAG).isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag(NewMessageFragment.TAG).isVisible());
        // The first back press must leave the activity running; only the second one finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void messageCenterShowsGroupsAndRecentChatsAndOpensTheChat() throws Exception {
        // All three texts must be on screen at once: the system notice group, the sales group and
        // a recent chat's last message.
        waitFor(() -> {
            String text = shot(home, "message-center");
            return text.contains("系统通知") && text.contains("销售部群") && text.contains("明天上午拜访星辰科技");
        });
        tap(home, "销售部群");
        // Tapping the sales group must start the group chat with the group's id, group-sales, in
        // the ChaterId extra.
        assertEquals("group-sales", next(GroupChatRoomActivity.class).getStringExtra(BaseChatRoomActivity.ChaterId));
    }

    /** The 系统通知 group opened from the message tab, once it lists its notification. */
    private NewMessageActivity notifications(String screen) throws Exception {
        // The screen argument only names the shots. The group opens by tapping its title, and its
        // activity is built from the intent the home screen started, then awaited until the seeded
        // notice shows.
        waitFor(() -> shot(home, "messages").contains("系统通知"));
        tap(home, "系统通知");
        final NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class, next(NewMessageActivity.class)).setup().get();
        waitFor(() -> shot(messages, screen).contains("欢迎使用 CRM"));
        return messages;
    }

    @Test
    public void messageGroupListsItsNotificationsAndDeletesOne() throws Exception {
        NewMessageActivity messages = notifications("notifications");
        // Select mode comes first so that the next tap on the notice marks it instead of opening
        // it.
        tap(messages, messages.getString(R.string.alert_select));
        shot(messages, "select");
        tap(messages, "欢迎使用 CRM");
        tap(messages, messages.getString(R.string.schedule_delete));
        // The delete asks for confirmation in a dialog, whose confirm button is tapped through the
        // latest dialog's views.
        Screens.tapDialog(messages.getString(R.string.common_confirm));
        // find still returns the note-1 row afterwards, so a delete shows on the server as
        // recstatus 0 on a kept record, not as a removed one.
        waitFor(() -> server.store().find("notifications", "msgid", "note-1").get("recstatus").getAsInt() == 0);
        waitFor(() -> !shot(messages, "notification-deleted").contains("欢迎使用 CRM"));
    }

    @Test
    public void aTapAfterSelectModeIsCancelledSelectsNothingForLater() throws Exception {
        NewMessageActivity messages = notifications("notifications-again");
        tap(messages, messages.getString(R.string.alert_select));
        shot(messages, "select-cancel");
        tap(messages, messages.getString(R.string.common_cancel));
        shot(messages, "select-cancelled");
        // the notice opens nothing, and outside select mode a tap on it picks nothing
        tap(messages, "欢迎使用 CRM");
        // Select mode is entered a second time, after the tap made outside it.
        tap(messages, messages.getString(R.string.alert_select));
        idle();
        // The latest dialog may be null or an old one that is now hidden; only a dialog still
        // showing fails the check.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertFalse("asked to delete", asked != null && asked.isShowing());
        // The text view sits inside its row; climbing parents until one holds item_cb reaches the
        // row, whose checkbox must be visible in select mode.
        View row = (View) Screens.view(messages.getWindow().getDecorView(), "欢迎使用 CRM").getParent();
        while (row.findViewById(R.id.item_cb) == null) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_cb).getVisibility());
    }

    @Test
    public void reminderOfTheMessageGroupIsMuted() throws Exception {
        waitFor(() -> shot(home, "messages").contains("系统通知"));
        tap(home, "系统通知");
        final NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class, next(NewMessageActivity.class)).setup().get();
        waitFor(() -> shot(messages, "reminder").contains("客户跟进提醒"));
        // The unremind action shows a dialog with a NumberPicker; the first such picker in the
        // dialog is set to 1, and the stored setting is then checked for reminderstatus 1.
        tap(messages, messages.getString(R.string.alert_unremind));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).setValue(1);
        Screens.tapDialog(messages.getString(R.string.common_confirm));
        // The row appears only once the app's request reaches the server, so its presence is
        // awaited before any field is read.
        waitFor(() -> server.store().find("remindersettings", "reminderid", "rem-follow") != null);
        JsonObject muted = server.store().find("remindersettings", "reminderid", "rem-follow");
        // The muted reminder is stored against record cust-1 and user 1001.
        assertEquals("cust-1", muted.get("recid").getAsString());
        assertEquals(1, muted.get("reminderstatus").getAsInt());
        assertEquals(1001, muted.get("userid").getAsInt());
    }

    @Test
    public void messagesOfEveryLoadedPageStayListedInSelectMode() throws Exception {
        // twenty newer notifications fill the first page; the two seeded ones come on the second
        JsonObject seeded = server.store().find("notifications", "msgid", "note-1");
        // Each copy of note-1 keeps its other fields and gets a new msgid, a numbered title and
        // recversion 100 + i, so the twenty copies carry 101 to 120.
        for (int i = 1; i <= 20; i++) {
            JsonObject n = seeded.deepCopy();
            n.addProperty("msgid", "note-page-" + i);
            n.addProperty("msgtitle", "分页通知 " + i);
            n.addProperty("recversion", 100 + i);
            server.store().table("notifications").add(n);
        }
        waitFor(() -> shot(home, "messages").contains("系统通知"));
        tap(home, "系统通知");
        final NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class, next(NewMessageActivity.class)).setup().get();
        // 分页通知 20 has the highest recversion, 120, and must show on the first page.
        waitFor(() -> shot(messages, "first-page").contains("分页通知 20"));
        final XRecyclerView list = (XRecyclerView) messages.findViewById(R.id.message_listview);
        // The adapter's count for the first page, taken before any load more, is the base for the
        // checks that follow.
        final int firstPage = list.getAdapter().getItemCount();
        // the load-more footer, after the pull-to-refresh header and the twenty messages
        list.scrollToPosition(firstPage + 1);
        shot(messages, "first-page-end");
        // Reporting an idle scroll state with the footer in view makes the list check whether to
        // load its next page.
        list.onScrollStateChanged(XRecyclerView.SCROLL_STATE_IDLE);
        // The second page brings the two seeded notifications, so the count grows by exactly two.
        waitFor(() -> list.getAdapter().getItemCount() == firstPage + 2);
        tap(messages, messages.getString(R.string.alert_select));
        // Entering select mode must keep both loaded pages; the count is read straight after the
        // tap, with no wait.
        assertEquals(firstPage + 2, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        // Back at the top, the newest first-page message must still be listed.
        assertTrue(shot(messages, "select-two-pages").contains("分页通知 20"));
    }

    /**
     * Depth-first search for the first view of the type, the root itself before its children; the
     * loop's instanceof check ends it at once on plain views, and null comes back when nothing
     * matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void officeTabOpensTheNoticeList() throws Exception {
        tab(OfficeFragment.TAG);
        String office = shot(home, "office-tab");
        // The whole shot text is the failure message, so a missing label shows what the tab did
        // list.
        assertTrue(office, office.contains(home.getString(R.string.office_contact)) && office.contains(home.getString(R.string.office_groupchat)));
        tap(home, home.getString(R.string.office_notice));
        // Each next() consumes one started intent, so the contact check below sees only the second
        // tap's start.
        next(NoticeListActivity.class);
        tap(home, home.getString(R.string.office_contact));
        next(NewContactListActivity.class);
    }

    @Test
    public void crmTabCountsTheRecordsAndOpensTheEntityMenu() throws Exception {
        tab(CRMFragment.TAG);
        // The counter label appears once the tab's counts have loaded.
        waitFor(() -> shot(home, "crm").contains("客户总数"));
        tap(home, "客户");
        // The customer entry of the entity menu must open the list with the entity id
        // ent-customer.
        assertEquals("ent-customer", next(CustomizeListActivity.class).getStringExtra(CustomizeListActivity.TAG_ENTITY_ID));
    }

    @Test
    public void metadataChangedOnTheServerReachesTheOpenCrmTabOnce() throws Exception {
        tab(CRMFragment.TAG);
        // The header's group name as first loaded must be on screen before the server's copy
        // changes.
        waitFor(() -> shot(home, "crm-before-sync").contains("销售简报"));
        // the administrator renames the header's group; the server's basicdata version rises with the row
        JsonObject func = server.store().find("funcactivesync", "anafuncid", "func-customers");
        // The rename and touch run while holding the store's monitor, so any code that also locks
        // the store sees both changes or neither.
        synchronized (server.store()) {
            // Only the 年终简报 part of the new name is looked for later.
            func.getAsJsonObject("groupmark_lang").addProperty("cn", "{NOW}年终简报");
            server.store().touch(func);
        }
        // Read after touch, this is the version the app must end up storing for basicdata.
        final int version = server.store().versions().get("basicdata").getAsInt();
        // the next reply the app gets (the customer list that the tab opens) carries the versions; the sync fetches
        // the row, and the tab's header, still open behind the list, shows it
        tap(home, "客户");
        // The list activity is built but not kept; the header checked next belongs to the home
        // screen's CRM tab.
        Robolectric.buildActivity(CustomizeListActivity.class, next(CustomizeListActivity.class)).setup();
        waitFor(() -> shot(home, "crm-synced").contains("年终简报"));
        // The stored basicdata recversion must equal the server's version exactly.
        waitFor(() -> ((DataVersionDALEx) DataVersionDALEx.get().findById("basicdata")).getRecversion() == version);
        // with the version stored, later replies start no sync
        assertTrue(DataVersionDALEx.get().getInCrementDataList(server.store().versions().entrySet().stream()
                .collect(java.util.stream.Collectors.toMap(e -> e.getKey(), e -> e.getValue().getAsInt()))).isEmpty());
    }

    @Test
    public void counterOpensTheTableOfItsRecords() throws Exception {
        tab(CRMFragment.TAG);
        waitFor(() -> shot(home, "crm-counters").contains("客户总数"));
        // Tapping the counter opens its record table, which is built here so that it loads and
        // lists the customer.
        tap(home, "客户总数");
        final CustomizeFuncCountListActivity table = Robolectric.buildActivity(CustomizeFuncCountListActivity.class, next(CustomizeFuncCountListActivity.class)).setup().get();
        waitFor(() -> shot(table, "counter").contains("北京星辰科技"));
    }

    @Test
    public void feedbackIsSaved() throws Exception {
        tab(MySelfFragment.TAG);
        tap(home, "意见反馈");
        final CustomizeAddActivity form = Robolectric.buildActivity(CustomizeAddActivity.class, next(CustomizeAddActivity.class)).setup().get();
        waitFor(() -> shot(form, "feedback").contains("反馈内容"));
        // The form's first visible text field takes the feedback content.
        Screens.field(form.getWindow().getDecorView()).setText("列表页加载太慢");
        // The right navigation button submits the form, and the record then appears in the
        // server's feedback records.
        form.getDefaultNavigation().getRightButton().performClick();
        final List<JsonObject> saved = server.store().records(EntityDALEx.Entity_FeedBack);
        waitFor(() -> !saved.isEmpty());
        // The first saved record's content must equal the typed text.
        assertEquals("列表页加载太慢", saved.get(0).get("content").getAsString());
    }
}
