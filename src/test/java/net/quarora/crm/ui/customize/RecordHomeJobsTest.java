package net.quarora.crm.ui.customize;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.ui.PrintModelSingleSelectActivity;
import net.quarora.crm.ui.EntityListActivity;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.ui.connection.ConnectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;

/** Jobs 27, 29, 31, 32: a record's home page with its header and feed, printing it, a related-entity tab, its connections to other records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordHomeJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** CRM tab -> the entity's menu -> the record's row in its list: the record's home page. */
    static CustomizeDynamicActivity recordHome(String entity, String record) throws Exception {
        NewHomeActivity home = home("CRMFragment");
        waitFor(() -> texts(home.getWindow().getDecorView()).contains(entity));
        Screens.tap(home, entity);
        CustomizeListActivity list = follow(home, CustomizeListActivity.class);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains(record));
        Screens.tap(list, record);
        CustomizeDynamicActivity page = follow(list, CustomizeDynamicActivity.class);
        waitFor(() -> texts(page.getWindow().getDecorView()).contains(record));
        return page;
    }

    @Test
    public void homeShowsTheRecordItsTabsAndFeedAndAFollowUpIsCommentedAndLiked() throws Exception {
        CustomizeDynamicActivity page = recordHome("客户", "北京星辰科技");
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("下周上门演示") && texts(page.getWindow().getDecorView()).contains("客户关系"));
        String text = shot(page, "27-record-home");
        assertTrue(text, text.contains("010-88880001") && text.contains("联系人") && text.contains("商机"));

        // the header's follow button
        page.findViewById(R.id.dynamic_iv_care).performClick();
        waitFor(() -> server.store().records("ent-customer").get(0).has("followers"));

        // the tab menu adds a follow-up under the customer
        waitFor(() -> page.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE);
        page.getDefaultNavigation().getRightButton().performClick();
        shot(page, "27-record-home-menu");
        Screens.tap(page, "跟进记录");
        CustomizeAddActivity add = follow(page, CustomizeAddActivity.class);
        waitFor(() -> Screens.field(add.getWindow().getDecorView()) != null);
        Screens.field(add.getWindow().getDecorView()).setText("客户确认了演示议程");
        add.getDefaultNavigation().getRightButton().performClick();
        RecordJobsTest.confirm(app.getString(R.string.common_success));
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("客户确认了演示议程"));
        text = shot(page, "27-record-home-followup");
        assertTrue(text, text.contains("跟进内容") && text.contains("张三"));

        Screens.tap(page, app.getString(R.string.dynamic_like));
        JsonObject item = server.store().table("dynamics").get(server.store().table("dynamics").size() - 1);
        waitFor(() -> item.getAsJsonArray("praiseusers").size() == 1);
        Screens.tap(page, app.getString(R.string.dynamic_comment));
        Screens.field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("好的，我来准备演示环境");
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_add_send).performClick();
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("好的，我来准备演示环境"));
        shot(page, "27-record-home-comment");
        assertEquals("好的，我来准备演示环境", item.getAsJsonArray("commentlist").get(0).getAsJsonObject().get("comments").getAsString());
    }

    @Test
    public void printFillsTheChosenTemplateAndOpensTheDocument() throws Exception {
        // the record's "PrintEntity" button opens the template list with the record
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintModelSingleSelectActivity.class)
                .putExtra("entityid", "ent-customer").putExtra("recid", "cust-1");
        PrintModelSingleSelectActivity print = Robolectric.buildActivity(PrintModelSingleSelectActivity.class, intent).setup().get();
        waitFor(() -> texts(print.getWindow().getDecorView()).contains("客户资料卡"));
        shot(print, "29-record-print");
        print.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> shadowOf(print).peekNextStartedActivity() != null);
        Intent view = shadowOf(print).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File doc = new File(CrmAppContext.PRINTPATH, new File(view.getData().getPath()).getName());
        String text = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("名称：北京星辰科技") && text.contains("负责人：张三"));
    }

    @Test
    public void relatedTabListsTheRecordsAddedUnderTheRecord() throws Exception {
        // the home page's entity tab (RelationEntityButtonModel) opens the related list
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntityListActivity.class).putExtra(EntityListActivity.TAG_ENTITYID, "ent-customer")
                .putExtra(EntityListActivity.TAG_RECID, "cust-1").putExtra(EntityListActivity.TAG_RELID, "rel-cust-opp")
                .putExtra(EntityListActivity.TAG_RELENTITYID, "ent-opportunity").putExtra(EntityListActivity.TAG_TITLE, "商机")
                .putExtra(EntityListActivity.TAG_RECNAME, "北京星辰科技").putExtra(EntityListActivity.TAG_ISMANY, 0).putExtra(EntityListActivity.TAG_SRCTITLE, "客户");
        EntityListActivity related = Robolectric.buildActivity(EntityListActivity.class, intent).setup().get();
        waitFor(() -> texts(related.getWindow().getDecorView()).contains("星辰科技 CRM 采购"));
        String text = shot(related, "31-record-related");
        assertTrue(text, text.contains("120000"));
    }

    @Test
    public void connectionsListTheLinkedRecordsAndLongPressDeletesOne() throws Exception {
        // the home page's relation tab (RelationButtonModel) opens the list with the record
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
                .putExtra(ConnectionActivity.TAG_ENTITYID, "ent-customer").putExtra(ConnectionActivity.TAG_RECID, "cust-1");
        ConnectionActivity connections = Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
        waitFor(() -> texts(connections.getWindow().getDecorView()).contains("客户的年度采购商机"));
        String text = shot(connections, "32-record-connections");
        assertTrue(text, text.contains("星辰科技 CRM 采购") && text.contains("商机"));
        RecordJobsTest.longPress(RecordJobsTest.find(connections.getWindow().getDecorView(), "客户的年度采购商机"));
        RecordJobsTest.tap(RecordJobsTest.dialog(RuntimeEnvironment.getApplication().getString(R.string.alert_deleteconfirm)).getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.common_confirm));
        waitFor(() -> server.store().table("connections").isEmpty());
    }
}
