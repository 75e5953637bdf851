/*
 * Compound view wrapping a Baidu MapView that draws one labelled marker for a location and
 * resolves addresses both ways with a single GeoCoder. showOverLay draws directly when the info
 * has coordinates; for an address-only info it geocodes first and draws from the result. While a
 * PickCallBack is set, a long press draws a placeholder marker with the locating text and reverse
 * geocodes the point. It then redraws with the found address and hands the new LocationInfo to the
 * callback. The owning activity must forward pause, resume and destroy, and onDestroy also
 * releases the GeoCoder.
 */
package com.quarora.widgetlib.location_map.map;

import android.content.Context;
import android.util.AttributeSet;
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
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quarora.widgetlib.R;
import com.quarora.widgetlib.location_map.location.LocationInfo;

public class QuaroraMapView extends LinearLayout {
	
	private PickCallBack pickCallBack;
	
	private MapView mapView;
	private BaiduMap baiduMap;
	private GeoCoder geoCoder;
	private GeoCodeOption geoCodeOption;
	
	private TextView textViewAddress;
	private View popUpView;
	
	/**
	 * Label for the placeholder marker shown while a long-pressed point is being reverse geocoded.
	 * Both constructors set it from a string resource plus an ellipsis.
	 */
	private String locatingMsg ="" ;

	public QuaroraMapView(Context context) {
		super(context);
		init(context);
		locatingMsg = context.getString(R.string.clockin_locating)+"...";
	}

	public QuaroraMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		locatingMsg = context.getString(R.string.clockin_locating)+"...";
	}

	/**
	 * 初始化，使用baidu地图
	 * 
	 * @param context
	 */
	private void init(Context context) {
		
		LayoutInflater.from(context).inflate(R.layout.layout_mapview, this);
		mapView = (MapView) findViewById(R.id.mapview_baidu);
		baiduMap = mapView.getMap();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setOnMapLongClickListener(defaultLongPickerListener);
		// The map starts at zoom level 18; later markers only recenter the map and keep the
		// current zoom.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));
		// Inflated once and reused: each marker sets the text, then snapshots the view into a
		// bitmap, so a marker's label is fixed when it is made.
		popUpView = LayoutInflater.from(context).inflate(R.layout.layout_map_popview, null);
		textViewAddress = (TextView) popUpView.findViewById(R.id.map_address);
	}

	BaiduMap.OnMapLongClickListener defaultLongPickerListener = new BaiduMap.OnMapLongClickListener() {
		public void onMapLongClick(LatLng point) {
			// Long presses are ignored without a callback, which also ensures pickCallBack is
			// non-null when the reverse geocode result calls it.
			if (pickCallBack != null) {
				
				showOverLayCompleInfo(new LocationInfo(point.latitude,point.longitude,locatingMsg));
				
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
			}
		}
	};
	
	OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if(result != null) {
				LatLng locationLatLng = result.getLocation();
				if(null != locationLatLng ) {
					showOverLayCompleInfo(new LocationInfo(locationLatLng.latitude, locationLatLng.longitude, result.getAddress()));//显示标记
				}
			}
		}
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			LatLng locationLatLng = result.getLocation();
			if(null != locationLatLng ) {
				LocationInfo locationInfo = new LocationInfo(locationLatLng.latitude, locationLatLng.longitude, result.getAddress());
				
				showOverLayCompleInfo(locationInfo);//显示标记
				pickCallBack.onPickCallBack(locationInfo); //返回点击后的位置
			}
		}
	};
	
	/**
	 * 地址信息可能只存在地址，通过地址解析出结构化地址。
	 * @param info
	 */
	public void showOverLay(LocationInfo info) {
		if(info.isAddressOnly()) {
			// The city is left empty, so only the address is sent to the geocoder.
			geoCodeOption = new GeoCodeOption().city("").address(info.getAddr());
			// The request runs on a new thread after a 100 ms pause. The result comes back through
			// onGetGeoCodeResult, which draws the marker.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
						geoCoder.geocode(geoCodeOption);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			showOverLayCompleInfo(info);
		}
	}
	
	private void showOverLayCompleInfo(LocationInfo info) {
		
		LatLng latLng = new LatLng(info.getLatitude(), info.getLongitude());

		textViewAddress.setText(info.getAddr());
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(popUpView);
		MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);

		// Clearing first keeps at most one marker on the map.
		baiduMap.clear();
		baiduMap.addOverlay(option);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}
	
	/**
	 * 设置长摁事件
	 */
	public void setOnPickListener(PickCallBack pickCallBack) {
		this.pickCallBack = pickCallBack;
	}
	
	/**
	 * 放大缩小
	 */
	public void zoomTo(float zoom) {
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}
	
	public interface PickCallBack {
		void onPickCallBack(LocationInfo locationInfo);
	}
	
	protected void onPause() {
		mapView.onPause();
	}

	protected void onResume() {
		mapView.onResume();
	}

	protected void onDestroy() {
		geoCoder.destroy();
		mapView.onDestroy();
	}
}
