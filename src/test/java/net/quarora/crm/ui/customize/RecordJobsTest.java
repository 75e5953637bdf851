/*
 * Drives the customer entity's screens under Robolectric against a CrmServer logged into before
 * each test. It checks both what the screens show and what the server's store holds afterwards.
 * Each test opens a screen by intent or from the home tab, finds views by their shown text, types
 * into EditTexts chosen by their order among the visible ones, and taps as a user would.
 * Robolectric does not start activities on its own, so each started activity is built from the
 * intent its predecessor fired. Likewise, each picker's result is handed back by hand to the form
 * that opened it.
 */
package net.quarora.crm.ui.customize;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarora.widgetlib.QuaroraBasicActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.CrmTestSupport;
import net.quarora.crm.R;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.ui.expandfield.EntityMultiSelectActivity;
import net.quarora.crm.ui.expandfield.EntitySingleSelectActivity;
import net.quarora.crm.ui.expandfield.FormFieldMultiSelectActivity;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.filter.FilterRangeDecimalActivity;
import net.quarora.crm.ui.filter.FilterRangeIntActivity;
import net.quarora.crm.ui.treestructure.TreeStructureActivity;
import net.quarora.crm.ui.treestructure.ProductTreeStructureActivity;
import net.quarora.crm.widget.expandfield.FormFieldGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CrmServer;
import net.quarora.crm.ui.fragment.CRMFragment;

/** An entity's records listed, deleted, added (its fields picked), viewed and edited against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordJobsTest {

    /**
     * Application context used to build intents and to read string resources for matching button
     * and dialog texts.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by loggedIn before each test and stopped after it; its store is what the tests read back
     * to check saves and deletes.
     */
    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each test holds its own server handle and starts logged in.
        server = loggedIn();
    }

    @After
    public void stop() {
        // Runs after every test, failed ones included, so no server outlives the test that started
        // it.
        server.stop();
    }

    /** The CRM menu opens the list with the entity id (FragmentListAdapter). */
    private CustomizeListActivity openList() throws Exception {
        // The list learns which entity to show only from this extra; ent-customer is also the key
        // under which the store's records are checked.
        Intent intent = new Intent(app, CustomizeListActivity.class).putExtra(CustomizeListActivity.TAG_ENTITY_ID, "ent-customer");
        // setup() takes the activity through create, start and resume, so its record load begins
        // here.
        CustomizeListActivity list = Robolectric.buildActivity(CustomizeListActivity.class, intent).setup().get();
        // Returns only once a known customer name is drawn, so callers can tap rows without racing
        // the load.
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("北京星辰科技"));
        return list;
    }

    @Test
    public void listShowsTheRecordsAndLongPressDeletesOne() throws Exception {
        CustomizeListActivity list = openList();
        // shot hands back the screen's text as well as capturing it, so a failed assertion prints
        // what was on screen.
        String text = shot(list, "record-list");
        assertTrue(text, text.contains("上海云帆贸易") && text.contains("010-88880001"));

        // longPress climbs from the name's text view to the first long-clickable ancestor, the row
        // itself.
        longPress(find(list.getWindow().getDecorView(), "上海云帆贸易"));
        // The long press opens a confirmation dialog; its confirm button sends the delete.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.common_confirm));
        waitFor(() -> !texts(list.getWindow().getDecorView()).contains("上海云帆贸易"));
        // Two customers were shown before, so one left in the store shows exactly one was deleted.
        assertEquals(1, server.store().records("ent-customer").size());
    }

    @Test
    public void addFormSavesANewRecord() throws Exception {
        CustomizeListActivity list = openList();
        // The title bar's right button opens a menu whose 新增 item then offers the ways to add
        // through a wheel dialog.
        list.getDefaultNavigation().getRightButton().performClick();
        shot(list, "record-add-menu");
        tap(list.getWindow().getDecorView(), "新增");
        pick("手动新增");
        // The intent the list fired is taken and built by hand, as Robolectric does not start it.
        Intent next = shadowOf(list).getNextStartedActivity();
        CustomizeAddActivity add = Robolectric.buildActivity(CustomizeAddActivity.class, next).setup().get();
        // Editors appear only after the field layout loads, so typing by position waits for at
        // least three of them.
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 3);
        // Editors are addressed by order among visible EditTexts: the first feeds recname and the
        // second phone, as the saved keys below show.
        edits(add.getWindow().getDecorView()).get(0).setText("广州海潮物流");
        edits(add.getWindow().getDecorView()).get(1).setText("020-33330003");
        shot(add, "record-add");
        add.getDefaultNavigation().getRightButton().performClick();
        // Saving shows a success dialog that must be confirmed before the form finishes.
        confirm(app.getString(R.string.common_success));
        assertTrue(add.isFinishing());
        // The new record is expected at index 0 of the store's list for the entity.
        JsonObject rec = server.store().records("ent-customer").get(0);
        assertEquals("广州海潮物流", rec.get("recname").getAsString());
        assertEquals("020-33330003", rec.get("phone").getAsString());
    }

    @Test
    public void detailShowsTheFieldsAndEditSavesThem() throws Exception {
        // the record home's header opens the detail (CustomizeHeaderLayout)
        Intent intent = new Intent(app, CustomizeInfoActivity.class).putExtra(CustomizeInfoActivity.TAG_RECID, "cust-1")
                .putExtra(CustomizeInfoActivity.TAG_ENTITY_ID, "ent-customer").putExtra(CustomizeInfoActivity.TAG_TITLE, "客户详情")
                .putExtra(CustomizeInfoActivity.TAG_RECTYPE, "ent-customer").putExtra(CustomizeInfoActivity.TAG_BUTTONABLE, true)
                .putExtra(CustomizeInfoActivity.TAG_POWER, true);
        // The detail is opened directly with the record id, entity id, title and both flags,
        // bypassing the header that opens it in the app.
        CustomizeInfoActivity info = Robolectric.buildActivity(CustomizeInfoActivity.class, intent).setup().get();
        // Waiting for the address means the record's fields have arrived before the screen is
        // captured.
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("北京市海淀区"));
        String text = shot(info, "record-detail");
        // The edit button is clicked below, so the test waits until the title bar shows it.
        waitFor(() -> info.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE);
        assertTrue(text, text.contains("北京星辰科技") && text.contains("010-88880001"));

        info.getDefaultNavigation().getRightButton().performClick();
        CustomizeEditActivity edit = Robolectric.buildActivity(CustomizeEditActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // The third editor must already hold the stored address, or a late prefill could overwrite
        // the text typed next.
        waitFor(() -> edits(edit.getWindow().getDecorView()).size() >= 3 && edits(edit.getWindow().getDecorView()).get(2).length() > 0);
        edits(edit.getWindow().getDecorView()).get(2).setText("北京市朝阳区");
        shot(edit, "record-edit");
        edit.getDefaultNavigation().getRightButton().performClick();
        // The edit form's success text is matched literally, unlike the add form's resource
        // string.
        confirm("提交成功");
        assertTrue(edit.isFinishing());
        assertEquals("北京市朝阳区", server.store().records("ent-customer").get(0).get("address").getAsString());
    }

    @Test
    public void pickersFillTheirFieldsAndTheRecordKeepsThem() throws Exception {
        // newCustomer returns only once 附件 is shown on the form.
        CustomizeAddActivity add = newCustomer("附件");
        edits(add.getWindow().getDecorView()).get(0).setText("苏州园林设计");
        // Each choose taps a field, works the picker it opens and feeds the result back; single
        // pickers finish on the tapped row, multi pickers need confirm.
        choose(add, "上级客户", EntitySingleSelectActivity.class, p -> row(p, "上海云帆贸易"));
        choose(add, "合作客户", EntitySingleSelectActivity.class, p -> row(p, "北京星辰科技"));
        choose(add, "相关商机", EntityMultiSelectActivity.class, p -> {
            row(p, "星辰科技 CRM 采购");
            tap(p.getWindow().getDecorView(), "confirm");
        });
        choose(add, "客户标签", FormFieldMultiSelectActivity.class, p -> {
            row(p, "高潜力");
            row(p, "渠道商");
            tap(p.getWindow().getDecorView(), "confirm");
        });
        // Tree pickers open a node's children with into and pick a child with row.
        choose(add, "所属部门", DepartmentTreeItemSingleSelectActivity.class, p -> {
            into(p, "总部");
            row(p, "销售部");
        });
        choose(add, "所在地区", RegionTreeItemSingleSelectActivity.class, p -> {
            into(p, "浙江省");
            row(p, "杭州市");
        });
        choose(add, "意向产品", ProductTreeStructureActivity.class, p -> {
            row(p, "软件");
            row(p, "CRM 企业版");
            tap(p.getWindow().getDecorView(), "confirm");
        });
        // The same product picker serves 产品系列 as a single pick: one row tap finishes it with no
        // confirm.
        choose(add, "产品系列", ProductTreeStructureActivity.class, p -> row(p, "服务"));
        // The subtable screen collects its own rows and returns them through its title bar button.
        choose(add, "拜访明细", CustomizeTableAddActivity.class, p -> {
            tap(p.getWindow().getDecorView(), app.getString(R.string.common_add));
            // a new row's form starts folded
            views(p.getWindow().getDecorView(), FormFieldGroup.class).get(0).findViewById(R.id.rl_collapse).performClick();
            // Editors show only after the fold opens, so typing waits for one.
            waitFor(() -> !edits(p.getWindow().getDecorView()).isEmpty());
            edits(p.getWindow().getDecorView()).get(0).setText("首次上门，介绍企业版");
            shot(p, "record-subtable");
            p.getDefaultNavigation().getRightButton().performClick();
        });
        // With the pickers filled, the fourth and fifth visible editors are the number fields;
        // employees is read back as 120 below.
        edits(add.getWindow().getDecorView()).get(3).setText("120");
        edits(add.getWindow().getDecorView()).get(4).setText("3500000.5");
        // the attachment field asks the device for a file; the file picker answers with the one the user chose
        Screens.tap(add, "附件");
        // The field starts a GET_CONTENT intent, answered here with a file URI in place of a
        // device picker.
        Intent getContent = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        File file = new File(app.getCacheDir(), "需求说明.txt");
        Files.write(file.toPath(), "园林设计系统需求".getBytes(StandardCharsets.UTF_8));
        // receiveResult delivers the chosen file to the form as if the system picker had returned
        // it.
        shadowOf(add).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // idle runs the posted main-thread work so the form reflects the attached file before it
        // is captured.
        idle();
        String form = shot(add, "record-pickers");
        // Every picked value's display name must appear on the form, showing each picker's result
        // reached it.
        for (String shown : new String[]{"上海云帆贸易", "北京星辰科技", "星辰科技 CRM 采购", "销售部", "杭州市", "CRM 企业版", "服务"}) {
            assertTrue(shown + " in\n" + form, form.contains(shown));
        }
        add.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        JsonObject rec = server.store().records("ent-customer").get(0);
        assertEquals("苏州园林设计", rec.get("recname").getAsString());
        // Picker fields are saved as ids, checked through their JSON text: 上海云帆贸易 went to
        // parentcust as cust-2 and 北京星辰科技 to partner as cust-1.
        assertTrue(rec.toString(), rec.get("parentcust").toString().contains("cust-2") && rec.get("partner").toString().contains("cust-1"));
        assertTrue(rec.toString(), rec.get("opportunities").toString().contains("opp-1") && rec.get("products").toString().contains("prod-2"));
        assertTrue(rec.toString(), rec.get("productseries").toString().contains("pset-2") && rec.get("dept").toString().contains("dept-2"));
        // The tags 高潜力 and 渠道商 are saved as values containing 1 and 3.
        assertTrue(rec.toString(), rec.get("tags").toString().contains("1") && rec.get("tags").toString().contains("3"));
        assertEquals("120", rec.get("employees").getAsString());
        assertTrue(rec.toString(), rec.get("visits").toString().contains("首次上门，介绍企业版"));
        // attachments is a string holding a JSON array; its first entry's fileid keys the uploaded
        // bytes in the server's file map.
        String fileid = JsonParser.parseString(rec.get("attachments").getAsString()).getAsJsonArray().get(0).getAsJsonObject().get("fileid").getAsString();
        // Equal bytes show the picked file was uploaded whole.
        assertEquals("园林设计系统需求", new String(server.store().files.get(fileid), StandardCharsets.UTF_8));
    }

    @Test
    public void numberFieldsHoldingOnlyAMinusSignAreSavedEmpty() throws Exception {
        CustomizeAddActivity add = newCustomer("附件");
        edits(add.getWindow().getDecorView()).get(0).setText("无锡太湖物产");
        // the user starts a negative number in 员工人数 and 年营业额 and goes no further
        edits(add.getWindow().getDecorView()).get(3).setText("-");
        edits(add.getWindow().getDecorView()).get(4).setText("-");
        // The form is saved with a lone minus sign still in both number fields.
        add.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        JsonObject rec = server.store().records("ent-customer").get(0);
        assertEquals("无锡太湖物产", rec.get("recname").getAsString());
        // A lone minus is no number, so both fields are saved as empty strings rather than refused
        // or sent as typed.
        assertEquals("", rec.get("employees").getAsString());
        assertEquals("", rec.get("revenue").getAsString());
    }

    @Test
    public void savedAttachmentIsDownloadedAndHandedToAViewerItCanRead() throws Exception {
        CustomizeAddActivity add = newCustomer("附件");
        edits(add.getWindow().getDecorView()).get(0).setText("苏州园林设计");
        Screens.tap(add, "附件");
        Intent getContent = shadowOf(add).getNextStartedActivity();
        File file = new File(app.getCacheDir(), "需求说明.txt");
        Files.write(file.toPath(), "园林设计系统需求".getBytes(StandardCharsets.UTF_8));
        shadowOf(add).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        add.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        // the new customer's detail lists the attachment; 预览 downloads it and hands it to a viewer
        CustomizeDynamicActivity record = recordFromHome("苏州园林设计");
        // The entity header on the record's home opens its detail.
        record.findViewById(R.id.customize_dynamic_entity).performClick();
        CustomizeInfoActivity detail = CrmTestSupport.follow(record, CustomizeInfoActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("需求说明.txt"));
        Screens.tap(detail, "需求说明.txt");
        idle();
        // Tapping the attachment opened a dialog; 预览 downloads the file before any viewer starts.
        Screens.tapDialog("预览");
        // The viewer starts only after the download, so it is polled with peek, which leaves the
        // intent queued for the get below.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Uri opened = shadowOf(detail).getNextStartedActivity().getData();
        // The viewer gets a content URI; its bytes are read back through the content resolver to
        // show the download reached it intact.
        assertEquals("content", opened.getScheme());
        assertEquals("园林设计系统需求", new String(app.getContentResolver().openInputStream(opened).readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void productsPickedAndThenAllDeselectedAreSavedWithoutTheirNames() throws Exception {
        CustomizeAddActivity add = newCustomer("附件");
        edits(add.getWindow().getDecorView()).get(0).setText("常州龙城机械");
        choose(add, "意向产品", ProductTreeStructureActivity.class, p -> {
            row(p, "软件");
            row(p, "CRM 企业版");
            tap(p.getWindow().getDecorView(), "confirm");
        });
        // The first pass must have shown the product on the form, or the second pass would prove
        // nothing.
        assertTrue(texts(add.getWindow().getDecorView()).contains("CRM 企业版"));
        // the user changes their mind: the product tapped again is deselected
        choose(add, "意向产品", ProductTreeStructureActivity.class, p -> {
            // 软件 is opened again and CRM 企业版 tapped a second time, leaving nothing picked before
            // confirm.
            row(p, "软件");
            row(p, "CRM 企业版");
            tap(p.getWindow().getDecorView(), "confirm");
        });
        add.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        JsonObject rec = server.store().records("ent-customer").get(0);
        assertEquals("常州龙城机械", rec.get("recname").getAsString());
        // With nothing picked, products is saved empty and no products_name key is sent at all.
        assertEquals("", rec.get("products").getAsString());
        assertTrue(rec.toString(), !rec.has("products_name"));
    }

    @Test
    public void listFilterOfPickedValuesShowsTheMatchingRecords() throws Exception {
        // The list is reached from home, where it offers the Filter button.
        CustomizeListActivity list = customersFromHome();
        Screens.tap(list, "Filter");
        idle();
        // Employees between 100 and 500 go through the integer range screen.
        choose(list, "员工人数", FilterRangeIntActivity.class, p -> {
            edits(p.getWindow().getDecorView()).get(0).setText("100");
            edits(p.getWindow().getDecorView()).get(1).setText("500");
            p.getDefaultNavigation().getRightButton().performClick();
        });
        choose(list, "所在地区", RegionTreeItemSingleSelectActivity.class, p -> {
            into(p, "北京市");
            row(p, "海淀区");
        });
        shot(list, "record-filter");
        Screens.tap(list, "Confirm");
        // 上海云帆贸易 vanishing shows the filter was applied; 北京星辰科技 stays because it matches both
        // conditions.
        waitFor(() -> !texts(list.getWindow().getDecorView()).contains("上海云帆贸易"));
        String text = shot(list, "record-filtered");
        assertTrue(text, text.contains("北京星辰科技"));
    }

    /** A range filter whose bounds are only a point or a sign is refused with the range message; its screen stays open. */
    @Test
    public void listFilterRefusesARangeThatIsNoNumber() throws Exception {
        CustomizeListActivity list = customersFromHome();
        Screens.tap(list, "Filter");
        idle();
        // A lone point for the decimal range and a lone minus for the integer range, each set as
        // both bounds.
        refused(list, "年营业额", FilterRangeDecimalActivity.class, ".");
        refused(list, "员工人数", FilterRangeIntActivity.class, "-");
    }

    /**
     * T is bounded by BasicSherlockActivity so getDefaultNavigation can be called on the range
     * screen.
     */
    private static <T extends BasicSherlockActivity> void refused(Activity list, String label, Class<T> type, String bound) throws Exception {
        Screens.tap(list, label);
        idle();
        T range = CrmTestSupport.follow(list, type);
        edits(range.getWindow().getDecorView()).get(0).setText(bound);
        edits(range.getWindow().getDecorView()).get(1).setText(bound);
        range.getDefaultNavigation().getRightButton().performClick();
        idle();
        // The range screen stays open after the refusal, so the user can type again.
        assertFalse(range.isFinishing());
        // The toast embeds the label: for 年营业额 it reads 输入年营业额范围不正确，请重新输入.
        assertEquals("输入" + label + "范围不正确，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    /** The product picker's search: a keyword that matches nothing leaves no product of the keyword searched before. */
    @Test
    public void productSearchThatMatchesNothingShowsNoProducts() throws Exception {
        CustomizeAddActivity add = newCustomer("意向产品");
        Screens.tap(add, "意向产品");
        idle();
        ProductTreeStructureActivity tree = CrmTestSupport.follow(add, ProductTreeStructureActivity.class);
        // The tree's right title button opens a second product screen used for searching.
        tree.getDefaultNavigation().getRightButton().performClick();
        ProductTreeStructureActivity search = CrmTestSupport.follow(tree, ProductTreeStructureActivity.class);
        String text = search(search, "CRM");
        assertTrue(text, text.contains("CRM 企业版"));
        // A stale result list would still show CRM 企业版 after this keyword.
        text = search(search, "无此产品");
        assertFalse(text, text.contains("CRM 企业版"));
    }

    /** Types the keyword into the search screen and searches; answers what it shows once the search has ended (the rows change off the main thread meanwhile). */
    private static String search(ProductTreeStructureActivity search, String keyword) throws Exception {
        Screens.field(search.getWindow().getDecorView()).setText(keyword);
        // One second of main-looper time lets the typed keyword settle before the search is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen is drawn as the user types
        Screens.tap(search, search.getString(R.string.common_search));
        // done is asked about searchDataTask as declared on TreeStructureActivity, the superclass
        // of the product screen.
        waitFor(() -> CrmTestSupport.done(search, TreeStructureActivity.class, "searchDataTask"));
        return shot(search, "product-search");
    }

    /**
     * Lets a picker's steps throw checked exceptions, which java.util.function.Consumer could not.
     */
    interface Work<T> {
        void on(T picker) throws Exception;
    }

    /** Taps the form's field, works the picker it opens, and hands the picker's answer back to the form. */
    static <T extends Activity> void choose(Activity form, String label, Class<T> type, Work<T> work) throws Exception {
        Screens.tap(form, label);
        idle();
        // Peeked, not taken, so follow can still use the intent while it is kept here to answer
        // the form later.
        Intent open = shadowOf(form).peekNextStartedActivity();
        T picker = CrmTestSupport.follow(form, type);
        work.on(picker);
        // The picker must have finished before its result code and intent are read.
        waitFor(picker::isFinishing);
        // Robolectric does not route a finished activity's result back, so it is delivered to the
        // form with the intent that opened the picker.
        shadowOf(form).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Waits for the picker's row and taps it. */
    static void row(Activity picker, String text) throws Exception {
        // The text is matched with a line break after it, so a longer name merely starting with it
        // does not count.
        waitFor(() -> texts(picker.getWindow().getDecorView()).contains(text + "\n"));
        shot(picker, "picker");
        Screens.tap(picker, text);
        idle();
    }

    /** Opens the tree node's children with its arrow. */
    public static void into(Activity picker, String node) throws Exception {
        waitFor(() -> texts(picker.getWindow().getDecorView()).contains(node + "\n"));
        shot(picker, "picker");
        View row = find(picker.getWindow().getDecorView(), node);
        // Climbs from the label to the first ancestor holding the arrow; the loop relies on some
        // ancestor holding R.id.img_nav.
        while (row.findViewById(R.id.img_nav) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.img_nav).performClick();
        idle();
    }

    /** Home's CRM tab -> 客户: the customer list, loaded. */
    /** The customer list's 手动新增 form, from home, once it shows the given field. */
    private static CustomizeAddActivity newCustomer(String field) throws Exception {
        CustomizeListActivity list = customersFromHome();
        // addBy in RecordToolsJobsTest picks the add method named by the given text.
        RecordToolsJobsTest.addBy(list, "手动新增");
        CustomizeAddActivity add = CrmTestSupport.follow(list, CustomizeAddActivity.class);
        waitFor(() -> texts(add.getWindow().getDecorView()).contains(field));
        return add;
    }

    static CustomizeListActivity customersFromHome() throws Exception {
        // Opened on the tab named by CRMFragment.TAG, whose 客户 entry leads to the customer list.
        NewHomeActivity home = CrmTestSupport.home(CRMFragment.TAG);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("客户"));
        Screens.tap(home, "客户");
        CustomizeListActivity list = CrmTestSupport.follow(home, CustomizeListActivity.class);
        // Same wait as openList: a known customer must be drawn before the list is returned.
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("北京星辰科技"));
        return list;
    }

    /** The customer list's row -> the record's home page, its tab menu loaded. */
    static CustomizeDynamicActivity recordFromHome(String recname) throws Exception {
        CustomizeListActivity list = customersFromHome();
        tap(list.getWindow().getDecorView(), recname);
        CustomizeDynamicActivity record = CrmTestSupport.follow(list, CustomizeDynamicActivity.class);
        // A visible button without a listener would make the first tap do nothing, so both are
        // required.
        waitFor(() -> record.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE
                && record.getDefaultNavigation().getRightButton().hasOnClickListeners());
        return record;
    }

    /** Opens the screen's tab menu with the title bar's button and taps its item. */
    public static void menu(QuaroraBasicActivity record, String item) throws Exception {
        record.getDefaultNavigation().getRightButton().performClick();
        idle();
        tap(record.getWindow().getDecorView(), item);
    }

    /** Turns the wheel of the picker dialog that shows the choice to it, and confirms. */
    static void pick(String choice) throws Exception {
        // Several dialogs may be shown; the one whose wheel offers the choice is the one worked.
        waitFor(() -> pickerWith(choice) != null);
        Dialog dialog = pickerWith(choice);
        NumberPicker wheel = views(dialog.getWindow().getDecorView(), NumberPicker.class).get(0);
        // Wheel values start at getMinValue, so the displayed index is offset by it: a minimum of
        // 1 with the choice at index 2 sets the value 3.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(choice) + wheel.getMinValue());
        // The confirm view comes from the widget library's own resources, not the app's.
        dialog.findViewById(com.quarora.widgetlib.R.id.id_tv_confirm).performClick();
        idle();
    }

    private static Dialog pickerWith(String choice) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Hidden dialogs are skipped by walking an empty list; a wheel without displayed
            // values has nothing to match.
            for (NumberPicker wheel : d.isShowing() ? views(d.getWindow().getDecorView(), NumberPicker.class) : new ArrayList<NumberPicker>()) {
                if (wheel.getDisplayedValues() != null && Arrays.asList(wheel.getDisplayedValues()).contains(choice)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Waits for the dialog that says the message and confirms it. */
    static void confirm(String message) throws Exception {
        waitFor(() -> dialog(message) != null);
        // The OK button is found by the platform's own ok string, so it follows the device locale.
        tap(dialog(message).getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(android.R.string.ok));
    }

    /** The showing dialog that says the message, or null. */
    static Dialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a dialog still showing counts, so a success dialog left over from an earlier
            // step is ignored once dismissed.
            if (d.isShowing() && texts(d).contains(message)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Collected depth-first, parents before children and children in index order, which keeps
     * indexes like get(3) stable for a given layout.
     */
    static List<EditText> edits(View root) {
        List<EditText> out = new ArrayList<>();
        collect(root, EditText.class, out);
        return out;
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // A view that is not VISIBLE is skipped with all its children, so hidden fields never
        // count toward positional indexes.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // isInstance also matches subclasses, so asking for TextView returns EditTexts and buttons
        // too.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The visible text view that shows exactly this text. */
    static TextView find(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        for (TextView v : all) {
            // The whole text must match exactly; the first view in traversal order wins.
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no view shows " + text + " in\n" + texts(root));
    }

    /** Taps the text as a user would: the nearest clickable ancestor, or the item of a list or grid. */
    static void tap(View root, String text) {
        List<AdapterView> lists = new ArrayList<>();
        collect(root, AdapterView.class, lists);
        // List items are searched through the adapter first, so an item never laid out can still
        // be tapped.
        for (AdapterView<?> list : lists) {
            // an item of a grid or list, laid out or not
            for (int i = 0; i < list.getCount(); i++) {
                // getView without a convert view builds a fresh view for position i just to read
                // its text.
                View item = list.getAdapter().getView(i, null, list);
                if (texts(item).contains(text + "\n")) {
                    // Fires the list's item listener with the built view, its position and its id,
                    // as a real tap on the item would.
                    list.performItemClick(item, i, list.getItemIdAtPosition(i));
                    idle();
                    return;
                }
            }
        }
        View v = find(root, text);
        while (v != null) {
            // A view sitting directly in an AdapterView is tapped as its item, since such rows
            // answer through the list's listener.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                idle();
                return;
            }
            // Climbs until the root, whose parent is no View, then gives up with the error below.
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    static void longPress(View v) {
        // Climbs to the first long-clickable ancestor; the loop relies on one existing.
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        // idle lets the dialog or change the long click starts show before the caller looks for
        // it.
        idle();
    }
}
