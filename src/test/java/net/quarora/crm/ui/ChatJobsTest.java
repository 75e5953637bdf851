/*
 * Exercises group chat against a logged-in CrmServer, reading results from its chatmessages and
 * chatgroups tables. Screens are either built directly with Robolectric or reached from the Office
 * tab by following started intents; answers from pickers are delivered by hand with receiveResult.
 * message, group and isMember read the store by text, by group id and by user id. groupSettings
 * walks from home to a named group's settings screen, which the owner and member tests then
 * change.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarora.widgetlib.common.navigation.NavigationContainer;

import java.util.ArrayList;
import java.util.Arrays;

import net.quarora.crm.R;
import net.quarora.crm.ui.chat.GroupChatRoomActivity;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.CrmServer;
import net.quarora.crm.ui.fragment.OfficeFragment;
import net.quarora.crm.ui.chat.BaseChatRoomActivity;

/** Chatting in a group room, creating a group chat, and its members (owner and member). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject message(String text) {
        // Looks up the stored chat message with exactly this text; the sending test polls it until
        // it is non-null.
        return server.store().find("chatmessages", "chatcon", text);
    }

    @Test
    public void groupRoomShowsTheHistorySendsAndMarksItReadOnLeaving() throws Exception {
        // The ChaterId extra opens the room on the group-sales chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatRoomActivity.class).putExtra(BaseChatRoomActivity.ChaterId, "group-sales");
        ActivityController<GroupChatRoomActivity> controller = Robolectric.buildActivity(GroupChatRoomActivity.class, intent).setup();
        final GroupChatRoomActivity room = controller.get();
        // The room's history is loaded from the server before anything is sent.
        waitFor(() -> shot(room, "room").contains("明天上午拜访星辰科技"));
        ((EditText) room.findViewById(R.id.chatroom_edt_content)).setText("收到，我一起去");
        room.findViewById(R.id.chatroom_btn_send).performClick();
        waitFor(() -> message("收到，我一起去") != null);
        // The sent message is stored against the room's group.
        assertEquals("group-sales", message("收到，我一起去").get("groupid").getAsString());
        waitFor(() -> shot(room, "room-sent").contains("收到，我一起去"));
        room.findViewById(R.id.chatroom_img_more).performClick();
        assertTrue(shot(room, "room-more").contains("Take a photo"));
        // Taking the room through pause, stop and destroy is what marks its history read; the
        // earlier message then has one reader.
        controller.pause().stop().destroy();
        waitFor(() -> message("明天上午拜访星辰科技").getAsJsonArray("readers").size() == 1);
    }

    @Test
    public void groupIsCreatedWithPickedColleagues() throws Exception {
        final ChatGroupListActivity groups = Robolectric.buildActivity(ChatGroupListActivity.class).setup().get();
        waitFor(() -> shot(groups, "groups").contains("销售部群"));

        // the title bar's "+" opens the new-group screen
        ((NavigationContainer) groups.getSupportActionBar().getCustomView()).getRightButton().performClick();
        Intent next = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatGroupAddActivity.class.getName(), next.getComponent().getClassName());
        final ChatGroupAddActivity add = Robolectric.buildActivity(ChatGroupAddActivity.class, next).setup().get();
        idle();
        ((FormItemView) add.findViewById(R.id.chatgroup_add_let_groupname)).setValue("项目群");
        // the grid's add button opens the colleague picker, which answers the chosen ids
        ((net.quarora.crm.widget.ContactMultiChoiceGridView) add.findViewById(R.id.chatgroup_add_gridview)).onAddClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        // The picker's reply in the form the add screen reads it: the chosen user ids under
        // members.
        Intent chosen = new Intent().putStringArrayListExtra("members", new ArrayList<>(Arrays.asList("1002", "1003")));
        shadowOf(add).receiveResult(pick, android.app.Activity.RESULT_OK, chosen);
        tap(add, add.getString(R.string.common_submit));
        waitFor(() -> server.store().find("chatgroups", "chatgroupname", "项目群") != null);
        // Two ids were picked but three members are stored, so one member is added apart from the
        // picker's list.
        assertEquals(3, server.store().find("chatgroups", "chatgroupname", "项目群").getAsJsonArray("members").size());
    }

    @Test
    public void tappingTheSearchRowOfTheGroupListOpensNothing() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        tap(home, home.getString(R.string.office_groupchat));
        final ChatGroupListActivity groups = follow(home, ChatGroupListActivity.class);
        waitFor(() -> shot(groups, "group-list").contains("销售部群"));
        // a tap beside the search box lands on its row, the list's first one under the pull header
        ListView list = (ListView) groups.findViewById(R.id.chatGroupListView);
        // Screens.field finds the list's search field, and its parent is the row that holds it;
        // the list gives that row's position, which takes the pull header into account.
        View row = (View) Screens.field(list).getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // No screen starts, and the list still shows its groups.
        assertNull(shadowOf(groups).getNextStartedActivity());
        assertTrue(shot(groups, "group-list-search-row").contains("销售部群"));
    }

    private JsonObject group(String id) {
        return server.store().find("chatgroups", "chatgroupid", id);
    }

    private boolean isMember(String group, int userid) {
        for (JsonElement m : group(group).getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("userid").getAsInt() == userid) {
                return true;
            }
        }
        return false;
    }

    /** Office tab, group chat, the group, then the room's settings button. */
    private ChatGroupEditActivity groupSettings(String name) throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        tap(home, home.getString(R.string.office_groupchat));
        ChatGroupListActivity groups = follow(home, ChatGroupListActivity.class);
        waitFor(() -> shot(groups, "group-list").contains(name));
        tap(groups, name);
        GroupChatRoomActivity room = follow(groups, GroupChatRoomActivity.class);
        room.getDefaultNavigation().getRightButton().performClick();
        ChatGroupEditActivity settings = follow(room, ChatGroupEditActivity.class);
        // The settings screen counts as loaded once a name that both groups used here share
        // appears among the members.
        waitFor(() -> shot(settings, "group-settings").contains("王五"));
        return settings;
    }

    @Test
    public void ownerRemovesAMemberFromTheGroupSettings() throws Exception {
        ChatGroupEditActivity settings = groupSettings("项目攻坚群");
        // The delete button puts the member grid into delete mode, where tapping a member removes
        // that member.
        tap(settings, settings.getString(R.string.schedule_delete));
        shot(settings, "group-delete-mode");
        tap(settings, "王五");
        waitFor(() -> !isMember("group-project", 1003));
        // Only the tapped member is removed; the other two stay in the group.
        assertTrue(isMember("group-project", 1001) && isMember("group-project", 1002));
        waitFor(() -> !shot(settings, "group-member-removed").contains("王五"));
    }

    @Test
    public void memberLeavesTheGroupWhichStays() throws Exception {
        ChatGroupEditActivity settings = groupSettings("客户服务群");
        settings.findViewById(R.id.chatgroup_edit_btn_exit).performClick();
        Screens.tapDialog(settings.getString(R.string.common_confirm));
        // The logged-in user leaves the group, while the other two stay.
        waitFor(() -> !isMember("group-service", 1001));
        assertTrue(isMember("group-service", 1002) && isMember("group-service", 1003));
        // recstatus still reads 1 after the leave, so the group record itself is kept.
        assertEquals(1, group("group-service").get("recstatus").getAsInt());
    }
}
