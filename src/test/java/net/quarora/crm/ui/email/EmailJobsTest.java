/*
 * Robolectric tests that drive the mail screens reached from the Office tab and judge each outcome
 * by what the fake CrmServer stored. logIn keeps the server returned by loggedIn, and stop ends it
 * after each test, so every test gets its own server. Tests move from the folder tree to a list, a
 * mail and its forms through helpers that find views by their exact shown text. Each next screen
 * is built from the intent the previous one started, and SweetAlertDialog messages are answered
 * with confirm. Where the result is a server change, assertions read the server's tables, chiefly
 * "mails", rather than the screen.
 */
package net.quarora.crm.ui.email;

import static net.quarora.crm.CrmTestSupport.done;
import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import com.google.gson.JsonObject;

import net.quarora.crm.R;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.customize.CustomizeFileAttachListActivity;
import net.quarora.crm.ui.customize.RecordJobsTest;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.data.dalex.EmailDraftDALEx;

import org.json.JSONArray;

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
import net.quarora.crm.ui.fragment.OfficeFragment;

/** From the Office tab's 邮件: mail folders, the mail list, reading a mail, writing, replying and sending a draft. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailJobsTest {

    /**
     * Assigned in logIn and stopped in stop; tests read it through store() to check what the app
     * sent.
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

    /** The folder tree receives the queued mail, shows the folders, drills into one; the title menu shows the sub-mailbox tree. */
    @Test
    public void folderTreeReceivesMailAndDrillsDown() throws Exception {
        EmailCatalogTreeActivity tree = mailbox();
        waitFor(() -> shot(tree, "mail-folders").contains("客户邮件"));
        // An empty mailqueue table is taken as the sign that the app has fetched the queued mail,
        // so the drill-down below sees the delivered folder contents.
        waitFor(() -> server.store().table("mailqueue").isEmpty());
        click(tree.getWindow().getDecorView(), "客户邮件");
        String shown = shot(tree, "mail-folders");
        assertTrue(shown, shown.contains("星辰科技"));
        // The title bar's text is the my-mail string followed by a space and a small down-pointing
        // triangle, and the tap is given that whole text.
        click(tree.getWindow().getDecorView(), tree.getString(R.string.email_myemail) + " \u25BE");
        // The title menu opens as a PopupWindow outside the activity's window, so its item is
        // looked up in the latest popup's content view.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), tree.getString(R.string.email_subemail));
        // Both the sub-mailbox title and a shown organization layout are required; the text alone
        // would not prove the organization is on screen.
        waitFor(() -> shot(tree, "sub-mailboxes").contains(tree.getString(R.string.email_subemail)) && tree.findViewById(R.id.layout_organization).isShown());
        // the organization starts at its top department
        waitFor(() -> shot(tree, "sub-mailboxes").contains("总部"));
    }

    /** Back from a colleague's mailbox to the organization, the organization bar leads up to its top. */
    @Test
    public void subMailboxOrganizationBarLeadsBackUp() throws Exception {
        EmailCatalogTreeActivity tree = mailbox();
        waitFor(() -> texts(tree.getWindow().getDecorView()).contains("客户邮件"));
        click(tree.getWindow().getDecorView(), tree.getString(R.string.email_myemail) + " \u25BE");
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), tree.getString(R.string.email_subemail));
        // Each level of the organization is awaited before it is tapped, because the levels load
        // after the tap that opens them.
        waitFor(() -> find(tree.getWindow().getDecorView(), "总部") != null);
        click(tree.getWindow().getDecorView(), "总部");
        waitFor(() -> find(tree.getWindow().getDecorView(), "王五") != null);
        click(tree.getWindow().getDecorView(), "王五");
        waitFor(() -> shot(tree, "sub-mailbox").contains("王五的邮件"));
        // Back leaves the colleague's mailbox for the organization screen it came from.
        tree.onBackPressed();
        // The sub-mailbox entry in the organization bar is tapped to climb back up.
        click(tree.getWindow().getDecorView(), tree.getString(R.string.email_subemail));
        // Passing needs both conditions: the department's people are gone and the top department
        // 总部 is listed again.
        waitFor(() -> find(tree.getWindow().getDecorView(), "王五") == null && find(tree.getWindow().getDecorView(), "总部") != null);
    }

    /** A folder opens its mail list; long-press stars a mail, then deletes it into the deleted folder, where it is recovered. */
    @Test
    public void mailListStarsDeletesAndRecovers() throws Exception {
        EmailCatalogTreeActivity tree = mailbox();
        EmailListActivity list = folder(tree, "收件箱");
        // The long-press menu opens as a dialog, which the next line reaches as the latest dialog.
        longPress(list, "周报已提交");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.email_markstar));
        // The star is checked on the server, where istag turns to 1 for mail-1.
        waitFor(() -> server.store().find("mails", "mailid", "mail-1").get("istag").getAsInt() == 1);
        confirm();
        // the confirmed star reloads the list; its waiting box would also close the delete's answer
        waitFor(() -> done(list, EmailListActivity.class, "refreshDataTask"));
        longPress(list, "周报已提交");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.schedule_delete));
        // This confirm answers the delete question; the one after the server change closes the
        // result message.
        confirm();
        // Deleting moves mail-1 to the user's deleted catalog rather than removing its row.
        waitFor(() -> server.store().find("mails", "mailid", "mail-1").get("catalog").getAsString().equals("mc-1001-deleted"));
        confirm();
        waitFor(() -> !texts(list.getWindow().getDecorView()).contains("周报已提交"));
        shot(list, "mail-list");

        // folder waits for the mail's subject, so this also proves the deleted mail is listed in
        // 已删除.
        EmailListActivity deleted = folder(tree, "已删除");
        click(deleted.getWindow().getDecorView(), "周报已提交");
        EmailDetailActivity detail = follow(deleted, EmailDetailActivity.class);
        waitFor(() -> shot(detail, "mail-deleted").contains("周报已提交"));
        // 恢复 moves the mail back to the inbox catalog; once its message is confirmed, the detail
        // screen finishes.
        menu(detail, "恢复");
        waitFor(() -> server.store().find("mails", "mailid", "mail-1").get("catalog").getAsString().equals("mc-1001-inbox"));
        confirm();
        assertTrue(detail.isFinishing());
    }

    /** A mail row opens the mail (marked read on the server); the menu moves it to a customer folder. */
    @Test
    public void mailOpensAndMovesToAFolder() throws Exception {
        EmailListActivity list = openInbox();
        click(list.getWindow().getDecorView(), "周报已提交");
        // Robolectric records started activities but does not launch them, so each next screen is
        // built from the intent the previous one started.
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Showing the mail is what sets isread to 1 on the server, so both are awaited together.
        waitFor(() -> shot(detail, "mail-detail").contains("李四") && server.store().find("mails", "mailid", "mail-1").get("isread").getAsInt() == 1);
        menu(detail, detail.getString(R.string.email_moveemail));
        // The folder picker is started for a result, which is handed back to the detail screen
        // with receiveResult once the picker has set it.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        EmailMoveActivity move = Robolectric.buildActivity(EmailMoveActivity.class, pick.intent).setup().get();
        waitFor(() -> texts(move.getWindow().getDecorView()).contains("客户邮件"));
        click(move.getWindow().getDecorView(), "客户邮件");
        click(move.getWindow().getDecorView(), "星辰科技");
        confirm();
        shadowOf(detail).receiveResult(pick.intent, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        // The mail's catalog becomes the customer folder picked under 客户邮件.
        waitFor(() -> server.store().find("mails", "mailid", "mail-1").get("catalog").getAsString().equals("mc-1001-cust-xc"));
    }

    /** "mark unread" on an opened mail keeps it unread on the server once the mail is shown again. */
    @Test
    public void mailMarkedUnreadStaysUnread() throws Exception {
        EmailListActivity list = openInbox();
        click(list.getWindow().getDecorView(), "周报已提交");
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The mail must first be read on the server; otherwise the 0 checked below would prove
        // nothing.
        waitFor(() -> server.store().find("mails", "mailid", "mail-1").get("isread").getAsInt() == 1);
        menu(detail, detail.getString(R.string.email_marktounread));
        confirm();
        // Waiting for both the reload and the read task means any read mark sent when the mail is
        // shown again has reached the server before isread is checked.
        waitFor(() -> done(detail, EmailDetailActivity.class, "loadDataTask") && done(detail, EmailDetailActivity.class, "readTask"));
        assertEquals(0, server.store().find("mails", "mailid", "mail-1").get("isread").getAsInt());
    }

    /** "internal send" distributes the mail to two colleagues picked from the organization: it reaches both inboxes. */
    @Test
    public void mailIsDistributedToTwoColleagues() throws Exception {
        EmailListActivity list = openInbox();
        click(list.getWindow().getDecorView(), "周报已提交");
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        menu(detail, detail.getString(R.string.email_innersend));
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        EmailDistributeActivity people = Robolectric.buildActivity(EmailDistributeActivity.class, pick.intent).setup().get();
        // 王五 sits under 总部 and 李四 under 销售部; each is picked by tapping their row once their
        // department is open.
        drillInto(people, "总部", "王五");
        click(people.getWindow().getDecorView(), "王五");
        drillInto(people, "销售部", "李四");
        click(people.getWindow().getDecorView(), "李四");
        String shown = shot(people, "mail-distribute");
        // The selection counter reads 已选(2) only when both colleagues are picked.
        assertTrue(shown, shown.contains("已选(2)"));
        people.findViewById(R.id.btn_confirm).performClick();
        confirm();
        // The picker's result reaches the detail screen only through this hand-off; the confirm
        // after it answers what the detail shows after sending.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        confirm();
        shot(detail, "mail-distributed");
        // Distribution is checked by a mail titled 周报已提交 in the inbox catalog of each colleague,
        // user ids 1002 and 1003.
        assertEquals("mc-1002-inbox", mailOf(1002, "周报已提交").get("catalog").getAsString());
        assertEquals("mc-1003-inbox", mailOf(1003, "周报已提交").get("catalog").getAsString());
    }

    /** Opens the department shown in the organization list by its arrow (a tap on the row picks it instead), until it lists the person. */
    private static void drillInto(Activity activity, String department, String person) throws Exception {
        waitFor(() -> find(activity.getWindow().getDecorView(), department) != null);
        View row = find(activity.getWindow().getDecorView(), department);
        // The department's text view has no arrow of its own, so the loop climbs to the first
        // ancestor that contains item_arrow, which is the row.
        while (row.findViewById(R.id.item_arrow) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_arrow).performClick();
        // The person appears only once the department's level has loaded.
        waitFor(() -> find(activity.getWindow().getDecorView(), person) != null);
    }

    /** "write" in the mail list; a mail to a colleague, with a document attached, is sent and lands in the colleague's inbox. */
    @Test
    public void newMailIsSentToAColleague() throws Exception {
        EmailListActivity list = openInbox();
        // The mail list's right action-bar button opens the new-mail form.
        list.getWindow().getDecorView().findViewById(R.id.actionbar_btn_right).performClick();
        EmailAddActivity add = Robolectric.buildActivity(EmailAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Recipients are set directly on the form field as a JSON array of address and
        // display-name objects, skipping any picker.
        add.formFieldContainer.getField("ToAddress").setValue(new JSONArray("[{\"address\":\"lisi@example-crm.com\",\"displayname\":\"李四\"}]"));
        add.formFieldContainer.getField("subject").setValue("季度计划");
        add.formFieldContainer.getField("bodycontent").setValue("请查收\n谢谢");
        attachDocument(add, "产品手册.txt", "mail-documents");
        shot(add, "mail-new");
        // The right navigation button sends; the confirm answers the message that follows, after
        // which the form finishes.
        add.getDefaultNavigation().getRightButton().performClick();
        confirm();
        assertTrue(add.isFinishing());
        JsonObject got = mailOf(1002, "季度计划");
        assertEquals("mc-1002-inbox", got.get("catalog").getAsString());
        // Line breaks in the typed body reach the server as <br/>: "请查收\n谢谢" is stored as
        // "请查收<br/>谢谢".
        assertEquals("请查收<br/>谢谢", got.get("mailbody").getAsString());
        // The sender address is not set on the form; the app supplies it.
        assertEquals("zhangsan@example-crm.com", got.getAsJsonObject("sender").get("address").getAsString());
        JsonObject attached = got.getAsJsonArray("attachinfo").get(0).getAsJsonObject();
        // The attachment keeps the picked document's fileid and filename from the server's
        // documents table.
        assertEquals("file-doc-1", attached.get("fileid").getAsString());
        assertEquals("产品手册.txt", attached.get("filename").getAsString());
    }

    /** A document whose name has no extension is listed in the document picker and is attached. */
    @Test
    public void documentWithoutExtensionIsAttached() throws Exception {
        // deepCopy leaves the first document untouched; only fileid and filename differ, so the
        // copy tests just the name without an extension.
        JsonObject doc = server.store().table("documents").get(0).deepCopy();
        doc.addProperty("fileid", "file-doc-3");
        doc.addProperty("filename", "会议纪要");
        server.store().table("documents").add(doc);
        EmailListActivity list = openInbox();
        list.getWindow().getDecorView().findViewById(R.id.actionbar_btn_right).performClick();
        EmailAddActivity add = Robolectric.buildActivity(EmailAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        attachDocument(add, "会议纪要", "mail-documents-noext");
        // The screenshot's text must include the name once the picked document is back on the
        // form.
        assertTrue(shot(add, "mail-noext-attached").contains("会议纪要"));
    }

    /** Picks the named document from the mail form's document picker and brings it back to the form. */
    private static void attachDocument(final EmailAddActivity add, final String name, final String shotName) throws Exception {
        ((View) add.formFieldContainer.getField("AttachmentFile")).findViewById(R.id.formfield_nav).performClick();
        // The attachment field's nav button offers its sources in a dialog, and the document
        // source is chosen by its label.
        Screens.tapDialog("从文档选择");
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // The picker is built from the intent started for a result, and its result is handed back
        // to the form below.
        CustomizeFileAttachListActivity documents = Robolectric.buildActivity(CustomizeFileAttachListActivity.class, pick.intent).setup().get();
        waitFor(() -> shot(documents, shotName).contains(name));
        click(documents.getWindow().getDecorView(), name);
        // The picker's right navigation button returns the selected document.
        documents.getDefaultNavigation().getRightButton().performClick();
        shadowOf(add).receiveResult(pick.intent, shadowOf(documents).getResultCode(), shadowOf(documents).getResultIntent());
        // idle lets the form apply the returned attachment before the caller takes a screenshot or
        // sends.
        idle();
    }

    /** "reply" on a read mail sends the answer, with the quoted original, to its sender. */
    @Test
    public void replyGoesBackToTheSender() throws Exception {
        EmailListActivity list = openInbox();
        click(list.getWindow().getDecorView(), "周报已提交");
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        menu(detail, detail.getString(R.string.email_reply));
        EmailReplyActivity reply = Robolectric.buildActivity(EmailReplyActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        reply.formFieldContainer.getField("bodycontent").setValue("收到");
        shot(reply, "mail-reply");
        reply.getDefaultNavigation().getRightButton().performClick();
        confirm();
        // A reply's title only contains the original subject, so the loop matches with contains
        // and keeps the last matching mail of user 1002.
        JsonObject got = null;
        for (JsonObject m : server.store().table("mails")) {
            if (m.get("userid").getAsInt() == 1002 && m.get("title").getAsString().contains("周报已提交")) {
                got = m;
            }
        }
        // The body starts with the typed answer and, through the quoted original, also contains
        // the original sender's address.
        assertTrue(got.get("mailbody").getAsString(), got.get("mailbody").getAsString().startsWith("收到") && got.get("mailbody").getAsString().contains("lisi@example-crm.com"));
    }

    /** A new mail left with "save as draft" is listed under drafts, opened, finished and sent. */
    @Test
    public void savedDraftIsFinishedAndSent() throws Exception {
        EmailCatalogTreeActivity tree = mailbox();
        EmailListActivity list = folder(tree, "收件箱");
        list.getWindow().getDecorView().findViewById(R.id.actionbar_btn_right).performClick();
        EmailAddActivity add = follow(list, EmailAddActivity.class);
        add.formFieldContainer.getField("subject").setValue("报价草稿");
        // The left navigation button leaves the form; confirming its question saves the mail as a
        // draft.
        add.getDefaultNavigation().getLeftButton().performClick();
        confirm();
        // The folder tree lists 草稿箱 for drafts, and it is awaited before being opened.
        waitFor(() -> texts(tree.getWindow().getDecorView()).contains("草稿箱"));
        click(tree.getWindow().getDecorView(), "草稿箱");
        EmailDraftListActivity drafts = Robolectric.buildActivity(EmailDraftListActivity.class, shadowOf(tree).getNextStartedActivity()).setup().get();
        waitFor(() -> shot(drafts, "mail-drafts").contains("报价草稿"));
        click(drafts.getWindow().getDecorView(), "报价草稿");
        // Opening a draft gives EmailEditActivity, where the missing recipient is added before
        // sending.
        EmailEditActivity edit = Robolectric.buildActivity(EmailEditActivity.class, shadowOf(drafts).getNextStartedActivity()).setup().get();
        edit.formFieldContainer.getField("ToAddress").setValue(new JSONArray("[{\"address\":\"lisi@example-crm.com\",\"displayname\":\"李四\"}]"));
        edit.getDefaultNavigation().getRightButton().performClick();
        confirm();
        assertEquals("mc-1002-inbox", mailOf(1002, "报价草稿").get("catalog").getAsString());
        // Sending the draft removes it from the local draft table, so its first page comes back
        // empty.
        assertEquals(0, EmailDraftDALEx.get().queryListByPage(0).size());
    }

    /**
     * Returns the first mail in the server's mails table with this exact title for this user;
     * failing with an AssertionError naming both keeps a missing mail from surfacing later as a
     * NullPointerException.
     */
    private JsonObject mailOf(int userid, String title) {
        for (JsonObject m : server.store().table("mails")) {
            if (m.get("userid").getAsInt() == userid && m.get("title").getAsString().equals(title)) {
                return m;
            }
        }
        throw new AssertionError("no mail " + title + " for " + userid);
    }

    /** Office tab -> 邮件: the folder tree. */
    private static EmailCatalogTreeActivity mailbox() {
        // The home screen is opened on the Office tab, 邮件 is tapped there, and the folder tree it
        // starts is followed.
        NewHomeActivity home = home(OfficeFragment.TAG);
        Screens.tap(home, "邮件");
        return follow(home, EmailCatalogTreeActivity.class);
    }

    /** The folder's mail list, loaded with the mail "周报已提交". */
    private static EmailListActivity folder(EmailCatalogTreeActivity tree, String name) throws Exception {
        // The folder name is awaited because the tree loads after it opens; the list is then
        // awaited until 周报已提交 shows, so every folder opened this way must contain that mail.
        waitFor(() -> texts(tree.getWindow().getDecorView()).contains(name));
        click(tree.getWindow().getDecorView(), name);
        EmailListActivity list = follow(tree, EmailListActivity.class);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("周报已提交"));
        return list;
    }

    /**
     * Starting point for the tests that begin in the inbox, which by folder's wait must list
     * 周报已提交.
     */
    private EmailListActivity openInbox() throws Exception {
        return folder(mailbox(), "收件箱");
    }

    private static void longPress(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        // The text view itself may not take long presses, so the loop climbs to the first
        // long-clickable ancestor, the row.
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        // idle lets the long-press menu show before the caller looks for it.
        idle();
    }

    /** Confirms the newest message or question that is showing (waiting dialogs are skipped). */
    static void confirm() throws Exception {
        try {
            // If waitFor fails, the error is rethrown with the latest toast and dialog text, so a
            // run that showed a toast or a different dialog says which.
            waitFor(() -> message() != null);
        } catch (AssertionError e) {
            throw new AssertionError("no message; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; dialog: " + texts(ShadowDialog.getLatestDialog()));
        }
        // The button pressed is the last visible Button in the message's view tree.
        clickLastButton(message().getWindow().getDecorView());
        idle();
    }

    private static Dialog message() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Shown dialogs are walked from the newest, so the latest matching message wins over older
        // ones still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // Progress-type SweetAlertDialogs are waiting boxes and are skipped; only shown,
            // non-progress ones count, and null comes back when there is none.
            if (d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlerType() != SweetAlertDialog.PROGRESS_TYPE) {
                return d;
            }
        }
        return null;
    }

    private static boolean clickLastButton(View view) {
        if (view instanceof ViewGroup) {
            // Children are tried from the last one backwards and depth-first, so the first hit is
            // the last Button in layout order.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                if (clickLastButton(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        // A hidden button is passed over, and a button counts only when performClick reports that
        // a listener handled the click.
        return view instanceof android.widget.Button && view.getVisibility() == View.VISIBLE && view.performClick();
    }

    /** Opens the mail's menu with the title bar's button once the mail is shown, and taps its item. */
    private static void menu(EmailDetailActivity detail, String item) throws Exception {
        // Every mail opened in these tests is 周报已提交, so its subject on screen marks the detail as
        // loaded before RecordJobsTest.menu opens the title-bar menu.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("周报已提交"));
        RecordJobsTest.menu(detail, item);
    }

    /** Clicks the clickable view that shows the text. */
    static void click(View root, String text) {
        // idle runs the work the tap queued before the caller checks the screen.
        Screens.tap(root, text);
        idle();
    }

    static View find(View view, String text) {
        // Only a shown TextView whose whole text equals the given text matches; a partial match or
        // a hidden view is passed over.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, depth-first, and the first match is returned; null
            // means no shown view carries the text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
