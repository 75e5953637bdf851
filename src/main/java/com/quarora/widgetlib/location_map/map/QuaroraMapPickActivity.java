/*
 * Location picker: it starts from a LocationInfo in the intent, or from a device location fix if
 * that is missing or has no address. The user can then long-press the map to choose another point.
 * Whatever is picked or located is stored in the inherited locationInfo, which the base class
 * submit button returns. A failed fix shows a dialog whose confirm button retries the fix with the
 * same listener.
 */
package com.quarora.widgetlib.location_map.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quarora.widgetlib.AppMsg;
import com.quarora.widgetlib.R;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.location_map.QuaroraLocationService;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.location.OnLocationResultListener;
import com.quarora.widgetlib.location_map.QuaroraMapService;

/**
 * 用于选择的ACTIVITY，用于录入一个地址，然后通过点击，把搜索得到的结果传递到外部，并关闭此ACTIVITY。
 * 地图实现功能如下：                        
 * 1:页面初始化，从外部途经，传进一个地址，地图中心显示该地址，进行标记。   
 * 2:数据初始化，如果传进的地址没有获取，则手动获取定位。             
 * 3:页面长摁事件，长摁后标记点漂移至当前点击点，然后获取当前点击点的地址信息，然后标注上去。                
 */
@SuppressWarnings("rawtypes")
public class QuaroraMapPickActivity extends QuaroraMapBaseActivity {
	
	/**
	 * Built once in init and reused for every failed fix, so it must exist before any location
	 * request. That is why onCreate calls init before getAddressInfo.
	 */
	private SweetAlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		getAddressInfo();
	}
	
	private void init() {
		AppMsg.makeText(this, getString(R.string.map_longclickchooseplace), AppMsg.STYLE_INFO).show();
		dialog = new SweetAlertDialog(this, 3);
		initDialog(dialog);
		quaroraMapView.setOnPickListener(new QuaroraMapView.PickCallBack() {
			public void onPickCallBack(LocationInfo locationInfo) {
				QuaroraMapPickActivity.this.locationInfo = locationInfo;
			}
		});
	}
	
	private void initDialog(SweetAlertDialog dialog) {
		dialog.setTitleText("定位失败，需要重新进行定位吗？");
		dialog.setCancelText(getString(R.string.common_cancel));
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
			}
		});
		
		dialog.setConfirmText(getString(R.string.common_confirm));
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
				QuaroraLocationService.getInstance().doLocation(QuaroraMapPickActivity.this, null, locationResultListener);
			}
		});
	}
	
	public void locationeEnsure(View view) {
	}
	
	/**
	 * Expects callbacks in the order start, result, address. onAddressResult pairs the address
	 * with whatever coordinates were stored last. After onLocationStart with no result yet, those
	 * are 0.0, 0.0.
	 */
	OnLocationResultListener locationResultListener = new OnLocationResultListener() {
		private double latitude,longitude;
		public void onLocationStart() {
			latitude = 0.00;
			longitude = 0.00;
		}
		public void onLocationResult(LocationInfo info) {
			this.latitude = info.getLatitude();
			this.longitude = info.getLongitude();
		}
		@Override
		public void onAddressResult(String addr) {
			/** 获取地址信息*/
			QuaroraMapPickActivity.this.locationInfo = new LocationInfo(latitude, longitude, addr);
			quaroraMapView.showOverLay(QuaroraMapPickActivity.this.locationInfo);
			getDefaultNavigation().getRightButton().show();//显示提交按钮
		}
		public void onLocationEnviromentMonitorListener(
				com.quarora.widgetlib.location_map.location.OnLocationResultListener.LocationEnviromentMonitorType type,
				String msg) {
			
		}
		public void onLocationFailed() {
			dialog.show();
		}
		public void onLocationScan(boolean isScan) {
			
		}
		
	};
	
	private void getAddressInfo() {
		LocationInfo info = getIntent().getParcelableExtra(QuaroraMapService.Tag_LocationInfo);
		showByLocationInfo(info);
	}
	
	private void showByLocationInfo(LocationInfo info) {
		// Stored before the check, so even an incoming info without an address is what submit
		// would return until a fix or a pick replaces it.
		locationInfo = info;
		if(info == null || TextUtils.isEmpty(info.getAddr())) {
			QuaroraLocationService.getInstance().doLocation(this, locationResultListener);
		} else {
			if(info.isAddressOnly()) {
				quaroraMapView.showOverLay(info);
			} else {
				quaroraMapView.showOverLay(info);
			}
		}
	}

}
