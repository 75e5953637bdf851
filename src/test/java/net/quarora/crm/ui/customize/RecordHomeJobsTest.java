package net.quarora.crm.ui.customize;

import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.quarora.crm.R;
import net.quarora.crm.ui.EntityListActivity;
import net.quarora.crm.ui.connection.ConnectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CrmServer;

/** Jobs 27, 31, 32: a record's home page with its header and feed, a related-entity tab, its connections to other records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordHomeJobsTest {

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
    public void homeShowsTheRecordAndItsFeed() throws Exception {
        // a list row of an entity of model type 0 opens its home page (CustomizeListAdapter)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizeDynamicActivity.class)
                .putExtra("recId", "cust-1").putExtra("entityId", "ent-customer").putExtra("entityTypeName", "客户");
        CustomizeDynamicActivity home = Robolectric.buildActivity(CustomizeDynamicActivity.class, intent).setup().get();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("下周上门演示"));
        String text = shot(home, "27-record-home");
        assertTrue(text, text.contains("北京星辰科技"));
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
