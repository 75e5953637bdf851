/*
 * Drives the two map flows of QuaroraMapService under Robolectric. Showing a position opens a
 * display screen that marks it, and picking opens a pick screen whose confirmed location reaches
 * the caller's callback. Robolectric records started activities without launching them. So each
 * test builds the next screen from the recorded intent and, for the pick, relays its result to the
 * host by hand.
 */
package com.quarora.widgetlib.location_map.map;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.RepositoryJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.content.Intent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.quarora.widgetlib.R;
import com.quarora.widgetlib.location_map.QuaroraMapService;
import com.quarora.widgetlib.location_map.location.LocationInfo;

import java.util.concurrent.atomic.AtomicReference;

import net.quarora.crm.ui.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Up to the map device: an address shown with a marker; the user's own position picked and returned. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * Both map screens are read through the MapView with id mapview_baidu in their layout.
     */
    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.mapview_baidu)).getMap();
    }

    @Test
    public void addressIsShownWithAMarker() throws Exception {
        Activity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        QuaroraMapService.showAddress(host, new LocationInfo(39.98, 116.31, "北京市海淀区"));
        Intent next = shadowOf(host).getNextStartedActivity();
        final QuaroraMapDisplayActivity display = Robolectric.buildActivity(QuaroraMapDisplayActivity.class, next).setup().get();
        // The marker appears after the screen has started, so waitFor idles the main looper every
        // 20 ms, for up to 60 s, until an overlay exists.
        waitFor(() -> !map(display).getOverlays().isEmpty());
        assertEquals(39.98, map(display).getOverlays().get(0).getPosition().latitude, 1e-6);
        // The display screen keeps its right button gone.
        assertEquals(View.GONE, display.getDefaultNavigation().getRightButton().getVisibility());
    }

    @Test
    public void ownPositionIsPickedAndReturnedToTheCaller() throws Exception {
        // This location is set before the pick screen is built, so it is the one that screen
        // receives.
        BDLocation here = new BDLocation();
        here.setLocType(BDLocation.TypeNetWorkLocation);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setAddrStr("上海市黄浦区人民大道200号");
        here.setLocationDescribe("人民广场");
        LocationClient.setLocation(here);
        // the device: location permissions granted, GPS on, mock locations off
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        final AtomicReference<LocationInfo> picked = new AtomicReference<>();
        // The callback stores whatever the pick hands back; null is passed as the starting
        // location.
        QuaroraMapService.pick(host, (LocationInfo) null, picked::set);
        Intent next = shadowOf(host).getNextStartedActivity();
        final QuaroraMapPickActivity pick = Robolectric.buildActivity(QuaroraMapPickActivity.class, next).setup().get();
        // Both the visible right button and a marker are awaited, so the location has been shown
        // before it is confirmed.
        waitFor(() -> pick.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE && !map(pick).getOverlays().isEmpty());
        pick.getDefaultNavigation().getRightButton().performClick();
        // The right button opens a dialog; row finds its entry carrying the confirm text and taps
        // it, which finishes the pick screen.
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pick.getString(R.string.common_confirm)).performClick();
        assertTrue(pick.isFinishing());
        // The pick screen's result is relayed to the host by hand, and the looper is idled so the
        // callback runs.
        shadowOf(host).receiveResult(next, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        idle();
        // The address handed back is the location's address string followed by its description in
        // parentheses.
        assertEquals("上海市黄浦区人民大道200号(人民广场)", picked.get().getAddr());
        assertEquals(31.23, picked.get().getLatitude(), 1e-6);
    }
}
