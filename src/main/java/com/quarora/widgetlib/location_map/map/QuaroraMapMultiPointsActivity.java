/*
 * Map screen that shows a location and keeps a running bounding box of the points it sees, so all
 * of them can be framed at once. The start location comes from the intent, either as a
 * LocationInfo parcelable or as a string parsed by LocationInfo.pares. If there is no address, a
 * device location fix runs instead. Each picked or located point widens the box held in the
 * CoordinateRange enum, and showAllPoints passes that box to the map view. On finish, the last
 * point is returned to the caller.
 */
package com.quarora.widgetlib.location_map.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.location_map.QuaroraLocationService;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.location.OnLocationResultListener;
import com.quarora.widgetlib.location_map.QuaroraMapService;

public class QuaroraMapMultiPointsActivity extends QuaroraBasicActivity {

	/**
	 * 最大最小经纬度
	 */
	public enum CoordinateRange {

		MaxLatitude(23.0), MinLatitude(23.0), MaxLongitude(113.0), MinLongitude(
				113.0), RangePadding(1.0),

		NorthEastLatitude(10.0), NorthEastLongitude(0.0), SouthWestLatitude(0.0), SouthWestLongitude(
				0.0);

		private double value;

		CoordinateRange(double value) {
			this.value = value;
		}

		public void setValue(double value) {
			this.value = value;
		}
	}

	private QuaroraMultiPointsMapView 	quaroraMapView;
	private LocationInfo 				locationInfo = null;
	/**
	 * True until the first point seeds the range. Both the pick callback and the location result
	 * check it, so whichever point arrives first does the seeding.
	 */
	private boolean 					FirstIn = true ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xtionmultipoints_mapview);
		init();
		getAddressInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		quaroraMapView.onDestroy();
	}

	private void init() {
		quaroraMapView = (QuaroraMultiPointsMapView) findViewById(R.id.xtionmultipointmapview);
		quaroraMapView
				.setOnPickListener(new QuaroraMultiPointsMapView.PickCallBack() {
					public void onPickCallBack(LocationInfo locationInfo) {
						QuaroraMapMultiPointsActivity.this.locationInfo = locationInfo;
						if(FirstIn){
							initCoordinateRange(locationInfo);
							FirstIn = false;
						}
						updateCoordinateRange(locationInfo.getLatitude(), locationInfo.getLongitude());
					}
				});
	}

	private void getAddressInfo() {

		Intent intent = getIntent();
		String Addr = intent.getStringExtra(QuaroraMapService.Tag_LocationInfo);
		LocationInfo info = intent.getParcelableExtra(QuaroraMapService.Tag_LocationInfo);
		if (info != null) {
			showByLocationInfo(info);
		} else {
			// Reached only when no parcelable is present; the same key is then read as a string
			// and parsed.
			showByLocationInfo(LocationInfo.pares(Addr));
		}
	}

	private void showByLocationInfo(LocationInfo info) {
		locationInfo = info;
		// A null info, or one with an empty address, triggers a fresh location fix. In that case
		// only the fix result is put on the map and added to the range.
		if (info == null || TextUtils.isEmpty(info.getAddr())) {
			Toast.makeText(this, "为空", Toast.LENGTH_SHORT).show();
			QuaroraLocationService.getInstance().doLocation(this,
					new OnLocationResultListener() {
						public void onLocationStart() {
						}

						public void onLocationEnviromentMonitorListener(
								com.quarora.widgetlib.location_map.location.OnLocationResultListener.LocationEnviromentMonitorType type,
								String msg) {
						}

						public void onLocationFailed() {
						}

						public void onLocationResult(LocationInfo info) {
							locationInfo = info;
							if(FirstIn){
								initCoordinateRange(info);
								FirstIn = false;
							}
							updateCoordinateRange(info.getLatitude(), info.getLongitude());
							quaroraMapView.showOverLay(info,true);
						}

						public void onLocationScan(boolean isScan) {
						}

						@Override
						public void onAddressResult(String addr) {

						}

					});
		} else {
			if (info.isAddressOnly()) {
				Toast.makeText(this, "只有地址信息", Toast.LENGTH_SHORT).show();
				quaroraMapView.showOverLay(info,false);
			} else {
				Toast.makeText(this, "同时有坐标和地址", Toast.LENGTH_SHORT).show();
				quaroraMapView.showOverLay(info,false);
			}
		}
	}
	
	/**
	 * 默认显示第一个点
	 * 
	 * @param info
	 */
	public void initCoordinateRange(LocationInfo info) {
		CoordinateRange.MaxLatitude.setValue(info.getLatitude());
		CoordinateRange.MinLatitude.setValue(info.getLatitude());
		CoordinateRange.MaxLongitude.setValue(info.getLongitude());
		CoordinateRange.MinLongitude.setValue(info.getLongitude());
	}

	/**
	 * Widens the box only outward. For example, if the box was seeded at 23.1, 113.3, a point at
	 * 22.9, 113.5 lowers MinLatitude to 22.9 and raises MaxLongitude to 113.5. The other two
	 * bounds stay as they were.
	 */
	public void updateCoordinateRange(double lat, double lon) {

		if (lat > CoordinateRange.MaxLatitude.value) {
			CoordinateRange.MaxLatitude.setValue(lat);
		}
		if (lat < CoordinateRange.MinLatitude.value) {
			CoordinateRange.MinLatitude.setValue(lat);
		}
		if (lon > CoordinateRange.MaxLongitude.value) {
			CoordinateRange.MaxLongitude.setValue(lon);
		}
		if (lon < CoordinateRange.MinLongitude.value) {
			CoordinateRange.MinLongitude.setValue(lon);
		}
	}
	
	/** 显示所有点*/
	public void showAllPoints(View view){
		quaroraMapView.showAll(
							CoordinateRange.MaxLatitude.value,
							CoordinateRange.MinLatitude.value,
							CoordinateRange.MaxLongitude.value,
							CoordinateRange.MinLongitude.value,
							CoordinateRange.RangePadding.value);
	}
	
	@Override
	public void finish() {
		// With no point, no result is set, so the caller gets the default RESULT_CANCELED. With a
		// point, the result code is QuaroraMapService.Tag_MapResultCode rather than RESULT_OK.
		if (locationInfo != null) {
			Intent intent = new Intent();
			Bundle result = new Bundle();
			result.putParcelable(QuaroraMapService.Tag_LocationInfo, locationInfo);
			intent.putExtras(result);
			QuaroraMapMultiPointsActivity.this.setResult(QuaroraMapService.Tag_MapResultCode, intent);
		}
		super.finish();
	}

}
