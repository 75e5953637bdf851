/*
 * Drives the customer entity's screens under Robolectric with native graphics, against a local
 * CrmServer that each test logs into before it runs and stops after it. Taps go through the shared
 * helpers, and each next screen is built from the intent the previous one queued. Results are
 * checked both on screen and in the server's store. The helpers at the bottom open the list's tab
 * menu, choose how to add a record, open a record's detail and find a customer by recid. scanCard
 * stands in for the camera app by writing a card photo, with a vCard QR code when one is given.
 */
package net.quarora.crm.ui.customize;

import static net.quarora.crm.CrmTestSupport.done;
import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.customize.RecordJobsTest.confirm;
import static net.quarora.crm.ui.customize.RecordJobsTest.customersFromHome;
import static net.quarora.crm.ui.customize.RecordJobsTest.dialog;
import static net.quarora.crm.ui.customize.RecordJobsTest.edits;
import static net.quarora.crm.ui.customize.RecordJobsTest.menu;
import static net.quarora.crm.ui.customize.RecordJobsTest.pick;
import static net.quarora.crm.ui.customize.RecordJobsTest.recordFromHome;
import static net.quarora.crm.ui.customize.RecordJobsTest.tap;
import static net.quarora.crm.ui.customize.RecordJobsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarora.widgetlib.media.photo.CameraTransitionActvity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CorePhotoUtils;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.ui.BCContactVCardAddActivity;
import net.quarora.crm.ui.ContactSelectFromPhoneActivity;
import net.quarora.crm.ui.EntitySelectFromPhoneAddActivity;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.ui.PrintModelSingleSelectActivity;
import net.quarora.crm.ui.SimpleWebViewActivity;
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

/**
 * Searching an entity's records, several records added at once, a form kept as a draft, records handed
 * to another owner; a record added from a business card or a phone contact; a record's function buttons and
 * printing it from its tab menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordToolsJobsTest {

    /**
     * Application context, used to build intents and to read string resources, so the labels the
     * tests tap match the app's own text.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set freshly for each test by loggedIn, so every test starts from the same seeded store and
     * nothing carries over between tests.
     */
    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        // The asserted counts imply the store starts with two customer records: two batch forms
        // make four, and one copy makes three.
        server = loggedIn();
    }

    @After
    public void stop() {
        // Stopping the server after every test frees it for the next test's loggedIn.
        server.stop();
    }

    /** The list's tab menu item: answers the screen it opens. */
    private <T extends Activity> T fromListMenu(String item, Class<T> type) throws Exception {
        // The list screen needs the entity id extra to know which entity to load; here it is the
        // customer entity.
        Intent intent = new Intent(app, CustomizeListActivity.class).putExtra(CustomizeListActivity.TAG_ENTITY_ID, "ent-customer");
        CustomizeListActivity list = Robolectric.buildActivity(CustomizeListActivity.class, intent).setup().get();
        // Waiting for a seeded record's name shows the first load has finished before the menu is
        // opened.
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("北京星辰科技"));
        // The navigation bar's right button opens the list's tab menu, whose items are then tapped
        // by their visible text.
        list.getDefaultNavigation().getRightButton().performClick();
        shot(list, "record-list-menu");
        tap(list.getWindow().getDecorView(), item);
        // setup() takes the started screen through create, start and resume, so its views exist
        // when the caller looks them up.
        return Robolectric.buildActivity(type, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The list menu's search, once a search for 云帆 lists 上海云帆贸易. */
    private CustomizeSearchActivity searchedForYunfan() throws Exception {
        CustomizeSearchActivity search = fromListMenu("搜索", CustomizeSearchActivity.class);
        // The search screen's first edit box is the query field.
        edits(search.getWindow().getDecorView()).get(0).setText("云帆");
        tap(search.getWindow().getDecorView(), app.getString(R.string.common_search));
        // The search is done only once the matching record appears, so callers can check the rest
        // of the results right away.
        waitFor(() -> texts(search.getWindow().getDecorView()).contains("上海云帆贸易"));
        return search;
    }

    @Test
    public void searchByNameShowsTheMatchingRecords() throws Exception {
        CustomizeSearchActivity search = searchedForYunfan();
        String text = shot(search, "record-search");
        // The other seeded customer must be filtered out; the screen text is passed as the message
        // so a failure shows what was on screen.
        assertFalse(text, text.contains("北京星辰科技"));
    }

    @Test
    public void clearedSearchShowsTheEmptyView() throws Exception {
        CustomizeSearchActivity search = searchedForYunfan();
        // An empty query followed by a search should switch the screen from the result list to its
        // empty view.
        edits(search.getWindow().getDecorView()).get(0).setText("");
        tap(search.getWindow().getDecorView(), app.getString(R.string.common_search));
        // Nothing visible is waited for here, so idle() lets the queued work run before the two
        // visibility checks.
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.customize_searchemptyview).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.customize_searchlist).getVisibility());
    }

    @Test
    public void batchAddSavesEveryFilledForm() throws Exception {
        CustomizeAddListActivity batch = fromListMenu("批量新增", CustomizeAddListActivity.class);
        // Each click on the add row adds one more empty form, giving two forms in all.
        batch.findViewById(R.id.layout_add).performClick();
        batch.findViewById(R.id.layout_add).performClick();
        // each new form starts folded: open both with their fold buttons
        List<FormFieldGroup> forms = RecordJobsTest.views(batch.getWindow().getDecorView(), FormFieldGroup.class);
        for (FormFieldGroup group : forms) {
            group.findViewById(R.id.rl_collapse).performClick();
        }
        // Waiting on the second form's fields means both forms have been built before either name
        // is filled in.
        waitFor(() -> edits(forms.get(1)).size() >= 3);
        // Only the first field of each form, the name, is filled; the save still has to accept
        // both forms.
        edits(forms.get(0)).get(0).setText("杭州西湖茶业");
        edits(forms.get(1)).get(0).setText("成都天府电子");
        shot(batch, "record-batch-add");
        batch.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        // A successful batch save closes the screen, and both new forms are stored next to the two
        // seeded records.
        assertTrue(batch.isFinishing());
        assertEquals(4, server.store().records("ent-customer").size());
    }

    @Test
    public void draftIsSavedListedAndReopened() throws Exception {
        CustomizeListActivity list = customersFromHome();
        addBy(list, "手动新增");
        // follow builds the add screen from the intent that the list queued once the manual-add
        // way was chosen.
        CustomizeAddActivity add = follow(list, CustomizeAddActivity.class);
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 3);
        edits(add.getWindow().getDecorView()).get(0).setText("深圳未完客户");
        // The temporary-save button keeps the form as a draft instead of saving a record.
        tap(add.getWindow().getDecorView(), app.getString(R.string.temporarysave));
        confirm(app.getString(R.string.common_success));
        // The draft is stored in the temporary table, with the form's values held under datajson
        // and then expandfields.
        assertEquals("深圳未完客户", server.store().table("temporary").get(0).getAsJsonObject("datajson")
                .getAsJsonObject("expandfields").get("recname").getAsString());

        // Mine's "temporary save" item opens the list without extras
        TemporaryListActivity drafts = Robolectric.setupActivity(TemporaryListActivity.class);
        // Drafts are listed under the add screen's title, so that title is both waited for and
        // tapped.
        waitFor(() -> texts(drafts.getWindow().getDecorView()).contains(add.getDefaultNavigation().getTitle()));
        shot(drafts, "record-drafts");
        tap(drafts.getWindow().getDecorView(), add.getDefaultNavigation().getTitle());
        Intent reopen = shadowOf(drafts).getNextStartedActivity();
        // Reopening a draft has to start the add screen again, not a detail or edit screen.
        assertEquals(CustomizeAddActivity.class.getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void transferGivesTheChosenRecordsToTheChosenManager() throws Exception {
        CustomizeTranferSelectEntityActivity select = fromListMenu("转移", CustomizeTranferSelectEntityActivity.class);
        waitFor(() -> texts(select.getWindow().getDecorView()).contains("北京星辰科技"));
        // Tapping the record's row selects it for the transfer; the right button then moves on to
        // choosing a manager.
        tap(select.getWindow().getDecorView(), "北京星辰科技");
        shot(select, "transfer-select");
        select.getDefaultNavigation().getRightButton().performClick();
        CustomizeTranferSelectManagerActivity manager = Robolectric.buildActivity(CustomizeTranferSelectManagerActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(manager.getWindow().getDecorView()).contains("李四"));
        tap(manager.getWindow().getDecorView(), "李四");
        // Tapping a manager asks for confirmation in a dialog whose text contains that manager's
        // name.
        tap(dialog("李四").getWindow().getDecorView(), app.getString(R.string.common_confirm));
        confirm(app.getString(R.string.common_success));
        assertTrue(manager.isFinishing());
        // The transferred record's recmanager must become the chosen manager's user id, 1002.
        assertEquals(1002, server.store().records("ent-customer").get(0).get("recmanager").getAsInt());
    }

    @Test
    public void callServiceAndUpdateButtonsChangeTheRecordOnTheServer() throws Exception {
        CustomizeDynamicActivity record = recordFromHome("北京星辰科技");
        shot(record, "record-buttons");
        // The first menu button is expected to set the customer's level to "1" on the server.
        menu(record, "设为重点客户");
        confirm(app.getString(R.string.common_success));
        assertEquals("1", customer("cust-1").get("level").getAsString());
        // The second is expected to set the status to "2"; customer() reads the record again each
        // time, after each change.
        menu(record, "确认成交");
        confirm(app.getString(R.string.common_success));
        assertEquals("2", customer("cust-1").get("status").getAsString());
        // the record's detail shows what the server changed
        CustomizeInfoActivity detail = detailOf(record);
        // The detail has to show the new status and level labels, so it reads what the server now
        // holds.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("已成交"));
        String text = shot(detail, "record-updated");
        assertTrue(text, text.contains("重要客户"));
    }

    @Test
    public void detailKeepsTheRecordWhenAReloadFails() throws Exception {
        CustomizeInfoActivity detail = detailOf(recordFromHome("北京星辰科技"));
        // Both the address and a finished loadDataTask are waited for, so the first load is fully
        // over before the network drops.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("北京市海淀区")
                && done(detail, CustomizeInfoActivity.class, "loadDataTask"));
        // The private task field is read by reflection, so the reload's task object can be told
        // apart from the first load's.
        java.lang.reflect.Field load = CustomizeInfoActivity.class.getDeclaredField("loadDataTask");
        load.setAccessible(true);
        Object loaded = load.get(detail);
        // the network drops, then a saved change elsewhere asks the detail to reload
        server.stop();
        // notifyInfo asks the open detail to reload, which now fails because the server has
        // stopped.
        CustomizeObserver.notifyInfo(app);
        // The wait ends once a new task object has replaced the first one and it has finished, so
        // the failed reload has really run.
        waitFor(() -> load.get(detail) != loaded && done(detail, CustomizeInfoActivity.class, "loadDataTask"));
        String text = shot(detail, "record-detail-reload-failed");
        // After the failed reload, the name and address from the first load must still be shown.
        assertTrue(text, text.contains("北京星辰科技") && text.contains("北京市海淀区"));
    }

    @Test
    public void copyButtonOpensTheFilledAddFormAndSavesANewRecord() throws Exception {
        CustomizeDynamicActivity record = recordFromHome("北京星辰科技");
        menu(record, "复制客户");
        CustomizeAddActivity add = follow(record, CustomizeAddActivity.class);
        // Waiting until the second field is filled shows the copied values have arrived, not just
        // that the form was built.
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 3 && edits(add.getWindow().getDecorView()).get(1).length() > 0);
        assertEquals("010-88880001", edits(add.getWindow().getDecorView()).get(1).getText().toString());
        edits(add.getWindow().getDecorView()).get(0).setText("北京星辰科技二部");
        shot(add, "record-copy");
        add.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        // Index 0 holds the copy, so the store lists the newest record first; the address is
        // carried over unchanged from the copied record.
        JsonObject copy = server.store().records("ent-customer").get(0);
        assertEquals("北京星辰科技二部", copy.get("recname").getAsString());
        assertEquals("北京市海淀区", copy.get("address").getAsString());
        assertEquals(3, server.store().records("ent-customer").size());
    }

    @Test
    public void transformButtonCreatesAnOpportunityByTheChosenRuleAndOpensItsForm() throws Exception {
        CustomizeDynamicActivity record = recordFromHome("北京星辰科技");
        menu(record, "转为商机");
        // The rule picker appears after the button, and the opportunity is created by the rule
        // picked here.
        pick("客户转商机");
        waitFor(() -> shadowOf(record).peekNextStartedActivity() != null);
        CustomizeEditActivity edit = follow(record, CustomizeEditActivity.class);
        waitFor(() -> edits(edit.getWindow().getDecorView()).size() >= 2 && edits(edit.getWindow().getDecorView()).get(0).length() > 0);
        // The opportunity already exists on the server before its form is saved, with relrecid
        // pointing back to the source customer.
        JsonObject opp = server.store().records("ent-opportunity").get(0);
        assertEquals("北京星辰科技", opp.get("recname").getAsString());
        assertEquals("cust-1", opp.get("relrecid").getAsString());
        edits(edit.getWindow().getDecorView()).get(1).setText("80000");
        shot(edit, "record-transform");
        edit.getDefaultNavigation().getRightButton().performClick();
        confirm("提交成功");
        // opp was fetched before the save, so this assert relies on the store updating that same
        // object in place.
        assertEquals("80000", opp.get("amount").getAsString());
    }

    @Test
    public void saveToPhoneBookWritesTheRecordIntoTheAddressBook() throws Exception {
        savesTheRecordInto(PhoneAddressBook.install("王小明", "13900001111"));
    }

    @Test
    public void saveToPhoneBookWritesTheRecordIntoAnEmptyAddressBook() throws Exception {
        savesTheRecordInto(PhoneAddressBook.install());
    }

    private void savesTheRecordInto(PhoneAddressBook book) throws Exception {
        // Both contact and storage permissions are granted up front, so the save runs without
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomizeDynamicActivity record = recordFromHome("北京星辰科技");
        menu(record, "保存到通讯录");
        idle();
        // contact returns the stored name, phone and address in that order, whether or not the
        // book already held another contact.
        assertEquals(Arrays.asList("北京星辰科技", "010-88880001", "北京市海淀区"), book.contact("北京星辰科技"));
    }

    @Test
    public void h5ButtonOpensTheRecordsCardPage() throws Exception {
        CustomizeDynamicActivity record = recordFromHome("北京星辰科技");
        menu(record, "客户名片页");
        waitFor(() -> shadowOf(record).peekNextStartedActivity() != null);
        SimpleWebViewActivity page = follow(record, SimpleWebViewActivity.class);
        // The record page opens a web view whose last loaded address has to carry the record's
        // recid.
        String url = shadowOf(views(page.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        assertEquals("http://crm.customer.example:701/h5/customercard?recid=cust-1", url);
        // The address is fetched over a real HTTP connection, so the local server must answer it
        // with a page showing the record's name and phone.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("北京星辰科技") && html.contains("010-88880001"));
    }

    @Test
    public void printFillsTheChosenTemplateAndOpensTheDocument() throws Exception {
        CustomizeDynamicActivity record = recordFromHome("北京星辰科技");
        menu(record, "打印");
        // The print button opens the template picker, and the right button prints the listed
        // template.
        PrintModelSingleSelectActivity print = follow(record, PrintModelSingleSelectActivity.class);
        waitFor(() -> texts(print.getWindow().getDecorView()).contains("客户资料卡"));
        shot(print, "record-print");
        print.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> shadowOf(print).peekNextStartedActivity() != null);
        Intent view = shadowOf(print).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the file name is taken from the intent's data path; the document is read from
        // CrmAppContext.PRINTPATH.
        File doc = new File(CrmAppContext.PRINTPATH, new File(view.getData().getPath()).getName());
        String text = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
        // The document is read as UTF-8 text and must hold the template's name line and manager
        // line, filled from the record.
        assertTrue(text, text.contains("名称：北京星辰科技") && text.contains("负责人：张三"));
    }

    @Test
    public void cardScanFillsTheAddFormWithTheCardAndSavesIt() throws Exception {
        CustomizeListActivity list = customersFromHome();
        addBy(list, "扫描名片");
        // The card has a cell and a work phone; the form is expected to take the work one.
        scanCard(list, "BEGIN:VCARD\nVERSION:3.0\nFN:赵经理\nORG:杭州西湖茶业;采购部\nTEL;TYPE=CELL:13900002222\n"
                + "TEL;TYPE=WORK:0571-87650001\nADR;TYPE=WORK:;;西湖区龙井路1号;杭州市;浙江省;310000;\nEND:VCARD\n");
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        BCContactVCardAddActivity add = follow(list, BCContactVCardAddActivity.class);
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 3 && edits(add.getWindow().getDecorView()).get(0).length() > 0);
        assertEquals("0571-87650001", edits(add.getWindow().getDecorView()).get(1).getText().toString());
        // The ADR parts street, city and province are expected to be joined in reverse order, as
        // province, city, street, with no separators.
        assertEquals("浙江省杭州市西湖区龙井路1号", edits(add.getWindow().getDecorView()).get(2).getText().toString());
        shot(add, "record-card");
        add.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        JsonObject saved = server.store().records("ent-customer").get(0);
        // The vCard's ORG, not its FN, becomes the record's name.
        assertEquals("杭州西湖茶业", saved.get("recname").getAsString());
        assertEquals("0571-87650001", saved.get("phone").getAsString());
    }

    @Test
    public void unreadableCardOpensNoFormAndOffersToUploadItAgain() throws Exception {
        CustomizeListActivity list = customersFromHome();
        addBy(list, "扫描名片");
        // With no vCard, the photo has only printed text and no QR code, so the card cannot be
        // read.
        scanCard(list, null);
        waitFor(() -> dialog(app.getString(R.string.alert_uploadcardfailed)) != null);
        shot(list, "record-card-unread");
        // A failed read must leave no form screen queued.
        assertNull(shadowOf(list).peekNextStartedActivity());
        tap(dialog(app.getString(R.string.alert_uploadcardfailed)).getWindow().getDecorView(), "重新上传");
        // After tapping the retry button, the upload-failed dialog is expected to show again.
        waitFor(() -> dialog(app.getString(R.string.alert_uploadcardfailed)) != null);
    }

    @Test
    public void phoneContactFillsTheAddFormAndSavesIt() throws Exception {
        PhoneAddressBook book = PhoneAddressBook.install("王小明", "13900001111");
        // A second contact is added next to the first, with a phone written with a dash and a
        // space.
        book.add(PhoneAddressBook.NAME, "成都天府电子", PhoneAddressBook.PHONE, "028-8555 0003", PhoneAddressBook.POSTAL, "四川省成都市高新区天府大道1号");
        // Only read permissions are granted, since importing a contact only reads the address
        // book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomizeListActivity list = customersFromHome();
        addBy(list, "从手机通讯录导入");
        ContactSelectFromPhoneActivity contacts = follow(list, ContactSelectFromPhoneActivity.class);
        waitFor(() -> texts(contacts.getWindow().getDecorView()).contains("成都天府电子"));
        String text = shot(contacts, "record-phone-contacts");
        assertTrue(text, text.contains("王小明"));
        // Screens.tap picks the contact's row in the list; the right button then confirms the
        // choice.
        Screens.tap(contacts, "成都天府电子");
        contacts.getDefaultNavigation().getRightButton().performClick();
        EntitySelectFromPhoneAddActivity add = follow(contacts, EntitySelectFromPhoneAddActivity.class);
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 3 && edits(add.getWindow().getDecorView()).get(0).length() > 0);
        assertEquals("四川省成都市高新区天府大道1号", edits(add.getWindow().getDecorView()).get(2).getText().toString());
        shot(add, "record-phone-contact");
        add.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        JsonObject saved = server.store().records("ent-customer").get(0);
        assertEquals("成都天府电子", saved.get("recname").getAsString());
        // The stored phone keeps only its digits, so "028-8555 0003" becomes "02885550003".
        assertEquals("02885550003", saved.get("phone").getAsString());
    }

    /** The list menu's 新增 asks how to add: the chosen way. */
    static void addBy(CustomizeListActivity list, String way) throws Exception {
        // Choosing a way is three steps: open the tab menu, tap its add item, then pick from the
        // dialog that asks how to add.
        list.getDefaultNavigation().getRightButton().performClick();
        tap(list.getWindow().getDecorView(), "新增");
        pick(way);
    }

    /**
     * The camera the card scan starts: the camera app writes its photo of a business card where it was told to (the card's
     * name, and when vcard is given, the QR code that holds it) and answers, and the screen between hands the photo on.
     */
    private static void scanCard(Activity host, String vcard) throws Exception {
        // The request is only peeked here, leaving it queued for follow, and it is kept so the
        // camera's result can be delivered back to the host for this same request.
        Intent transition = shadowOf(host).peekNextStartedActivity();
        CameraTransitionActvity camera = follow(host, CameraTransitionActvity.class);
        Intent capture = shadowOf(camera).getNextStartedActivity();
        // The transition screen must ask the system camera to take a picture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The card is 900 by 540 pixels; the 360 by 360 code drawn at 500, 140 covers x 500 to 859
        // and y 140 to 499, so it fits inside.
        Bitmap card = Bitmap.createBitmap(900, 540, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(40);
        new Canvas(card).drawText("杭州西湖茶业 赵经理", 40, 90, paint);
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The hint makes the encoder use UTF-8, so the vCard's Chinese text survives in the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The 1 by 1 matrix used when vcard is null is never drawn, because the loop condition
        // checks vcard first.
        BitMatrix code = vcard == null ? new BitMatrix(1) : new QRCodeWriter().encode(vcard, BarcodeFormat.QR_CODE, 360, 360, hints);
        for (int x = 0; vcard != null && x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                card.setPixel(500 + x, 140 + y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The photo is written to the path built from CameraTransitionActvity.pic_name, where the
        // transition screen expects to find it.
        try (FileOutputStream out = new FileOutputStream(CorePhotoUtils.getPhotoPath(CameraTransitionActvity.pic_name))) {
            card.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The camera's OK answer reaches the transition screen first; the result it then sets is
        // handed on to the host.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(host).receiveResult(transition, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    private JsonObject customer(String recid) {
        // A linear scan by recid; a missing customer fails the test with the id in the message,
        // instead of returning null.
        for (JsonObject rec : server.store().records("ent-customer")) {
            if (rec.get("recid").getAsString().equals(recid)) {
                return rec;
            }
        }
        throw new AssertionError("no customer " + recid);
    }

    /** The record page's header opens the record's detail. */
    private static CustomizeInfoActivity detailOf(CustomizeDynamicActivity record) {
        // Clicking the record page's header view starts the detail screen, which follow then
        // builds.
        record.findViewById(R.id.customize_dynamic_entity).performClick();
        return follow(record, CustomizeInfoActivity.class);
    }
}
