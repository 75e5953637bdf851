/*
 * Read-only map screen: it hides the inherited submit button. When the launching intent carries a
 * LocationInfo parcelable under QuaroraMapService.Tag_LocationInfo, it marks that location on the
 * map. With no extra, the map stays at its default view.
 */
package com.quarora.widgetlib.location_map.map;

import android.os.Bundle;

import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.QuaroraMapService;

/**
 * 用于展示的ACTIVITY，用于展示用户定位的地理位置，不对外修改（例如，客户详情中，点开办公地址，则传递一个登记地址过来直接显示在地图上）
 * 
 *
 */
public class QuaroraMapDisplayActivity extends QuaroraMapBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDefaultNavigation().getRightButton().hide();//隐藏提交按钮
		getAddressInfo();
	}
	
	private void getAddressInfo() {
		LocationInfo locateObj = getIntent().getParcelableExtra(QuaroraMapService.Tag_LocationInfo);
		if(locateObj != null) {
			quaroraMapView.showOverLay(locateObj);
		}
	}
}
