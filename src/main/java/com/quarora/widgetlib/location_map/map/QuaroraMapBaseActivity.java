/*
 * Base map screen that shows a QuaroraMapView and lets the user confirm a chosen location.
 * Subclasses fill the shared locationInfo field. The title-bar submit button does nothing while
 * that field is null. Otherwise it opens a confirmation dialog whose confirm button returns
 * locationInfo to the caller with RESULT_OK and closes the screen. The activity's pause, resume
 * and destroy callbacks are forwarded to the map view, so the underlying map follows the activity
 * lifecycle.
 */
package com.quarora.widgetlib.location_map.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.location_map.location.LocationInfo;

@SuppressWarnings("rawtypes")
public class QuaroraMapBaseActivity extends QuaroraBasicActivity {
	
	public static final String Tag_LocationInfo = "LocationInfo";
	public static final String Tag_LocationResult = "LocationResult";
	protected QuaroraMapView quaroraMapView;
	/**
	 * Set by subclasses, for example from a map pick or a location fix. It is read only when the
	 * user confirms, so the value returned is whatever was stored last.
	 */
	protected LocationInfo locationInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xtionmapbase);
		quaroraMapView = (QuaroraMapView) findViewById(R.id.xtionmapview);
		getDefaultNavigation().setTitle(getString(R.string.crm_map));
		getDefaultNavigation().setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(locationInfo != null) {
					submit();
				}
			}
		});
	}
	
	protected boolean submit() {
		SweetAlertDialog dialog = new SweetAlertDialog(QuaroraMapBaseActivity.this, 3);
		dialog.setTitleText(getString(R.string.alert_selectcurentposition));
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
				Intent intent = new Intent();
				// The result extra key is Tag_LocationResult, not Tag_LocationInfo, so callers
				// must read this key.
				intent.putExtra(Tag_LocationResult, locationInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		dialog.show();
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		quaroraMapView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		quaroraMapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		quaroraMapView.onDestroy();
	}

}
