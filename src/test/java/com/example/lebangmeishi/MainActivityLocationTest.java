package com.example.lebangmeishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norronex.ServerTestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityLocationTest extends ServerTestBase {

	private static void answer(MainActivity activity, String province, String city, String district) {
		activity.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(
				new ReverseGeoCodeResult.AddressComponent(province, city, district, "某路1号")));
	}

	private static void assertAddr(String shi, String qu, int sheng, int shiid, int quid) {
		SharedPreferences p = prefs("addrinfo");
		assertEquals(shi, p.getString("shiname", null));
		assertEquals(qu, p.getString("quname", null));
		assertEquals(sheng, p.getInt("shengid", -1));
		assertEquals(shiid, p.getInt("shiid", -1));
		assertEquals(quid, p.getInt("quid", -1));
	}

	@Test
	public void locatedCityAndDistrictAreLookedUpInCityJson() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.myListener.onReceiveLocation(new BDLocation(30.259, 120.13));
		answer(activity, "浙江省", "杭州市", "西湖区");
		assertAddr("杭州市", "西湖区", 3, 4, 9);
	}

	@Test
	public void placesInAndOutsideCityJson() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second city of a province, and one of its districts.
		answer(activity, "广东省", "深圳市", "福田区");
		assertAddr("深圳市", "福田区", 2, 3, 8);
		// A district that is not in city.json gets no district id, nor the last one's.
		answer(activity, "浙江省", "杭州市", "余杭区");
		assertAddr("杭州市", "余杭区", 3, 4, 0);
		// Not in city.json: no province, city or district id is found.
		answer(activity, "上海市", "上海市", "黄浦区");
		assertAddr("上海市", "黄浦区", 0, 0, 0);
	}

	@Test
	public void startEmptiesTheAppFolder() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory() + "/lebangmeishi/");
		new File(root, "sub/deeper").mkdirs();
		Files.write(new File(root, "a.jpg").toPath(), new byte[10]);
		Files.write(new File(root, "sub/deeper/b.jpg").toPath(), new byte[10]);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(root.isDirectory());
		assertEquals(0, root.listFiles().length);
	}
}
