/*
 * Checks company notices, CRM team posts and messages, and conference calls against the server
 * that loggedIn returns, which each test stops afterwards and reads through its store. Screens are
 * reached either by building an activity from a hand-made intent or by tapping text on the office
 * tab from home(OfficeFragment.TAG), with follow() yielding the screen of the given class started
 * from the one before. Tests check a notice's readers list, the size of the crmteamdelivered
 * table, and the numbers and host of a recorded conference. The conference tests share
 * meetingWithTwoColleagues and customerPicker, which run in that order because the customer picker
 * opens from the meeting screen.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.quarora.crm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.contact.EntityContactMutiChoiceActivity;
import net.quarora.crm.ui.fragment.OfficeFragment;

/** Company notices, CRM team posts and messages, and a conference call. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {

    /**
     * Kept from logIn so that stop can shut it down and tests can read its store.
     */
    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void noticeIsListedOpenedAndMarkedRead() throws Exception {
        // The list is opened directly with the notice entity id, not through the office tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class).putExtra("entityId", EntityDALEx.Entity_Notice);
        final NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
        waitFor(() -> shot(list, "notices").contains("年终总结会通知"));
        tap(list, "年终总结会通知");
        // The tapped notice must start NoticeInfoActivity, which is then built from that very
        // intent.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeInfoActivity.class.getName(), open.getComponent().getClassName());
        final NoticeInfoActivity notice = Robolectric.buildActivity(NoticeInfoActivity.class, open).setup().get();
        // JsonArray.contains compares elements with equals, so the reader must be stored as the
        // number 1001; the string "1001" would not match.
        waitFor(() -> server.store().find("notices", "noticeid", "notice-1").getAsJsonArray("readers").contains(new JsonPrimitive(1001)));
        shot(notice, "notice");
    }

    @Test
    public void crmTeamPostsAreListedAndOpenedAndItsMessagesKept() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        tap(home, "U客团队");
        // The team list opens from the U客团队 entry and must show both posts.
        final CrmTeamListActivity team = follow(home, CrmTeamListActivity.class);
        waitFor(() -> shot(team, "crmteam").contains("年终使用技巧"));
        assertTrue(shot(team, "crmteam").contains("CRM 7.6 新功能介绍"));
        tap(team, "年终使用技巧");
        CRMTeamInfoActivity post = follow(team, CRMTeamInfoActivity.class);
        // the post's page is written under the storage folder and shown from there
        waitFor(() -> String.valueOf(shadowOf((android.webkit.WebView) post.findViewById(R.id.crmteam_webview)).getLastLoadedUrl()).endsWith("/team-2/index.html"));
        String page = shadowOf((android.webkit.WebView) post.findViewById(R.id.crmteam_webview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:///") && new java.io.File(page.substring("file://".length())).isFile());

        // The office tab is reached again before each open of the team messages.
        home = home(OfficeFragment.TAG);
        tap(home, "团队消息");
        final CRMTeamMessageActivity messages = follow(home, CRMTeamMessageActivity.class);
        waitFor(() -> shot(messages, "crmteam-messages").contains("年终使用技巧"));
        assertTrue(shot(messages, "crmteam-messages").contains("CRM 7.6 新功能介绍"));
        // the server hands the two messages over once: they are the user's now, and stay on the screen
        assertEquals(2, server.store().table("crmteamdelivered").size());
        home = home(OfficeFragment.TAG);
        tap(home, "团队消息");
        final CRMTeamMessageActivity again = follow(home, CRMTeamMessageActivity.class);
        waitFor(() -> shot(again, "crmteam-messages-again").contains("年终使用技巧"));
        // Opening the messages a second time must not add rows, while both titles still show.
        assertEquals(2, server.store().table("crmteamdelivered").size());
    }

    @Test
    public void conferenceCallFromTheOfficeTabRingsTheTwoColleaguesPicked() throws Exception {
        CallMeetingActivity meeting = meetingWithTwoColleagues();
        // The counter must read (2/19): two people picked, nineteen allowed.
        assertTrue(shot(meeting, "call-meeting").contains("(2/19)"));
        meeting.findViewById(R.id.btn_submit).performClick();
        // Submitting is done once a dialog shows the text asking the user to answer the phone and
        // wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && Screens.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), meeting.getString(R.string.alert_pleaseanswerphoneandwait)) != null);
        JsonObject conference = server.store().table("conferences").get(0);
        // The first conference row must hold the two colleagues' numbers in this exact order, and
        // user 1001 as host.
        assertEquals("[\"13800000002\",\"13800000003\"]", conference.getAsJsonArray("numbers").toString());
        assertEquals(1001, conference.get("host").getAsInt());
    }

    @Test
    public void conferenceCallCustomerPickerLeavesRoomOnlyForTheParticipantsNotYetPicked() throws Exception {
        CallMeetingActivity meeting = meetingWithTwoColleagues();
        EntityContactMutiChoiceActivity customers = customerPicker(meeting);
        tap(customers, "赵经理");
        // 19 take part at most, and the two colleagues are two of them: the picker offers room for 17 at most
        String text = shot(customers, "call-customer-pick");
        // The pattern captures N in the first "(1/N)" on the picker; when no such text exists,
        // find() fails the assertion with the shot text as message.
        java.util.regex.Matcher room = java.util.regex.Pattern.compile("\\(1/(\\d+)\\)").matcher(text);
        assertTrue(text, room.find() && Integer.parseInt(room.group(1)) <= 17);
    }

    @Test
    public void conferenceCallCustomerSearchThatMatchesNobodyShowsNoCustomers() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        tap(home, "电话会议");
        EntityContactMutiChoiceActivity customers = customerPicker(follow(home, CallMeetingActivity.class));
        String text = searchCustomers(customers, "钱");
        // The search for 钱 must list 钱工 and drop 赵经理.
        assertTrue(text, text.contains("钱工") && !text.contains("赵经理"));
        text = searchCustomers(customers, "无此人");
        // A search that matches nobody must clear the earlier result rather than leave 钱工 shown.
        assertFalse(text, text.contains("钱工"));
    }

    /** Opens the conference call from the office tab and picks the colleagues 李四 and 王五 into it. */
    private static CallMeetingActivity meetingWithTwoColleagues() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        tap(home, "电话会议");
        CallMeetingActivity meeting = follow(home, CallMeetingActivity.class);
        // The tap is scoped to the local contact list, because the customer list beside it shows
        // the same add text.
        tap(meeting.findViewById(R.id.listview_localcontact), meeting.getString(R.string.common_add));
        final ContactMutipleChoiceActivity pick = follow(meeting, ContactMutipleChoiceActivity.class);
        // 王五 must be listed before the two picks are tapped.
        waitFor(() -> shot(pick, "call-colleague-pick").contains("王五"));
        tap(pick, "李四");
        tap(pick, "王五");
        pick.findViewById(R.id.contact_mutiplechoice_submit).performClick();
        // Robolectric passes no result between activities built by hand; receiveResult hands the
        // picker's result code and data to the meeting as a reply to the intent the picker was
        // started with.
        shadowOf(meeting).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        return meeting;
    }

    /** Opens the meeting's customer picker and waits for its customers. */
    private static EntityContactMutiChoiceActivity customerPicker(CallMeetingActivity meeting) throws Exception {
        // The add button is looked for only inside the customer contact list.
        tap(meeting.findViewById(R.id.listview_entitycontact), meeting.getString(R.string.common_add));
        final EntityContactMutiChoiceActivity customers = follow(meeting, EntityContactMutiChoiceActivity.class);
        // The picker is returned only once 赵经理 is listed.
        waitFor(() -> shot(customers, "call-customer-pick").contains("赵经理"));
        return customers;
    }

    /** Types the name into the customer picker's search box and searches; answers what it shows once the search has ended. */
    private static String searchCustomers(EntityContactMutiChoiceActivity customers, String name) throws Exception {
        // The picker's first visible text field is its search box.
        Screens.field(customers.getWindow().getDecorView()).setText(name);
        tap(customers, customers.getString(R.string.common_search));
        waitFor(() -> !CalendarJobsTest.loading(false));
        return shot(customers, "call-customer-search");
    }
}
