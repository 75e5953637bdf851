/*
 * Exercises the contact screens against the fake server after a login in setup. The directory test
 * waits for the seeded list to render, then checks the department, company and colleague entries
 * and that the department row opens the department list. The card tests build the detail screen
 * for user 1003 through a shared helper. They check starring on the device and on the server, the
 * SMS and chat intents, the recent-contact row that chatting adds, and that an icon without a
 * photo opens nothing. The profile test answers the album request on the user's own screen and
 * waits for the server's icon field. The picker test checks that tapping a colleague returns that
 * user's id.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.quarora.widgetlib.media.photo.activity.ImageTransitionActvity;
import com.quarora.widgetlib.media.photo.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.ui.chat.SingleChatRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.CrmServer;
import net.quarora.crm.ui.chat.BaseChatRoomActivity;

/** The company directory, a colleague's card, one's own profile, and picking a colleague for a field. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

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
    public void directoryShowsMyDepartmentTheCompanyStarredAndRecentColleagues() throws Exception {
        // Built directly rather than from home; setup() runs it through resume, so its load starts
        // immediately.
        final NewContactListActivity list = Robolectric.buildActivity(NewContactListActivity.class).setup().get();
        // Waits for user 1003's name to render before the whole screen text is read.
        waitFor(() -> shot(list, "contacts").contains("王五"));
        String text = shot(list, "contacts");
        // The screen text is the failure message, so a failing check shows what was rendered.
        assertTrue(text, text.contains(list.getString(R.string.contact_mydeptment)) && text.contains("示例公司") && text.contains("李四"));
        tap(list, list.getString(R.string.contact_mydeptment));
        // getNextStartedActivity removes the intent from Robolectric's record, so each started
        // intent is read once.
        assertEquals(MyDepartContactListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colleagueIsStarredTextedAndChattedWith() throws Exception {
        final ContactDetailActivity card = colleagueCard();
        // Recent calls are cleared first, so the wait at the end can only pass on a row that the
        // chat tap creates.
        server.store().table("recentcalls").clear();
        card.findViewById(R.id.img_care).performClick();
        // Polls the local contact table until the star flag is 1; after that, the server's flags
        // table must hold a row for the same user.
        waitFor(() -> ((ContactDALExNew) ContactDALExNew.get().findById("1003")).getFlag() == 1);
        assertTrue(server.store().find("flags", "userid", 1003) != null);
        card.findViewById(R.id.contact_detail_btn_message).performClick();
        // An smsto URI with the colleague's number shows that the message button started an SMS
        // intent.
        assertEquals("smsto:13800000003", shadowOf(card).getNextStartedActivity().getDataString());
        card.findViewById(R.id.contact_detail_btn_chat).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(SingleChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the colleague's id as a string extra.
        assertEquals("1003", chat.getStringExtra(BaseChatRoomActivity.ChaterId));
        // The recent-contact row reaches the server some time after the chat tap, hence the poll.
        waitFor(() -> server.store().find("recentcalls", "userid", 1003) != null);
    }

    /** 王五's card (user 1003), once it shows his phone. */
    private static ContactDetailActivity colleagueCard() throws Exception {
        // The user id goes in as an int extra under the key id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("id", 1003);
        ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        // A single check with no polling, so the phone number must be on screen by the time setup
        // returns.
        assertTrue(shot(card, "contact").contains("13800000003"));
        return card;
    }

    @Test
    public void colleagueWithoutAPhotoOpensNoPhotoViewer() throws Exception {
        final ContactDetailActivity card = colleagueCard();
        card.findViewById(R.id.contact_detail_icon).performClick();
        // Null means the icon click started no activity.
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void ownProfileGetsANewAvatarFromTheAlbum() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", 1001);
        final UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        assertTrue(shot(profile, "profile").contains("张三"));
        // the device: external storage mounted, with room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the external storage root with 100000 blocks, 50000 free and 50000 available,
        // so free-space checks see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        profile.findViewById(R.id.user_detail_layout_icon).performClick();
        // Chooses the album option in the dialog that the icon click opened.
        Screens.tapDialog("从相册选择");
        // The album is started for a result; its request intent is kept so the reply below can be
        // addressed to it.
        Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ImageTransitionActvity.class.getName(), album.getComponent().getClassName());
        // what the album answers: one picture on the device
        File photo = new File(profile.getFilesDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.name = photo.getName();
        item.path = photo.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>(Arrays.asList(item));
        // The reply has RESULT_OK and a one-element ImageItem list under extra_result_items.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));
        // Polls until the server's icon field is non-empty, which covers both the upload and the
        // profile update.
        waitFor(() -> !server.store().user(1001).get("usericon").getAsString().isEmpty());
        String icon = server.store().user(1001).get("usericon").getAsString();
        // The new icon must contain the key of some stored file, which ties the avatar to the
        // upload.
        assertTrue(icon, server.store().files.keySet().stream().anyMatch(icon::contains));
    }

    @Test
    public void fieldPicksAColleagueWithinTheUsersRange() throws Exception {
        // The range is set to MYRANGE, and empty limit and selection lists are passed explicitly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactSingleChoiceActivity.class)
                .putExtra(ContactSingleChoiceActivity.Tag_Range, ContactSingleChoiceActivity.MYRANGE)
                .putStringArrayListExtra(ContactSingleChoiceActivity.Tag_limitSelected, new ArrayList<String>())
                .putStringArrayListExtra(ContactSingleChoiceActivity.Tag_selectedMembers, new ArrayList<String>());
        final ContactSingleChoiceActivity picker = Robolectric.buildActivity(ContactSingleChoiceActivity.class, intent).setup().get();
        waitFor(() -> shot(picker, "field-colleague-pick").contains("李四"));
        tap(picker, "李四");
        // Tapping a row finishes the picker with RESULT_OK and the chosen user's id as a string
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("1002", shadowOf(picker).getResultIntent().getStringExtra(ContactSingleChoiceActivity.Single_Choiced_Contact));
    }
}
