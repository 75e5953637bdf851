/*
 * Map screen that only shows a location taken from the intent, either as a LocationInfo parcelable
 * or, failing that, as a string parsed by LocationInfo.pares. If neither yields an address, it
 * runs a device location fix and marks the result. Otherwise it marks the given info, and
 * QuaroraMapView geocodes it first when the info has only an address. Nothing is returned to the
 * caller.
 */
package com.quarora.widgetlib.location_map.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.location_map.QuaroraLocationService;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.location.OnLocationResultListener;
import com.quarora.widgetlib.location_map.QuaroraMapService;

/**
 * 提供地图功能，可用于如下功能: 					默认初始化地图ACTIVITY，弹框显示定位[2]
 * 1:页面初始化，需要显示选择的地址，显示定位   						加载对应地址，居中显示
 *	
 */
@SuppressWarnings("rawtypes")
public class QuaroraMapNavigationActivity extends QuaroraBasicActivity {
	private QuaroraMapView quaroraMapView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xtionmapbase);
		init();
		getAddressInfo();
	}
	
	private void init() {
		quaroraMapView = (QuaroraMapView) findViewById(R.id.xtionmapview);
	}
	
	private void getAddressInfo() {
		
		Intent intent = getIntent();
		String Addr = intent.getStringExtra(QuaroraMapService.Tag_LocationInfo);
		LocationInfo info = intent.getParcelableExtra(QuaroraMapService.Tag_LocationInfo);
		if (info != null) {
			showByLocationInfo(info);
		} else {
			showByLocationInfo(LocationInfo.pares(Addr));
		}
	}
	
	private void showByLocationInfo(LocationInfo info) {
		if(info == null || TextUtils.isEmpty(info.getAddr())) {
			Toast.makeText(this, "为空", Toast.LENGTH_SHORT).show();
			// Registering even an empty callback turns on long-press picking in QuaroraMapView,
			// which reacts only while a callback is set. So picking works only in this no-address
			// case, and the picked points are not kept.
			quaroraMapView.setOnPickListener(new QuaroraMapView.PickCallBack() {
				public void onPickCallBack(LocationInfo locationInfo) {
				}
			});
			QuaroraLocationService.getInstance().doLocation(this, new OnLocationResultListener() {
				public void onLocationStart() {
				}
				public void onLocationEnviromentMonitorListener(
						com.quarora.widgetlib.location_map.location.OnLocationResultListener.LocationEnviromentMonitorType type,
						String msg) {
				}
				public void onLocationFailed() {
				}
				public void onLocationResult(LocationInfo info) {
					quaroraMapView.showOverLay(info);
				}
				public void onLocationScan(boolean isScan) {
				}
				@Override
				public void onAddressResult(String addr) {
					
				}
			});
		} else {
			// Both branches mark the info the same way; showOverLay itself decides whether to
			// geocode the address first.
			if(info.isAddressOnly()) {
				Toast.makeText(this, "只有地址信息", Toast.LENGTH_SHORT).show();
				quaroraMapView.showOverLay(info);
			} else {
				Toast.makeText(this, "同时有坐标和地址", Toast.LENGTH_SHORT).show();
				quaroraMapView.showOverLay(info);
			}
		}
	}
}
