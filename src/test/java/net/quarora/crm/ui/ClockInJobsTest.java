/*
 * Drives one clock-in end to end. The location client, permissions and GPS state are set before
 * the Office tab's clock-in entry opens the check-in screen. The photo step writes the file the
 * camera screen expects, then hands results back up the chain: the camera answers the transition
 * screen, and the transition screen answers the check-in screen. Tapping on-duty queues the sign.
 * The test waits for the send queue to report one success, then checks that the server holds
 * exactly one attendance row, that the row has the address and a stored image, and that the
 * success screen was started.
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
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.quarora.widgetlib.media.photo.CameraTransitionActvity;
import net.quarora.crm.corelib.util.CorePhotoUtils;

import java.io.FileOutputStream;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.SendQueueDALEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CrmServer;
import net.quarora.crm.ui.fragment.OfficeFragment;

/** Clock in from the Office tab with the device's location and a photo; the send queue that home started uploads the photo and signs once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockInJobsTest {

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
    public void clockInFromTheOfficeTabIsQueuedAndSignedOnceWithItsAddressAndPhoto() throws Exception {
        // A network-type fix with coordinates and a street address, registered through
        // LocationClient's static setter before any screen asks for a location.
        BDLocation here = new BDLocation();
        here.setLocType(BDLocation.TypeNetWorkLocation);
        here.setLatitude(39.98);
        here.setLongitude(116.31);
        here.setAddrStr("北京市海淀区中关村大街1号");
        LocationClient.setLocation(here);
        Application app = RuntimeEnvironment.getApplication();
        // Location and camera permissions are granted up front so no runtime permission request
        // interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // GPS enabled and mock locations reported as disallowed, set before the check-in screen
        // reads the device state.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");

        NewHomeActivity home = home(OfficeFragment.TAG);
        tap(home, home.getString(R.string.office_clockin));
        MySelfCheckInActivity checkIn = follow(home, MySelfCheckInActivity.class);
        // Polls until the address text is shown; the next check makes sure no missing field was
        // rendered as the literal text (null).
        waitFor(() -> shot(checkIn, "checkin").contains("中关村大街1号"));
        assertFalse(shot(checkIn, "checkin").contains("(null)"));
        checkIn.findViewById(R.id.myself_checkin_takephoto).performClick();
        CameraTransitionActvity camera = follow(checkIn, CameraTransitionActvity.class);
        // The capture intent that the transition screen started; it is answered below with
        // RESULT_OK instead of a real camera run.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        // A 640x480 solid-colour bitmap is saved as a JPEG at quality 95 to the path the
        // transition screen builds from its picture name, before any result reaches it.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff2a8c4a);
        try (FileOutputStream out = new FileOutputStream(CorePhotoUtils.getPhotoPath(CameraTransitionActvity.pic_name))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Order matters: the transition screen must get its capture result first, so that it sets
        // its own result, which the next line delivers to the check-in screen.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(checkIn).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        // The on-duty tap hands the sign, with its photo, to the send queue that home started.
        checkIn.findViewById(R.id.myself_checkin_onduty).performClick();

        // the queue that home started sends it: Waiting, Sending, then Success, and the server signs it once
        waitFor(() -> SendQueueDALEx.get().querySuccessList().size() == 1);
        // After the queue reports success, a short real-time pause and a looper drain let
        // background work and main-thread callbacks finish before the store is read.
        Thread.sleep(500);
        idle();
        List<JsonObject> signed = server.store().table("attendances");
        // Exactly one row shows that the queue signed once.
        assertEquals(1, signed.size());
        assertTrue(signed.get(0).get("location").getAsString().contains("中关村大街1号"));
        // The row's image field must be the key of a file the server stored, so the sign refers to
        // the uploaded photo.
        assertTrue(server.store().files.containsKey(signed.get(0).get("xwimage").getAsString()));
        // After a successful sign, the check-in screen has started the success screen.
        assertEquals(MySelfCheckInSucceedActivity.class.getName(), shadowOf(checkIn).getNextStartedActivity().getComponent().getClassName());
    }
}
