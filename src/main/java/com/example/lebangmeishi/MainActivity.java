/*
 * Builds the app's tabbed home screen and tracks where the device is and whether the user is
 * logged in. Five tabs host other activities, and a radio group swaps the shown tab and recolours
 * its buttons. A centre control opens a publish popup whose entries lead to login when the shared
 * login flag is false. That flag is set from saved preferences and from server replies that arrive
 * later, and onResume asks the server again. A location fix is reverse geocoded, matched against a
 * bundled city list, and the province, city and district ids are saved to the "addrinfo"
 * preferences.
 */
package com.example.lebangmeishi;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norronex.View.FaBuActivity;
import com.norronex.View.FaBuCaiPinActivity;
import com.norronex.View.FaBuCanTingActivity;
import com.norronex.View.FaBuDongTaiActivity;
import com.norronex.View.FaXianActivity;
import com.norronex.View.HuoDongActivity;
import com.norronex.View.LoginActivity;
import com.norronex.View.MyInfoActivity;
import com.norronex.View.QuanZiActivity;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.FaBuPoPopWindow;
import com.norronex.tools.MyAPP;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own radio group listener and geocoder listener, so clicks and geocode results come
 * back to methods of this class.
 */
public class MainActivity  extends TabActivity implements RadioGroup.OnCheckedChangeListener,OnGetGeoCoderResultListener{

	private MyAPP mAPP = null;
	private final static String TAB_TAG_SHOUYE = "tab_tag_shouye";
	private final static String TAB_TAG_HUI = "tab_tag_hui";
	private final static String TAB_TAG_JI = "tab_tag_ji";
	private final static String TAB_TAG_BANG = "tab_tag_bang";
	private final static String TAB_TAG_MENU = "tab_tag_menu";
	/**
	 * flagi and flagj hold the province and city indexes matched in city.json; shiid and quid hold
	 * the matched city and district ids, left at 0 when nothing matches.
	 */
	private int flagi,flagj,shiid,quid;
	private TabHost mTabHost;
	private TabWidget tw;
	private GestureDetector gestureDetector;
	private Intent mShouYeIntent, mHuiIntent, mJiIntent, mBangIntent, mMenuIntent;
	private RadioGroup mainTab;
	LinearLayout main;
	private RadioButton button1,button2,button4,button5;
	private int currentVersion;
	private PackageInfo info;
	private MyInfoActivity.MyHandler mHandler = null;
	/**
	 * Base address; server method names such as LB.User.Login are appended to it.
	 */
	String URL = "http://www.diningapp.example:81/index.do?method=";
	String username;//used for the login check
	SharedPreferences sp = null;
	SharedPreferences addrinfosp = null;
	String userpwd;
	private String ThirdpartURL = "http://www.diningapp.example:81/index.do?method=LB.User.OtherWay_login";
	Animation animation;
	private SharedPreferences prefs;
	private int lastVersion;
	private Drawable top1huang,top1hei,top2huang,top2hei,top3huang,top3hei,top4huang,top4hei;
	Button button3;
	private RelativeLayout fabuButton;
	private FaBuPoPopWindow fabuwindow;
	private SoundPool soundPool;
	private String SDPATH;
	/**
	 * Shared login flag, read by the popup handler and written by onCreate and by the server reply
	 * handlers.
	 */
	private boolean islogin = false;
	private MyLocationConfiguration.LocationMode mCurrentMode; 
	private int width,height,densityDpi;//screen parameters
	/**
	 * Province, city, district and street names from the latest reverse geocode result.
	 */
	private String gpssheng;
	private String gpsshi;
	private String gpsqu;
	private String gpsdetail;
	/**
	 * Coordinates of the latest location fix, copied in by MyLocationListenner.
	 */
	private double latitude;
	private double longitude;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	GeoCoder mSearch = null;
	/**
	 * Parsed city.json, or null if reading or parsing it failed.
	 */
	private JSONObject addrJsonObject;
	/**
	 * Setup order matters: city.json must be parsed before any geocode result can be matched, and
	 * the drawables need bounds before they are set on the buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Screen density is read here because it sets the tab icon size later in this method.
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // screen width in pixels
        height = metric.heightPixels;  // screen height in pixels
        densityDpi  = metric.densityDpi;  // screen density in DPI
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
     // start locating
     		mLocClient = new LocationClient(this);
     		mLocClient.registerLocationListener(myListener);
     		// Asks for GPS fixes in bd09ll coordinates every 1000 ms; each fix starts a reverse
     		// geocode, and the loop stops only when onGetReverseGeoCodeResult reaches its stop
     		// call.
     		LocationClientOption option = new LocationClientOption();
     		option.setOpenGps(true);// enable gps  
     		option.setCoorType("bd09ll");// coordinate type  
     		option.setScanSpan(1000);// location request interval   
     		mLocClient.setLocOption(option);//apply the location options
     		mLocClient.start();//start the location client
     		// Geocode results are delivered to this activity's onGetReverseGeoCodeResult.
     		mSearch = GeoCoder.newInstance();
     		mSearch.setOnGetGeoCodeResultListener(this);
     		initJsonData();
        
        // App folder on external storage; it is created if missing and then emptied, so files from
        // earlier runs do not survive a launch.
        SDPATH = Environment.getExternalStorageDirectory()+"/lebangmeishi/";  
		File f = new File(SDPATH);
		f.mkdirs();
		deleteAllFiles(new File(SDPATH));
		islogin();
		mAPP = (MyAPP) getApplication();
		// Up to 10 streams at once on the system audio stream; the loaded clip is played when the
		// publish button is tapped.
		soundPool= new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
		soundPool.load(this, R.raw.jiahaosound, 1);
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		addrinfosp = getSharedPreferences("addrinfo", MODE_PRIVATE);
		username = sp.getString("uname", "");
		userpwd = sp.getString("upswd", "");
		// Overwrites the flag with the saved value; the ifLogin and login replies started in this
		// method may change it again when they arrive.
		islogin = sp.getBoolean("login", false);
		// Logs in again in the background only when both saved credentials are non-empty and the
		// saved flag is true.
		if (!(username.equals("")) && !(userpwd.equals(""))&&islogin) {
			String loginurl = URL+"LB.User.Login";
			RequestParams params = new RequestParams();
			params.put("pwd", userpwd);
			params.put("uname", username);
			HttpUtil.post(loginurl, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						// Only a "success" result sets the flag; any other result leaves it as it
						// was.
						if (response.getString("result").equals("success")) {
							islogin = true;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			});
		}

		getLayoutInflater().inflate(R.layout.myinfo2, null);
		fabuButton = (RelativeLayout) findViewById(R.id.radio_button2);
		main = (LinearLayout)findViewById(R.id.main);
		button1 = (RadioButton) findViewById(R.id.radio_button5);
		button2 = (RadioButton) findViewById(R.id.radio_button0);
		tw = getTabWidget();
		button4 = (RadioButton) findViewById(R.id.radio_button1);
		button5 = (RadioButton) findViewById(R.id.radio_button3);
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);

		// The Intents must exist before setupIntent builds the tabs that hold them.
		prepareIntent();
		setupIntent();
		top1huang = getResources().getDrawable(R.drawable.onehuang);
		top1hei = getResources().getDrawable(R.drawable.onehei);
		top2huang = getResources().getDrawable(R.drawable.twohuang);
		top2hei = getResources().getDrawable(R.drawable.twohei);
		top3huang = getResources().getDrawable(R.drawable.threehuang);
		top3hei = getResources().getDrawable(R.drawable.threehei);
		top4huang = getResources().getDrawable(R.drawable.fourhuang);
		top4hei = getResources().getDrawable(R.drawable.fourhei);
		// Icons are 20 dp square, converted to pixels; for example, at 480 dpi the scale is
		// 480/160 = 3.0, so size = 60 px.
		float scale = densityDpi/(float) DisplayMetrics.DENSITY_DEFAULT;
		int size = (int) (20*scale);
		top1huang.setBounds(0, 0, size, size);
		top1hei.setBounds(0, 0, size, size);
		top2huang.setBounds(0, 0, size, size);
		top2hei.setBounds(0, 0, size, size);
		top3huang.setBounds(0, 0, size, size);
		top3hei.setBounds(0, 0, size, size);
		top4huang.setBounds(0, 0, size, size);
		top4hei.setBounds(0, 0, size, size);
		// setCompoundDrawables uses each drawable's current bounds, which is why setBounds comes
		// first; the first tab starts with the yellow icon.
		button1.setCompoundDrawables(null, top1huang, null, null);
		button2.setCompoundDrawables(null, top2hei, null, null);
		button4.setCompoundDrawables(null, top3hei, null, null);
		button5.setCompoundDrawables(null, top4hei, null, null);
		fabuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Plays sample id 1 at full volume on both channels, priority 0, no loop, normal
				// rate.
				soundPool.play(1, 1, 1, 0, 0, 1);  
				fabuwindow = new FaBuPoPopWindow(MainActivity.this, itemsOnClick);
				// A new popup is built on each tap and anchored to the bottom centre of the main
				// layout.
				fabuwindow.showAtLocation((View) MainActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		animation = AnimationUtils.loadAnimation(this, R.anim.xiangshangpingyidonghua);
		// Keeps the animated view in its end position after the animation finishes.
		animation.setFillAfter(true);
    
	}

	/**
	 * One Intent per tab; each activity runs as the content of its tab.
	 */
	private void prepareIntent() {
		mHuiIntent = new Intent(this, HuoDongActivity.class);
		mJiIntent = new Intent(this, FaBuActivity.class);
		mShouYeIntent = new Intent(this, QuanZiActivity.class);
		mBangIntent = new Intent(this, FaXianActivity.class);
		mMenuIntent = new Intent(this, MyInfoActivity.class);
	}

	/**
	 * The first tab added, the home tab, is shown first; the radio group switches between four of
	 * these tags by name.
	 */
	private void setupIntent() {

		this.mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_SHOUYE, R.string.main_shouye,
				R.drawable.main3, this.mShouYeIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_HUI, R.string.main_hui,
				R.drawable.main1, this.mHuiIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_JI, R.string.main_info,
				R.drawable.main2, this.mJiIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_BANG, R.string.main_bang,
				R.drawable.main4, this.mBangIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MENU, R.string.main_menu,
				R.drawable.main3, this.mMenuIntent));
	}

	/**
	 * Tag, label text and icon make the tab indicator, and the Intent supplies the tab's content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}
	
	/**
	 * Asks the server for the login state again each time the screen returns, for example after
	 * LoginActivity closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		islogin();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case shows one tab and makes its button yellow with the yellow icon, while the
		// other three buttons turn white with dark icons; for example, radio_button1 shows the tab
		// tagged TAB_TAG_BANG and highlights button4.
		switch (checkedId) {

		case R.id.radio_button5:
			mTabHost.setCurrentTabByTag(TAB_TAG_SHOUYE);
			button1.setTextColor(getResources().getColor(R.color.huangse));
			button2.setTextColor(getResources().getColor(R.color.baise));
			button4.setTextColor(getResources().getColor(R.color.baise));
			button5.setTextColor(getResources().getColor(R.color.baise));
			button1.setCompoundDrawables(null, top1huang, null, null);
			button2.setCompoundDrawables(null, top2hei, null, null);
			button4.setCompoundDrawables(null, top3hei, null, null);
			button5.setCompoundDrawables(null, top4hei, null, null);
			break;
		case R.id.radio_button0:
			mTabHost.setCurrentTabByTag(TAB_TAG_HUI);
			button1.setTextColor(getResources().getColor(R.color.baise));
			button2.setTextColor(getResources().getColor(R.color.huangse));
			button4.setTextColor(getResources().getColor(R.color.baise));
			button5.setTextColor(getResources().getColor(R.color.baise));
			button1.setCompoundDrawables(null, top1hei, null, null);
			button2.setCompoundDrawables(null, top2huang, null, null);
			button4.setCompoundDrawables(null, top3hei, null, null);
			button5.setCompoundDrawables(null, top4hei, null, null);
			break;
		case R.id.radio_button1:
			mTabHost.setCurrentTabByTag(TAB_TAG_BANG);
			button1.setTextColor(getResources().getColor(R.color.baise));
			button2.setTextColor(getResources().getColor(R.color.baise));
			button4.setTextColor(getResources().getColor(R.color.huangse));
			button5.setTextColor(getResources().getColor(R.color.baise));
			button1.setCompoundDrawables(null, top1hei, null, null);
			button2.setCompoundDrawables(null, top2hei, null, null);
			button4.setCompoundDrawables(null, top3huang, null, null);
			button5.setCompoundDrawables(null, top4hei, null, null);
			break;
		case R.id.radio_button3:
			mTabHost.setCurrentTabByTag(TAB_TAG_MENU);
			button1.setTextColor(getResources().getColor(R.color.baise));
			button2.setTextColor(getResources().getColor(R.color.baise));
			button4.setTextColor(getResources().getColor(R.color.baise));
			button5.setTextColor(getResources().getColor(R.color.huangse));
			button1.setCompoundDrawables(null, top1hei, null, null);
			button2.setCompoundDrawables(null, top2hei, null, null);
			button4.setCompoundDrawables(null, top3hei, null, null);
			button5.setCompoundDrawables(null, top4huang, null, null);
			break;
		default:
			break;
		}
	}
	//handles clicks on the items of the publish popup
	 private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
		
			// Tapping the popup's background, id mainrl, only closes it.
			switch (v.getId()) {
			case R.id.mainrl:
				MainActivity.this.fabuwindow.dismiss();
				break;
			case R.id.fabuctll:
				// Each publish entry opens its form when logged in, or LoginActivity otherwise;
				// the popup closes in both cases.
				if (islogin) {
					Intent intent = new Intent(MainActivity.this,FaBuCanTingActivity.class);
					MainActivity.this.startActivity(intent);
					fabuwindow.dismiss();
				}else {
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					MainActivity.this.startActivity(intent);
					fabuwindow.dismiss();
				}
				
 				break;

			case R.id.fabucpll:
				if (islogin) {
					Intent intent1 = new Intent(MainActivity.this,FaBuCaiPinActivity.class);
					MainActivity.this.startActivity(intent1);
					fabuwindow.dismiss();
				}else {
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					MainActivity.this.startActivity(intent);
					fabuwindow.dismiss();
				}
				break;
				
			case R.id.fabudongtaill:
				if (islogin) {
					Intent intent2 = new Intent(MainActivity.this,FaBuDongTaiActivity.class);
					MainActivity.this.startActivity(intent2);
					fabuwindow.dismiss();
				}else {
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					MainActivity.this.startActivity(intent);
					fabuwindow.dismiss();
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Sends the ifLogin request; the reply sets the shared flag from info.status.
	 */
	private boolean islogin() {
		//query the login state; the field is updated asynchronously
		HttpUtil.get("http://www.diningapp.example:81/index.do?method=LB.User.ifLogin", new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					islogin = response.getJSONObject("info").getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		// The value returned is the flag as it stood when the request was sent.
		return islogin;
	}
	/**
	 * Loads the bundled city list used to turn geocoded names into ids.
	 */
	private void initJsonData() {			
		  try {
	            ByteArrayOutputStream sb = new ByteArrayOutputStream();
	            InputStream is = getAssets().open("city.json");
	            int len = -1;
	            byte[] buf = new byte[1024];
	            // Copies the asset in 1024-byte chunks until read returns -1 at end of stream.
	            while ((len = is.read(buf)) != -1) {
	                sb.write(buf, 0, len);
	            }
	            is.close();
	            // Decodes the bytes as GBK text; the code expects the layout
	            // info.zones.provinces[].citys[].cityareas[].
	            addrJsonObject = new JSONObject(new String(sb.toByteArray(), "gbk"));
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	}
	
	/**
	 * Receives each location fix from the location client.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive as null are skipped, so no geocode is requested for them.
			if (location == null) {
				return;
			}
			
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
			// Turns the coordinates into an address; the result goes to onGetReverseGeoCodeResult.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}
		
		/**
		 * Left empty; nothing is done with POI results.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Left empty; only reverse geocoding is used.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	/**
	 * Turns geocoded names into ids from city.json and saves them.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		gpssheng = result.getAddressDetail().province;
		gpsshi = result.getAddressDetail().city;
		gpsqu = result.getAddressDetail().district;
		gpsdetail = result.getAddressDetail().street;
	    try {
	    	// Ids are reset for each result so a failed match saves 0 rather than the values from
	    	// an earlier run.
	    	JSONArray shengja = addrJsonObject.getJSONObject("info").getJSONObject("zones").getJSONArray("provinces");
	    	flagi = -1;//-1 while the city is not found in city.json
	    	shiid = 0;
	    	quid = 0;
	        // The break ends only the city loop, so scanning goes on through later provinces and
	        // the last city whose name matches wins.
	        for (int i=0;i<shengja.length();i++) {
				for (int j=0;j<shengja.getJSONObject(i).getJSONArray("citys").length();j++) {
					if (shengja.getJSONObject(i).getJSONArray("citys").getJSONObject(j).getString("city_name").equals(gpsshi)) {
						shiid = shengja.getJSONObject(i).getJSONArray("citys").getJSONObject(j).getInt("city_id");
						flagi = i;
						flagj = j;
						break;
					}
				}
			}
	        // The district is searched only inside the matched city; for example, with a match at
	        // provinces[5].citys[2], its cityareas are checked by cityarea_name and quid becomes
	        // that entry's cityarea_id, or stays 0 if none match.
	        if (flagi != -1)
	        for (int k=0;k<shengja.getJSONObject(flagi).getJSONArray("citys").getJSONObject(flagj).getJSONArray("cityareas").length();k++) {
				if (shengja.getJSONObject(flagi).getJSONArray("citys").getJSONObject(flagj).getJSONArray("cityareas").getJSONObject(k).getString("cityarea_name").equals(gpsqu)) {
					quid = shengja.getJSONObject(flagi).getJSONArray("citys").getJSONObject(flagj).getJSONArray("cityareas").getJSONObject(k).getInt("cityarea_id");
					break;
				}
			}
	        SharedPreferences.Editor editor = addrinfosp.edit();
	        editor.putString("shiname", gpsshi);
	        editor.putString("quname", gpsqu);
	        // Province id comes from the matched province, or 0 when no city name matched.
	        editor.putInt("shengid", flagi == -1 ? 0 : shengja.getJSONObject(flagi).getInt("province_id"));
	        editor.putInt("shiid", shiid);
	        editor.putInt("quid", quid);
	        editor.commit();
	        // Stops updates after the first result that is saved; when a JSONException is thrown,
	        // this stop is skipped and fixes keep arriving.
	        mLocClient.stop();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Releases the location client, the geocoder and the sound pool this activity created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		mSearch.destroy();
		soundPool.release();
	}
	private void deleteAllFiles(File root) {//deletes the files below root
	    // listFiles returns null for a plain file or a directory that cannot be read, so those
	    // calls do nothing.
	    File files[] = root.listFiles();
	    if (files != null)
	        for (File f : files) {
	            if (f.isDirectory()) { // is it a directory
	                deleteAllFiles(f);
	                try {
	                    f.delete();
	                } catch (Exception e) {
	                }
	            } else {
	                if (f.exists()) { // does it exist
	                    // On a plain file this recursive call finds no children and returns, so
	                    // only the delete acts; root itself is never deleted.
	                    deleteAllFiles(f);
	                    try {
	                        f.delete();
	                    } catch (Exception e) {
	                    }
	                }
	            }
	        }
	}
}
