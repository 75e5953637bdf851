package net.quarora.crm.receiver;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.quarora.widgetlib.media.photo.CameraTransitionActvity;

import java.io.FileOutputStream;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmApplication;
import net.quarora.crm.corelib.util.CorePhotoUtils;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.ui.MySelfCheckInActivity;
import net.quarora.crm.ui.NewHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CrmServer;

/** Jobs 85-88: what the process does without a screen: boot, a chat push, device events, the send queue home starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostEntryJobsTest {

    private CrmServer server;
    private Context context;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        SendQueueHandler.get().stop();
        server.stop();
    }

    @Test
    public void bootedProcessTicksTheServerTime() throws Exception {
        assertTrue(context instanceof CrmApplication);
        final String first = CrmAppContext.getInstance().getServiceTime();
        waitFor(() -> !first.equals(CrmAppContext.getInstance().getServiceTime()));
    }

    @Test
    public void chatPushIsStoredAndListedAsRecent() throws Exception {
        Intent push = new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(context.getPackageName())
                .putExtra("type", "showed").putExtra("title", "李四").putExtra("content", "下午三点开会")
                .putExtra("custom_content", "{\"mtype\":1,\"data\":{\"mid\":\"push-1\",\"gid\":\"group-sales\",\"eid\":\"\",\"bid\":\"\",\"fid\":\"\","
                        + "\"mt\":1,\"ct\":1,\"s\":1002,\"ctype\":2,\"v\":\"9\",\"t\":\"2026-12-17 09:00:00\"}}");
        context.sendBroadcast(push);
        waitFor(() -> ChatMessageDALEx.get().isExist("push-1"));
        assertEquals("下午三点开会", ((ChatMessageDALEx) ChatMessageDALEx.get().findById("push-1")).getChatcon());
        idle();
        assertFalse(RecentlyMessageDALEx.get().findAll().isEmpty());
    }

    @Test
    public void installingAPackageTurnsAutoLoginOff() throws Exception {
        home(null);
        CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin, true);
        // what the system sends after an install: the action with the package as data
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        idle();
        assertFalse(CrmAppContext.getInstance().isAutoLogin());
    }

    @Test
    public void checkInFromTheOfficeTabIsQueuedAndSignedOnce() throws Exception {
        BDLocation here = new BDLocation();
        here.setLocType(BDLocation.TypeNetWorkLocation);
        here.setLatitude(39.98);
        here.setLongitude(116.31);
        here.setAddrStr("北京市海淀区中关村大街1号");
        LocationClient.setLocation(here);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");

        NewHomeActivity home = home("OfficeFragment");
        tap(home, home.getString(R.string.office_clockin));
        MySelfCheckInActivity checkIn = follow(home, MySelfCheckInActivity.class);
        waitFor(() -> shot(checkIn, "87-checkin").contains("中关村大街1号"));
        checkIn.findViewById(R.id.myself_checkin_takephoto).performClick();
        CameraTransitionActvity camera = follow(checkIn, CameraTransitionActvity.class);
        Intent capture = shadowOf(camera).getNextStartedActivity();
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(CorePhotoUtils.getPhotoPath(CameraTransitionActvity.pic_name))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(checkIn).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        checkIn.findViewById(R.id.myself_checkin_onduty).performClick();

        // the queue that home started sends it: Waiting, Sending, then Success, and the server signs it once
        waitFor(() -> SendQueueDALEx.get().querySuccessList().size() == 1);
        Thread.sleep(500);
        idle();
        List<JsonObject> signed = server.store().table("attendances");
        assertEquals(1, signed.size());
        assertTrue(signed.get(0).get("location").getAsString().contains("中关村大街1号"));
        assertTrue(server.store().files.containsKey(signed.get(0).get("xwimage").getAsString()));
    }
}
