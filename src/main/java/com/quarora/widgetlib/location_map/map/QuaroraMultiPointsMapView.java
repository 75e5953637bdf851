/*
 * Shows a Baidu map inside an inflated layout and places markers on it from three sources: a known
 * coordinate, an address sent to the geocoder on a background thread, or a long press on the map.
 * A long press drops a marker with placeholder text at once and asks for a reverse geocode. That
 * result adds a second marker with the resolved address and is passed to the PickCallBack. The
 * isLocatePoint flag set by showOverLay gives the blue icon to the next marker drawn, whichever
 * path draws it. The host forwards onPause, onResume and onDestroy so the MapView and GeoCoder
 * follow its lifecycle.
 */
package com.quarora.widgetlib.location_map.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quarora.widgetlib.R;
import com.quarora.widgetlib.location_map.QuaroraLocationService;
import com.quarora.widgetlib.location_map.location.LocationInfo;

public class QuaroraMultiPointsMapView extends LinearLayout {
	private Context context;

	/**
	 * Placeholder address for a long-press marker until reverse geocoding answers. Only the
	 * one-argument constructor fills it, so it stays empty when the view is inflated with
	 * attributes.
	 */
	private String locatingMsg = "";
	/**
	 * Set by showOverLay and cleared by showOverLayCompleInfo as soon as one blue marker has been
	 * drawn.
	 */
	private Boolean isLocatePoint = false;
    private MapView mapView;
	private BaiduMap baiduMap;
	private GeoCoder geoCoder;
	private PickCallBack pickCallBack;
	private GeoCodeOption geoCodeOption;
	private View popUpView;
	/**
	 * Marker icon captured from popUpView before the focus background is set; blueBitmap is
	 * captured after it.
	 */
	private BitmapDescriptor redBitmap;
	private TextView textViewAddress;
	private TextView textViewAddressIcon;
	private LinearLayout linearLayoutAddressHome;
	private  BitmapDescriptor blueBitmap;
	/**
	 *
	 *基础地图view
	 */

	public QuaroraMultiPointsMapView(Context context) {
		super(context);
		this.context = context;
		init(context);
		locatingMsg = this.context.getString(R.string.clockin_locating) + "...";

	}

	public QuaroraMultiPointsMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	/**
	 * Long presses do something only when a PickCallBack is registered. Without one, nothing is
	 * drawn and no reverse geocode is requested.
	 */
	BaiduMap.OnMapLongClickListener defaultLongPickerListener = new BaiduMap.OnMapLongClickListener() {
		@Override
		public void onMapLongClick(LatLng latlng) {
			if (pickCallBack != null) {
				showOverLayCompleInfo(new LocationInfo(latlng.latitude, latlng.longitude, locatingMsg));
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
			}
		}
	};

	OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null){
				LatLng geoCodeLatLng = result.getLocation();
				if (geoCodeLatLng != null) {
					showOverLayCompleInfo(new LocationInfo(geoCodeLatLng.latitude, geoCodeLatLng.longitude, result.getAddress()));
				}
			}
		}

		// Only the long-press listener sends reverse geocode requests, and it checks pickCallBack
		// first, so the callback was set when the request was made. A result without a location is
		// dropped, leaving only the placeholder marker.
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
			if (reverseGeoCodeResult == null || reverseGeoCodeResult.getLocation() == null) {
				return;
			}
			LatLng latlng = reverseGeoCodeResult.getLocation();
			LocationInfo la = new LocationInfo(latlng.latitude, latlng.longitude, reverseGeoCodeResult.getAddress());
			showOverLayCompleInfo(la);
			pickCallBack.onPickCallBack(la);
		}

	};


	/**
	 * Builds the map, the geocoder, the popup view and both marker icons. The geocoder listener is
	 * attached before any request can be made.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_mapview, this);
		mapView = (MapView) findViewById(R.id.mapview_baidu);
		baiduMap = mapView.getMap();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setOnMapLongClickListener(defaultLongPickerListener);
		// The map starts at zoom level 18; showAll later replaces the whole map status.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));
		popUpView = LayoutInflater.from(context).inflate(R.layout.layout_map_popview, null);
		textViewAddress = (TextView) popUpView.findViewById(R.id.map_address);
		linearLayoutAddressHome = (LinearLayout)  popUpView.findViewById(R.id.map_addresshome);
		linearLayoutAddressHome.setVisibility(View.INVISIBLE);
		textViewAddressIcon = (TextView) popUpView.findViewById(R.id.map_addressicon);
        // BitmapDescriptorFactory.fromView renders the view as it is at that moment. redBitmap
        // therefore keeps the popup's default icon background, and blueBitmap, taken after
        // setBackgroundResource, carries the focus mark. Swapping these steps would make the two
        // icons alike.
        redBitmap = BitmapDescriptorFactory.fromView(popUpView);
        textViewAddressIcon.setBackgroundResource(R.mipmap.icon_map_focuse_mark);
		blueBitmap = BitmapDescriptorFactory.fromView(popUpView);

	}

	/**
	 * An la with coordinates is drawn at once. An address-only la is geocoded first and drawn from
	 * onGetGeoCodeResult. isLocatePoint stays set until a marker is drawn, so it also applies to
	 * the geocoded marker.
	 */
	public void showOverLay(LocationInfo la, Boolean isLocatePoint) {
		this.isLocatePoint = isLocatePoint;
		if (la.isAddressOnly()){
			final GeoCodeOption option = geoCodeOption = new GeoCodeOption().city("").address(la.getAddr());
			// The geocode request waits 100 ms on a new thread, and its result arrives through
			// onGetGeoCoderResultListener. An interrupt during the wait prints the trace and drops
			// the request.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100);
						geoCoder.geocode(option);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			showOverLayCompleInfo(la);
		}
	}

	/**
	 * Adds a new overlay on each call without removing earlier ones, so markers accumulate; the
	 * map then pans to the point.
	 */
	private void showOverLayCompleInfo(LocationInfo la){
		LatLng pointLatLng = new LatLng(la.getLatitude(), la.getLongitude());
		MarkerOptions ooA = null;
		if(isLocatePoint){
			ooA = new MarkerOptions().position(pointLatLng).icon(blueBitmap);
			isLocatePoint = false;
		}else {
			ooA = new MarkerOptions().position(pointLatLng).icon(redBitmap);
		}
		baiduMap.addOverlay(ooA);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(pointLatLng));
	}

	public void setOnPickListener(PickCallBack pickCallBack) {
		this.pickCallBack = pickCallBack;
	}

	public interface PickCallBack {
		void onPickCallBack(LocationInfo la);
	}

	protected void onPause() {
		mapView.onPause();
	}

	protected void onResume() {
		mapView.onResume();
	}

	/**
	 * Frees the geocoder and then the map; no marker or geocode call should follow.
	 */
	protected void onDestroy() {
		geoCoder.destroy();
		mapView.onDestroy();
	}

	/**
	 * 显示包含给定边界的区域，scale 为各边界向外扩展的量
	 */
	public void showAll(double northLat, double  SouthLat, double eastLng, double westLng, double scale) {
		// Example: north 40.0, south 39.9, east 116.5, west 116.3 and scale 0.01 give corners
		// (40.01, 116.51) and (39.89, 116.29), and the map is fitted to that box.
		LatLng northEast = new LatLng((northLat + scale), (eastLng + scale));
		LatLng southWest = new LatLng((SouthLat - scale), (westLng - scale));
		LatLngBounds bounds = new LatLngBounds.Builder().include(northEast).include(southWest).build();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		Log.i(QuaroraLocationService.LOCATIONSERVICE_TAG, bounds.toString());
	}

	private void zoomTo(float zoom) {
	}

}
