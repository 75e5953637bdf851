package net.quarora.crm.ui.customize;

import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.customize.RecordJobsTest.confirm;
import static net.quarora.crm.ui.customize.RecordJobsTest.dialog;
import static net.quarora.crm.ui.customize.RecordJobsTest.edits;
import static net.quarora.crm.ui.customize.RecordJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.quarora.crm.R;
import net.quarora.crm.ui.TemporaryListActivity;
import net.quarora.crm.widget.expandfield.FormFieldGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CrmServer;

/** Jobs 21, 24, 25, 30: searching an entity's records, several records added at once, a form kept as a draft, records handed to another owner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordToolsJobsTest {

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

    /** The list's tab menu item: answers the screen it opens. */
    private <T extends Activity> T fromListMenu(String item, Class<T> type) throws Exception {
        Intent intent = new Intent(app, CustomizeListActivity.class).putExtra("entityId", "ent-customer");
        CustomizeListActivity list = Robolectric.buildActivity(CustomizeListActivity.class, intent).setup().get();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("北京星辰科技"));
        list.getDefaultNavigation().getRightButton().performClick();
        shot(list, "record-list-menu");
        tap(list.getWindow().getDecorView(), item);
        return Robolectric.buildActivity(type, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void searchByNameShowsTheMatchingRecords() throws Exception {
        CustomizeSearchActivity search = fromListMenu("搜索", CustomizeSearchActivity.class);
        edits(search.getWindow().getDecorView()).get(0).setText("云帆");
        tap(search.getWindow().getDecorView(), app.getString(R.string.common_search));
        waitFor(() -> texts(search.getWindow().getDecorView()).contains("上海云帆贸易"));
        String text = shot(search, "21-record-search");
        assertFalse(text, text.contains("北京星辰科技"));
    }

    @Test
    public void batchAddSavesEveryFilledForm() throws Exception {
        CustomizeAddListActivity batch = fromListMenu("批量新增", CustomizeAddListActivity.class);
        batch.findViewById(R.id.layout_add).performClick();
        batch.findViewById(R.id.layout_add).performClick();
        // each new form starts folded: open both with their fold buttons
        for (FormFieldGroup group : RecordJobsTest.views(batch.getWindow().getDecorView(), FormFieldGroup.class)) {
            group.findViewById(R.id.rl_collapse).performClick();
        }
        waitFor(() -> edits(batch.getWindow().getDecorView()).size() >= 6);
        edits(batch.getWindow().getDecorView()).get(0).setText("杭州西湖茶业");
        edits(batch.getWindow().getDecorView()).get(3).setText("成都天府电子");
        shot(batch, "24-record-batch-add");
        batch.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        assertTrue(batch.isFinishing());
        assertEquals(4, server.store().records("ent-customer").size());
    }

    @Test
    public void draftIsSavedListedAndReopened() throws Exception {
        CustomizeAddActivity add = fromListMenu("新增", CustomizeAddActivity.class);
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 3);
        edits(add.getWindow().getDecorView()).get(0).setText("深圳未完客户");
        tap(add.getWindow().getDecorView(), app.getString(R.string.temporarysave));
        confirm(app.getString(R.string.common_success));
        assertEquals("深圳未完客户", server.store().table("temporary").get(0).getAsJsonObject("datajson")
                .getAsJsonObject("expandfields").get("recname").getAsString());

        // Mine's "temporary save" item opens the list without extras
        TemporaryListActivity drafts = Robolectric.setupActivity(TemporaryListActivity.class);
        waitFor(() -> texts(drafts.getWindow().getDecorView()).contains(add.getDefaultNavigation().getTitle()));
        shot(drafts, "25-drafts");
        tap(drafts.getWindow().getDecorView(), add.getDefaultNavigation().getTitle());
        Intent reopen = shadowOf(drafts).getNextStartedActivity();
        assertEquals(CustomizeAddActivity.class.getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void transferGivesTheChosenRecordsToTheChosenManager() throws Exception {
        CustomizeTranferSelectEntityActivity select = fromListMenu("转移", CustomizeTranferSelectEntityActivity.class);
        waitFor(() -> texts(select.getWindow().getDecorView()).contains("北京星辰科技"));
        tap(select.getWindow().getDecorView(), "北京星辰科技");
        shot(select, "30-transfer-select");
        select.getDefaultNavigation().getRightButton().performClick();
        CustomizeTranferSelectManagerActivity manager = Robolectric.buildActivity(CustomizeTranferSelectManagerActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(manager.getWindow().getDecorView()).contains("李四"));
        tap(manager.getWindow().getDecorView(), "李四");
        tap(dialog("李四").getWindow().getDecorView(), app.getString(R.string.common_confirm));
        confirm(app.getString(R.string.common_success));
        assertTrue(manager.isFinishing());
        assertEquals(1002, server.store().records("ent-customer").get(0).get("recmanager").getAsInt());
    }
}
