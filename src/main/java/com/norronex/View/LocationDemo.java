package com.norronex.View;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.lebangmeishi.R;

/**
 * Shows the map centred on the "weidu" (latitude) and "jingdu" (longitude) extras, both text.
 */
public class LocationDemo extends Activity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationdemo);
		mMapView = (MapView) findViewById(R.id.bmapView);
		String jingdu = getIntent().getStringExtra("jingdu");
		String weidu = getIntent().getStringExtra("weidu");
		// The restaurant page sends the coordinates as the server wrote them and leaves out one
		// it could not read; a missing or unreadable one leaves the map where it is.
		if (jingdu != null && weidu != null) {
			try {
				mMapView.getMap().setMapStatus(
						MapStatusUpdateFactory.newLatLng(new LatLng(Double
								.parseDouble(weidu), Double.parseDouble(jingdu))));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
