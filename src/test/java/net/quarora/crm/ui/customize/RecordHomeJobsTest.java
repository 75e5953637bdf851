/*
 * Walks a record's home page and the screens its tabs open, plus the message tab's desktop feed,
 * under Robolectric against a CrmServer that loggedIn starts before each test. Navigation runs
 * through shared helpers: entityList opens an entity's list from the CRM tab, recordHome taps a
 * row into CustomizeDynamicActivity, tab taps a label and follows the screen it starts, and
 * swipeTo moves the tab strip a page. The two pick helpers, longPressDelete and see drive pickers,
 * delete boxes and waits. Screens load asynchronously, so each step waits for text before tapping.
 * Results are checked both on screen through shot and in the server's store, whose JsonObjects are
 * polled as the server changes them.
 */
package net.quarora.crm.ui.customize;

import static net.quarora.crm.CrmTestSupport.done;
import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.ui.ContactSelectFromPhoneActivity;
import net.quarora.crm.ui.DecisionTreeActivity;
import net.quarora.crm.ui.EntityContactsListActivity;
import net.quarora.crm.ui.EntityListActivity;
import net.quarora.crm.ui.EntitySelectFromPhoneAddActivity;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.RepositoryActivity;
import net.quarora.crm.ui.RepositoryJobsTest;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.ui.SessionFailedActivity;
import net.quarora.crm.ui.chat.BaseChatRoomActivity;
import net.quarora.crm.ui.chat.EntityChatRoomActivity;
import net.quarora.crm.ui.connection.ConnectionActivity;
import net.quarora.crm.ui.connection.ConnectionAddActivity;
import net.quarora.crm.ui.connection.ConnectionEntitySelectActivity;
import net.quarora.crm.ui.connection.ConnectionRecSelectActivity;
import net.quarora.crm.ui.contract.EntityReturnMoneyListActivity;
import net.quarora.crm.ui.expandfield.EntityMultiSelectActivity;
import net.quarora.crm.ui.order.EntityOrderReturnMoneyListActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowAddCaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;
import server.Store;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.fragment.CRMFragment;
import net.quarora.crm.ui.fragment.NewMessageFragment;

/**
 * A record's home page with its header, tab strip and feed, and its tabs (related
 * records, connections, contacts, relation tree, payments, group chat, documents), its sales stages, and the desktop
 * feed of the message tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordHomeJobsTest {

    /**
     * The application context supplies string resources where no activity is at hand.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests read and change this server's store. Two tests stop it early to make requests fail.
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

    /** Waits until the screen shows the text; else keeps a shot of what it shows. */
    static void see(Activity a, String text) throws Exception {
        // Only the assertion error from waitFor is caught. It is rethrown after the shot, so the
        // test still fails but the failing screen is kept.
        try {
            waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
        } catch (AssertionError e) {
            shot(a, "debug-" + a.getClass().getSimpleName());
            throw e;
        }
    }

    /** CRM tab -> the entity's menu: its list. */
    static CustomizeListActivity entityList(String entity) throws Exception {
        // The entity's menu label appears only once the CRM tab has loaded its menus, hence the
        // wait before the tap.
        NewHomeActivity home = home(CRMFragment.TAG);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains(entity));
        Screens.tap(home, entity);
        return follow(home, CustomizeListActivity.class);
    }

    /** The record's row in the list: the record's home page. */
    static CustomizeDynamicActivity recordHome(CustomizeListActivity list, String record) throws Exception {
        // It waits twice, for the row in the list and then for the page to show the record's name,
        // so callers always get a loaded page.
        waitFor(() -> texts(list.getWindow().getDecorView()).contains(record));
        Screens.tap(list, record);
        CustomizeDynamicActivity page = follow(list, CustomizeDynamicActivity.class);
        waitFor(() -> texts(page.getWindow().getDecorView()).contains(record));
        return page;
    }

    /**
     * Goes from the CRM tab straight to the record's page.
     */
    static CustomizeDynamicActivity recordHome(String entity, String record) throws Exception {
        return recordHome(entityList(entity), record);
    }

    /** The record home's tab, once it shows: the screen it opens. */
    static <T extends Activity> T tab(CustomizeDynamicActivity page, String label, Class<T> screen) throws Exception {
        // Tab labels show only after the page has loaded its strip, so the wait comes before the
        // tap.
        waitFor(() -> texts(page.getWindow().getDecorView()).contains(label));
        Screens.tap(page, label);
        return follow(page, screen);
    }

    @Test
    public void homeShowsTheRecordItsTabsAndFeedAndAFollowUpIsCommentedAndLiked() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        // It waits for both a feed entry and a tab label, so the header, strip and feed have all
        // loaded before the shot.
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("下周上门演示") && texts(page.getWindow().getDecorView()).contains("客户关系"));
        String text = shot(page, "record-home");
        assertTrue(text, text.contains("010-88880001") && text.contains("联系人") && text.contains("商机"));

        // the header's follow button
        page.findViewById(R.id.dynamic_iv_care).performClick();
        // The follow is checked in the store, where the first ent-customer record gains a
        // followers field.
        waitFor(() -> server.store().records("ent-customer").get(0).has("followers"));

        // the tab menu adds a follow-up under the customer
        waitFor(() -> page.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE);
        // The right navigation button shows only once the page's tab menu has loaded.
        page.getDefaultNavigation().getRightButton().performClick();
        shot(page, "record-home-menu");
        Screens.tap(page, "跟进记录");
        CustomizeAddActivity add = follow(page, CustomizeAddActivity.class);
        // Screens.field answers the form's text field, and it stays null until the form has been
        // built.
        waitFor(() -> Screens.field(add.getWindow().getDecorView()) != null);
        Screens.field(add.getWindow().getDecorView()).setText("客户确认了演示议程");
        add.getDefaultNavigation().getRightButton().performClick();
        RecordJobsTest.confirm(app.getString(R.string.common_success));
        // Saving closes the form, and the new follow-up must appear in the page's feed.
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("客户确认了演示议程"));
        text = shot(page, "record-home-followup");
        assertTrue(text, text.contains("跟进内容") && text.contains("张三"));

        Screens.tap(page, app.getString(R.string.dynamic_like));
        // The newest dynamics entry, last in the table, is the follow-up just saved. It is read
        // once and then polled, so the store's likes and comments must land in this same object.
        JsonObject item = server.store().table("dynamics").get(server.store().table("dynamics").size() - 1);
        waitFor(() -> item.getAsJsonArray("praiseusers").size() == 1);
        Screens.tap(page, app.getString(R.string.dynamic_comment));
        // The comment box is the latest dialog. Its field takes the text and its send button posts
        // it.
        Screens.field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("好的，我来准备演示环境");
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_add_send).performClick();
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("好的，我来准备演示环境"));
        shot(page, "record-home-comment");
        // The comment is checked on the server object as well as on screen.
        assertEquals("好的，我来准备演示环境", item.getAsJsonArray("commentlist").get(0).getAsJsonObject().get("comments").getAsString());
    }

    @Test
    public void relatedTabListsTheRecordsOfTheRecordAddsOneAndLongPressDeletesOne() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        EntityListActivity related = tab(page, "商机", EntityListActivity.class);
        waitFor(() -> texts(related.getWindow().getDecorView()).contains("星辰科技 CRM 采购"));
        String text = shot(related, "record-related");
        // The seeded opportunity's amount shows in the related list.
        assertTrue(text, text.contains("120000"));

        // the tab's add: the form comes with the customer filled in, and the opportunity goes through its approval flow
        waitFor(() -> related.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE);
        related.getDefaultNavigation().getRightButton().performClick();
        // The add form starts asynchronously. Peeking leaves the intent in place until an intent
        // exists, and follow then takes it.
        waitFor(() -> shadowOf(related).peekNextStartedActivity() != null);
        CustomizeAddActivity add = follow(related, CustomizeAddActivity.class);
        see(add, "北京星辰科技");
        // edits answers the form's text fields in screen order. The first two take the title and
        // the amount.
        RecordJobsTest.edits(add.getWindow().getDecorView()).get(0).setText("星辰科技 二期扩容");
        RecordJobsTest.edits(add.getWindow().getDecorView()).get(1).setText("80000");
        shot(add, "record-related-add");
        add.getDefaultNavigation().getRightButton().performClick();
        // Saving this entity starts its approval form instead of finishing, so the case must be
        // submitted before the record exists.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        EntityWorkflowAddCaseActivity apply = follow(add, EntityWorkflowAddCaseActivity.class);
        see(apply, "总经理审批");
        apply.getDefaultNavigation().getRightButton().performClick();
        RecordJobsTest.confirm(app.getString(R.string.common_success));
        // back on the tab's list, pulled down to refresh
        RecordJobsTest.views(related.getWindow().getDecorView(), XRecyclerView.class).get(0).refresh();
        see(related, "星辰科技 二期扩容");
        text = shot(related, "record-related-added");
        assertTrue(text, text.contains("80000") && text.contains("星辰科技 CRM 采购"));

        // After the add the store holds two opportunities, so one delete must leave exactly one.
        longPressDelete(related, "星辰科技 CRM 采购");
        waitFor(() -> server.store().records("ent-opportunity").size() == 1);
        waitFor(() -> !texts(related.getWindow().getDecorView()).contains("星辰科技 CRM 采购"));
    }

    @Test
    public void manyToManyTabLinksAnExistingRecordAndLongPressUnlinksIt() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "上海云帆贸易");
        EntityListActivity related = tab(page, "参与商机", EntityListActivity.class);
        waitFor(() -> related.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE);
        // The right button opens a wheel picker. Choosing the existing-records option starts the
        // multi-select for a result.
        related.getDefaultNavigation().getRightButton().performClick();
        pick("已有商机");
        // The select screen is started for a result. The test builds it from the captured intent
        // and hands its result back by hand.
        ShadowActivity.IntentForResult choose = shadowOf(related).getNextStartedActivityForResult();
        EntityMultiSelectActivity select = Robolectric.buildActivity(EntityMultiSelectActivity.class, choose.intent).setup().get();
        see(select, "星辰科技 CRM 采购");
        Screens.tap(select, "星辰科技 CRM 采购");
        shot(select, "record-link-choose");
        select.findViewById(R.id.btn_confirm).performClick();
        // receiveResult delivers the select screen's result code and data to the tab, as the
        // system would when the screen returns.
        shadowOf(related).receiveResult(choose.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        see(related, "星辰科技 CRM 采购");
        shot(related, "record-linked");

        // on a many-to-many tab the long press takes the link away; the opportunity stays
        longPressDelete(related, "星辰科技 CRM 采购");
        waitFor(() -> !texts(related.getWindow().getDecorView()).contains("星辰科技 CRM 采购"));
        shot(related, "record-unlinked");
        // The link table empties while the opportunity count stays at one.
        assertTrue(server.store().table("rellinks").isEmpty());
        assertEquals(1, server.store().records("ent-opportunity").size());
    }

    @Test
    public void connectionsListTheLinkedRecordsAndLongPressDeletesOne() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        ConnectionActivity connections = tab(page, "关系", ConnectionActivity.class);
        waitFor(() -> texts(connections.getWindow().getDecorView()).contains("客户的年度采购商机"));
        String text = shot(connections, "record-connections");
        assertTrue(text, text.contains("星辰科技 CRM 采购") && text.contains("上海云帆贸易"));
        // Deleting one connection must bring the store's connections table down to one row, and
        // the row must leave the screen.
        longPressDelete(connections, "客户的年度采购商机");
        waitFor(() -> server.store().table("connections").size() == 1);
        waitFor(() -> !texts(connections.getWindow().getDecorView()).contains("客户的年度采购商机"));
    }

    /** After the entity is changed, the record picked for the old entity is not linked. */
    @Test
    public void changingTheEntityOfANewConnectionDropsTheRecordPickedBefore() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        ConnectionActivity connections = tab(page, "关系", ConnectionActivity.class);
        // The entity is picked, then a record of it, then a different entity. The record picked
        // first must not survive the change.
        connections.getDefaultNavigation().getRightButton().performClick();
        ConnectionAddActivity add = follow(connections, ConnectionAddActivity.class);
        pick(add, "实体", ConnectionEntitySelectActivity.class, "商机");
        pick(add, add.getString(R.string.clockin_history), ConnectionRecSelectActivity.class, "星辰科技 CRM 采购");
        pick(add, "实体", ConnectionEntitySelectActivity.class, "联系人");
        // The count before saving shows that the save adds no connection.
        int before = server.store().table("connections").size();
        add.getDefaultNavigation().getRightButton().performClick();
        // idle runs the save's queued work before the screen text is read.
        idle();
        String text = shot(add, "connection-entity-changed");
        assertTrue(text, !text.contains("星辰科技 CRM 采购"));
        assertEquals(before, server.store().table("connections").size());
    }

    /** Taps the connection form's field by its label, then the row in the picker it opens, and hands the pick back. */
    private static void pick(ConnectionAddActivity add, String label, Class<? extends Activity> picker, String row) throws Exception {
        Screens.tap(add, label);
        // The picker is started for a result, so it is built from the captured intent.
        ShadowActivity.IntentForResult next = shadowOf(add).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(picker, next.intent).setup().get();
        waitFor(() -> shot(list, "connection-pick").contains(row));
        Screens.tap(list, row);
        // The first idle lets the picker set its result after the tap. The second lets the form
        // apply the returned pick before the next field is tapped.
        idle();
        shadowOf(add).receiveResult(next.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    @Test
    public void contactsTabListsTheCustomersContactsAndAddsOneFromThePhone() throws Exception {
        // Registers the address-book provider with one contact, so the phone import has a row to
        // list.
        PhoneAddressBook.install("王建国", "+86 139-1234-5678");
        // Both permissions are granted up front, so the contact and storage checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        EntityContactsListActivity contacts = tab(page, "联系人", EntityContactsListActivity.class);
        see(contacts, "赵经理");
        String text = shot(contacts, "record-contacts");
        // Only this customer's contacts are listed, and a contact of another customer is absent.
        assertTrue(text, text.contains("钱工") && !text.contains("孙总"));

        contacts.findViewById(R.id.actionbar_img_right).performClick();
        // The action bar button opens a dialog, and its phone-import entry starts the phone
        // contact list.
        Screens.tapDialog("从手机通讯录导入");
        ContactSelectFromPhoneActivity phone = follow(contacts, ContactSelectFromPhoneActivity.class);
        waitFor(() -> texts(phone.getWindow().getDecorView()).contains("王建国"));
        shot(phone, "record-contacts-phone");
        Screens.tap(phone, "王建国");
        phone.getDefaultNavigation().getRightButton().performClick();
        EntitySelectFromPhoneAddActivity add = follow(phone, EntitySelectFromPhoneAddActivity.class);
        waitFor(() -> texts(add.getWindow().getDecorView()).contains("王建国"));
        shot(add, "record-contacts-add");
        add.getDefaultNavigation().getRightButton().performClick();
        RecordJobsTest.confirm(app.getString(R.string.common_success));
        waitFor(() -> texts(contacts.getWindow().getDecorView()).contains("王建国"));
        JsonObject added = server.store().records(EntityDALEx.Entity_Contact).get(0);
        // The number is stored without its plus sign, spaces and dashes, so +86 139-1234-5678
        // becomes 8613912345678. It is linked to cust-1, the customer the page shows.
        assertEquals("8613912345678", added.get("mobilephone").getAsString());
        assertEquals("cust-1", added.get("relaterecid").getAsString());
        // the record home behind reloads its buttons after the add: that load ends before the server stops
        waitFor(() -> done(page, CustomizeDynamicActivity.class, "dynamicPluginTask"));
    }

    @Test
    public void customerRelationTabDrawsTheTreeOfConnectedCustomers() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        DecisionTreeActivity tree = tab(page, "客户关系", DecisionTreeActivity.class);
        // Robolectric's WebView loads nothing, so the test calls the client's onPageFinished
        // itself with the last loaded URL to start the tree's data load.
        WebView web = RecordJobsTest.views(tree.getWindow().getDecorView(), WebView.class).get(0);
        // the web view has loaded the tree page
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Once the data arrives, the last evaluated script starts with initDecisionTree.
        // String.valueOf turns a null into text while no script has run.
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("initDecisionTree"));
        shot(tree, "record-tree");
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("北京星辰科技") && js.contains("上海云帆贸易") && js.contains("销售部"));
    }

    @Test
    public void customerRelationTabWithoutTheServerSaysItCannotConnect() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        DecisionTreeActivity tree = tab(page, "客户关系", DecisionTreeActivity.class);
        WebView web = RecordJobsTest.views(tree.getWindow().getDecorView(), WebView.class).get(0);
        // Stopping the server after the page opens but before the finished call makes the tree's
        // data request fail.
        server.stop();
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The failure shows as a dialog with the cannot-connect message.
        waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.alert_failedconnectserver)));
    }

    @Test
    public void aNewOpportunityStartsAtTheFirstStageIsSavedAndPushedToTheNext() throws Exception {
        // the opportunity is added through its approval flow (flow-opp)
        CustomizeListActivity list = entityList("商机");
        waitFor(() -> list.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE);
        list.getDefaultNavigation().getRightButton().performClick();
        // The right button shows a menu, and its add entry opens the form.
        RecordJobsTest.tap(list.getWindow().getDecorView(), "新增");
        CustomizeAddActivity add = follow(list, CustomizeAddActivity.class);
        // At least two text fields must exist before typing, since the form builds after its
        // layout loads.
        waitFor(() -> RecordJobsTest.edits(add.getWindow().getDecorView()).size() >= 2);
        RecordJobsTest.edits(add.getWindow().getDecorView()).get(0).setText("云帆贸易 年度服务");
        RecordJobsTest.edits(add.getWindow().getDecorView()).get(1).setText("50000");
        add.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        EntityWorkflowAddCaseActivity apply = follow(add, EntityWorkflowAddCaseActivity.class);
        see(apply, "总经理审批");
        apply.getDefaultNavigation().getRightButton().performClick();
        RecordJobsTest.confirm(app.getString(R.string.common_success));
        // back on the list, pulled down to refresh
        RecordJobsTest.views(list.getWindow().getDecorView(), XRecyclerView.class).get(0).refresh();

        // The list was refreshed, so the new record's row can be tapped.
        CustomizeDynamicActivity page = recordHome(list, "云帆贸易 年度服务");
        // A new opportunity's home shows the first stage's name.
        see(page, "初步接洽");
        shot(page, "record-stage");
        // the stage row opens the stages once their steps have loaded
        waitFor(() -> {
            Screens.tap(page, "初步接洽");
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        SalesStageActivity stages = follow(page, SalesStageActivity.class);
        waitFor(() -> texts(stages.getWindow().getDecorView()).contains("确认客户需求"));
        // Two step rows are ticked and then saved.
        Screens.tap(stages, "确认客户需求");
        Screens.tap(stages, "拜访关键决策人");
        shot(stages, "record-stage-events");
        Screens.tap(stages, app.getString(R.string.common_save));
        RecordJobsTest.confirm(app.getString(R.string.common_success));
        JsonObject opp = server.store().records("ent-opportunity").get(0);
        assertEquals("云帆贸易 年度服务", opp.get("recname").getAsString());
        // The store's stageevents map must then hold 1 under ev-opp-1-2.
        assertEquals(1, opp.getAsJsonObject("stageevents").get("ev-opp-1-2").getAsInt());

        // a tab of the strip takes the tap itself
        View tab = Screens.view(stages.getWindow().getDecorView(), "方案报价");
        // The label's own view is not clickable, so the loop climbs parents to the first clickable
        // one, which is the tab.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // The push button shows on the tab of a later stage.
        waitFor(() -> texts(stages.getWindow().getDecorView()).contains(app.getString(R.string.salesstage_pushtostage)));
        Screens.tap(stages, app.getString(R.string.salesstage_pushtostage));
        Screens.tapDialog(app.getString(R.string.common_confirm));
        RecordJobsTest.confirm(app.getString(R.string.common_success));
        // After the confirm, the opportunity's recstageid becomes stage-opp-2. opp is the store
        // object read above, so the update must land in it.
        assertEquals("stage-opp-2", opp.get("recstageid").getAsString());
        shot(stages, "record-stage-pushed");
        // The record home behind the stage screen refreshes to show the new stage.
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("方案报价"));
    }

    /** Long-presses the row that shows the text and confirms the delete box. */
    private void longPressDelete(Activity screen, String row) throws Exception {
        // find locates the row by its text and longPress raises the delete box. The confirm is
        // tapped inside the dialog that carries the delete-confirm message.
        RecordJobsTest.longPress(RecordJobsTest.find(screen.getWindow().getDecorView(), row));
        RecordJobsTest.tap(RecordJobsTest.dialog(app.getString(R.string.alert_deleteconfirm)).getWindow().getDecorView(), app.getString(R.string.common_confirm));
    }

    /** Swipes the record's tab strip, four tabs a page, on to the page of the tab. */
    static void swipeTo(Activity page, String tab) throws Exception {
        waitFor(() -> texts(page.getWindow().getDecorView()).contains(tab));
        View v = Screens.view(page.getWindow().getDecorView(), tab);
        // Climbs from the label to the view placed directly inside a ViewPager. That pager is the
        // strip.
        while (!(v.getParent() instanceof ViewPager)) {
            v = (View) v.getParent();
        }
        ViewPager strip = (ViewPager) v.getParent();
        // The strip moves exactly one page on, so from page 0 it lands on page 1. A tab two pages
        // away would need two calls.
        strip.setCurrentItem(strip.getCurrentItem() + 1);
        idle();
    }

    @Test
    public void chatTabOpensTheRecordsGroupChatWhoseMessagesAreThereOnReopening() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        swipeTo(page, "群聊");
        shot(page, "record-home-tabs");
        Screens.tap(page, "群聊");
        // the record has no group yet: the tab makes one for it, then opens its room
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        EntityChatRoomActivity room = follow(page, EntityChatRoomActivity.class);
        // The group is found in the store by businessid cust-1, the customer shown, and it must be
        // named after that customer.
        JsonObject group = server.store().find("chatgroups", "businessid", "cust-1");
        assertEquals("北京星辰科技", group.get("chatgroupname").getAsString());
        for (String said : new String[] {"报价单已发给赵经理", "周三上午一起去拜访"}) {
            // the room orders messages by their second sent, as a user types no two in one
            waitFor(() -> server.store().find("chatmessages", "reccreated", Store.now()) == null);
            ((EditText) room.findViewById(R.id.chatroom_edt_content)).setText(said);
            // The send button posts the text typed into the room's field.
            room.findViewById(R.id.chatroom_btn_send).performClick();
            // The loop waits until the store holds the message, so the next one is sent in a later
            // second.
            waitFor(() -> server.store().find("chatmessages", "chatcon", said) != null);
        }
        shot(room, "record-chat");
        room.getDefaultNavigation().getLeftButton().performClick();
        // The left navigation button finishes the room.
        assertTrue(room.isFinishing());

        Screens.tap(page, "群聊");
        // Tapping the tab again opens the room of the existing group.
        EntityChatRoomActivity again = follow(page, EntityChatRoomActivity.class);
        see(again, "周三上午一起去拜访");
        // the room's load of its stored messages and the server's newer ones have ended
        waitFor(() -> done(again, BaseChatRoomActivity.class, "loadMoreTask") && done(again, BaseChatRoomActivity.class, "task"));
        String text = shot(again, "record-chat-reopened");
        assertTrue(text, text.contains("北京星辰科技"));
        for (String said : new String[] {"报价单已发给赵经理", "周三上午一起去拜访"}) {
            // Each message must appear exactly once, with equal first and last index, so stored
            // and fetched messages are not shown twice.
            assertTrue(text, text.contains(said) && text.indexOf(said) == text.lastIndexOf(said));
        }
        // The message is stored under the group created for the record.
        assertEquals(group.get("chatgroupid").getAsString(), server.store().find("chatmessages", "chatcon", "周三上午一起去拜访").get("groupid").getAsString());
    }

    @Test
    public void documentsTabListsTheRecordsDocumentWhichDownloadsAndOpens() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        swipeTo(page, "文档");
        Screens.tap(page, "文档");
        RepositoryActivity docs = follow(page, RepositoryActivity.class);
        see(docs, "星辰科技合作方案.txt");
        String text = shot(docs, "record-documents");
        assertTrue(text, text.contains("客户文档"));
        // a document of a record downloads on a tap, and opens in a viewer on the next
        RepositoryJobsTest.row(docs.getWindow().getDecorView(), "星辰科技合作方案.txt").performClick();
        // The download row for doc-2 must exist and reach state 3 before its file is read.
        waitFor(() -> DownloadBeanDALEx.get().queryById("doc-2") != null && DownloadBeanDALEx.get().queryById("doc-2").getDownloadstate() == 3);
        File file = new File(DownloadBeanDALEx.get().queryById("doc-2").getAbsolutePath());
        // The file must hold the seeded document text, decoded as UTF-8.
        assertEquals("星辰科技 CRM 合作方案：一期 20 个账号，下周演示。", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The server counts the download exactly once.
        waitFor(() -> server.store().find("documents", "documentid", "doc-2").get("downloadcount").getAsInt() == 1);
        shot(docs, "record-documents-downloaded");
        RepositoryJobsTest.row(docs.getWindow().getDecorView(), "星辰科技合作方案.txt").performClick();
        // The second tap starts a viewer with ACTION_VIEW and a content URI, whose stream must
        // yield the same bytes as the file.
        Intent view = shadowOf(docs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertArrayEquals(Files.readAllBytes(file.toPath()), RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData()).readAllBytes());
    }

    /** Picks the choice on the wheel of the picker shown last and confirms it. */
    private static void pick(String choice) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = RecordJobsTest.views(root, NumberPicker.class).get(0);
        // The wheel's value is the choice's index among its displayed values, so the choice must
        // be one of the values shown.
        wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(choice));
        root.findViewById(R.id.id_tv_confirm).performClick();
    }

    @Test
    public void moneyTabListsPlansAndPaymentsAndAPaymentIsAddedAndDeleted() throws Exception {
        CustomizeDynamicActivity page = recordHome("商机", "星辰科技 CRM 采购");
        EntityReturnMoneyListActivity money = tab(page, "回款", EntityReturnMoneyListActivity.class);
        see(money, "汇款人：北京星辰科技");
        String text = shot(money, "record-money");
        // The seeded opportunity's money tab shows a partial payment status beside its amounts.
        assertTrue(text, text.contains("部分回款") && text.contains("90000") && text.contains("120000"));

        waitFor(() -> money.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE);
        money.getDefaultNavigation().getRightButton().performClick();
        // The payment-record entry of the wheel opens the add form.
        pick("回款记录");
        CustomizeAddActivity add = follow(money, CustomizeAddActivity.class);
        // The form has at least three text fields. The amount goes in the first and the payer in
        // the second.
        waitFor(() -> RecordJobsTest.edits(add.getWindow().getDecorView()).size() >= 3);
        RecordJobsTest.edits(add.getWindow().getDecorView()).get(0).setText("30000");
        RecordJobsTest.edits(add.getWindow().getDecorView()).get(1).setText("北京星辰科技财务部");
        shot(add, "record-money-add");
        add.getDefaultNavigation().getRightButton().performClick();
        RecordJobsTest.confirm(app.getString(R.string.common_success));
        waitFor(() -> texts(money.getWindow().getDecorView()).contains("已回款"));
        text = shot(money, "record-money-paid");
        // The new payment changes the status text, and the list shows the payer and 60000.
        assertTrue(text, text.contains("汇款人：北京星辰科技财务部") && text.contains("60000"));

        longPressDelete(money, "汇款人：北京星辰科技财务部");
        // Deleting the added payment leaves one order record, and the partial status returns.
        waitFor(() -> server.store().records(EntityDALEx.Entity_OrderRecord).size() == 1);
        waitFor(() -> texts(money.getWindow().getDecorView()).contains("部分回款"));
    }

    @Test
    public void moneyTabAfterTheSessionIsLostLeadsBackToLogin() throws Exception {
        CustomizeDynamicActivity page = recordHome("商机", "星辰科技 CRM 采购");
        // The page's own button load ends first, so only the money tab's request meets the cleared
        // sessions.
        waitFor(() -> done(page, CustomizeDynamicActivity.class, "dynamicPluginTask"));
        server.store().sessions.clear();
        EntityReturnMoneyListActivity money = tab(page, "回款", EntityReturnMoneyListActivity.class);
        Intent[] next = new Intent[1];
        // As in sessionLost, the consumed intents are polled until one names
        // SessionFailedActivity.
        waitFor(() -> (next[0] = shadowOf(money).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(SessionFailedActivity.class.getName()));
    }

    @Test
    public void orderPaymentPageDeletesAPlanAsARecordOfThePlanEntity() throws Exception {
        // nothing in the app opens the order page yet (MoneyRecordOrderButtonModel has no tab type): it is opened with an order
        Intent intent = new Intent(app, EntityOrderReturnMoneyListActivity.class).putExtra(EntityOrderReturnMoneyListActivity.TAG_ContractId, "opp-1")
                .putExtra(EntityOrderReturnMoneyListActivity.TAG_EntityId, "ent-opportunity");
        // The order page is built straight from an intent carrying the opportunity's id and
        // entity.
        EntityOrderReturnMoneyListActivity order = Robolectric.buildActivity(EntityOrderReturnMoneyListActivity.class, intent).setup().get();
        // LocalDate prints the plan date as yyyy-MM-dd after the label, counted from the day the
        // test runs.
        String plan = "计划回款日期：" + LocalDate.now().plusDays(29); // seeded 29 days after the seed day
        see(order, plan);
        String text = shot(order, "order-money");
        assertTrue(text, text.contains("星辰科技 CRM 采购") && text.contains("90000"));
        longPressDelete(order, plan);
        // The plan is deleted as a record of the plan entity, so that entity's store list empties.
        waitFor(() -> server.store().records(EntityDALEx.Entity_OrderPlan).isEmpty());
        waitFor(() -> !texts(order.getWindow().getDecorView()).contains(plan));
    }

    @Test
    public void messageTabShowsTheDesktopFeed() throws Exception {
        NewHomeActivity home = home(NewMessageFragment.TAG);
        // The desktop first shows a group entry, and the refresh tap then loads the feed items.
        see(home, "销售部群");
        Screens.tap(home, app.getString(R.string.desktop_refresh));
        see(home, "已电话沟通采购需求，下周上门演示");
        String text = shot(home, "desktop-feed");
        // The feed must also hold a daily report entry.
        assertTrue(text, text.contains("日报"));
    }
}
