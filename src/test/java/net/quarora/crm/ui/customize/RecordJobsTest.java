package net.quarora.crm.ui.customize;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.CrmTestSupport;
import net.quarora.crm.R;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.Screens;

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

/** Jobs 20, 22, 26: an entity's records listed, deleted, added, viewed and edited against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordJobsTest {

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

    /** The CRM menu opens the list with the entity id (FragmentListAdapter). */
    private CustomizeListActivity openList() throws Exception {
        Intent intent = new Intent(app, CustomizeListActivity.class).putExtra("entityId", "ent-customer");
        CustomizeListActivity list = Robolectric.buildActivity(CustomizeListActivity.class, intent).setup().get();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("北京星辰科技"));
        return list;
    }

    @Test
    public void listShowsTheRecordsAndLongPressDeletesOne() throws Exception {
        CustomizeListActivity list = openList();
        String text = shot(list, "20-record-list");
        assertTrue(text, text.contains("上海云帆贸易") && text.contains("010-88880001"));

        longPress(find(list.getWindow().getDecorView(), "上海云帆贸易"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.common_confirm));
        waitFor(() -> !texts(list.getWindow().getDecorView()).contains("上海云帆贸易"));
        assertEquals(1, server.store().records("ent-customer").size());
    }

    @Test
    public void addFormSavesANewRecord() throws Exception {
        CustomizeListActivity list = openList();
        list.getDefaultNavigation().getRightButton().performClick();
        shot(list, "22-record-add-menu");
        tap(list.getWindow().getDecorView(), "新增");
        pick("手动新增");
        Intent next = shadowOf(list).getNextStartedActivity();
        CustomizeAddActivity add = Robolectric.buildActivity(CustomizeAddActivity.class, next).setup().get();
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 3);
        edits(add.getWindow().getDecorView()).get(0).setText("广州海潮物流");
        edits(add.getWindow().getDecorView()).get(1).setText("020-33330003");
        shot(add, "22-record-add");
        add.getDefaultNavigation().getRightButton().performClick();
        confirm(app.getString(R.string.common_success));
        assertTrue(add.isFinishing());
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
        CustomizeInfoActivity info = Robolectric.buildActivity(CustomizeInfoActivity.class, intent).setup().get();
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("北京市海淀区"));
        String text = shot(info, "26-record-detail");
        waitFor(() -> info.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE);
        assertTrue(text, text.contains("北京星辰科技") && text.contains("010-88880001"));

        info.getDefaultNavigation().getRightButton().performClick();
        CustomizeEditActivity edit = Robolectric.buildActivity(CustomizeEditActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor(() -> edits(edit.getWindow().getDecorView()).size() >= 3 && edits(edit.getWindow().getDecorView()).get(2).length() > 0);
        edits(edit.getWindow().getDecorView()).get(2).setText("北京市朝阳区");
        shot(edit, "26-record-edit");
        edit.getDefaultNavigation().getRightButton().performClick();
        confirm("提交成功");
        assertTrue(edit.isFinishing());
        assertEquals("北京市朝阳区", server.store().records("ent-customer").get(0).get("address").getAsString());
    }

    /** Home's CRM tab -> 客户: the customer list, loaded. */
    static CustomizeListActivity customersFromHome() throws Exception {
        NewHomeActivity home = CrmTestSupport.home("CRMFragment");
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("客户"));
        Screens.tap(home, "客户");
        CustomizeListActivity list = CrmTestSupport.follow(home, CustomizeListActivity.class);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("北京星辰科技"));
        return list;
    }

    /** The customer list's row -> the record's home page, its tab menu loaded. */
    static CustomizeDynamicActivity recordFromHome(String recname) throws Exception {
        CustomizeListActivity list = customersFromHome();
        tap(list.getWindow().getDecorView(), recname);
        CustomizeDynamicActivity record = CrmTestSupport.follow(list, CustomizeDynamicActivity.class);
        waitFor(() -> record.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE
                && record.getDefaultNavigation().getRightButton().hasOnClickListeners());
        return record;
    }

    /** Opens the record page's tab menu and taps its item. */
    static void menu(CustomizeDynamicActivity record, String item) throws Exception {
        record.getDefaultNavigation().getRightButton().performClick();
        idle();
        tap(record.getWindow().getDecorView(), item);
    }

    /** Turns the wheel of the picker dialog that shows the choice to it, and confirms. */
    static void pick(String choice) throws Exception {
        waitFor(() -> pickerWith(choice) != null);
        Dialog dialog = pickerWith(choice);
        NumberPicker wheel = views(dialog.getWindow().getDecorView(), NumberPicker.class).get(0);
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(choice) + wheel.getMinValue());
        dialog.findViewById(com.quarora.widgetlib.R.id.id_tv_confirm).performClick();
        idle();
    }

    private static Dialog pickerWith(String choice) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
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
        tap(dialog(message).getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(android.R.string.ok));
    }

    /** The showing dialog that says the message, or null. */
    static Dialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d).contains(message)) {
                return d;
            }
        }
        return null;
    }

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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
        for (AdapterView<?> list : lists) {
            // an item of a grid or list, laid out or not
            for (int i = 0; i < list.getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (texts(item).contains(text + "\n")) {
                    list.performItemClick(item, i, list.getItemIdAtPosition(i));
                    idle();
                    return;
                }
            }
        }
        View v = find(root, text);
        while (v != null) {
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
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    static void longPress(View v) {
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        idle();
    }
}
