/*
 * Shows another member's profile page: onCreate binds the views, sends a profile request keyed by
 * the friend id from the launching intent, and fills the views from the reply's "info" object when
 * it arrives. The follow label toggles between follow and unfollow requests. Unfollowing first
 * fetches the profile again, because the cancel call needs the mem_friend value from a fresh
 * reply. Follow state lives in ifcare and login state in islogin; network callbacks write both and
 * click handlers read them, so a tap before the replies arrive sees the defaults 0 and false.
 */
package com.norronex.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.DampView;
import com.norronex.tools.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaoYouInfoActivity extends SwipeBackActivity {

	/**
	 * Profile endpoint, called with friend_userID both when the page loads and before each
	 * unfollow.
	 */
	String haoyouurlString = "http://www.meishi-host.example:81/index.do?method=LB.MemberCenter.MemberFriend.Get";
	/**
	 * Built once in onCreate with friend_userID and reused by the follow request, so that request
	 * carries only the friend id.
	 */
	RequestParams params;
	/**
	 * Rebuilt on every unfollow tap for the fresh profile fetch that supplies mem_friend.
	 */
	RequestParams params2;

	SharedPreferences sp = null;

	/**
	 * Latest "info" object; each profile reply overwrites it, and the unfollow path reads
	 * user.mem_friend from it.
	 */
	JSONObject haoyoujo;
	String friendid;
	private LinearLayout backll;

	private ImageView img;
	private int width;
	private int height;
	/**
	 * Screen density in dpi, used below to turn dp sizes into pixels for the medal icons.
	 */
	private int densityDpi;
	private TextView dengjinum;
	private TextView guanzhunum;
	private TextView fansnum;
	private TextView dianpingnum;
	private TextView xiangcenum;
	RelativeLayout careLayout;
	RelativeLayout fansLayout;
	private RelativeLayout hisphotoLayout;
	private RelativeLayout hisdongtaill;
	private RelativeLayout xunzhangLayout;
	private RelativeLayout dianpingrl;
	private GridLayout xunzhanggl;
	private TextView ifcaretv;
	private ImageView vimg;
	private TextView nametv;
	private TextView qianming;
	private TextView leveltv;
	private TextView dongtainum;
	private RoundImageView headimg;
	private String hisheadimg;
	private String nick;
	TextView fasixin;

	/**
	 * Set to 1 from the mf.ifattention flag or after a successful follow, and back to 0 after a
	 * successful unfollow; the follow label's click handler branches on it.
	 */
	int ifcare = 0;// 0表示没关注

	int mfid;
	/**
	 * Signed-in user's id from the "userid" preferences under "myid"; it is an empty string when
	 * nothing is stored, so it then never equals a real friend id.
	 */
	String myuserid;

	String jiahaoyouurl = "http://www.meishi-host.example:81/index.do?method=LB.MemberCenter.MemberFriend.addAttens";
	String juejiaourl = "http://www.meishi-host.example:81/index.do?method=LB.MemberCenter.MemberFriend.cancelAttens";
	private LinearLayout myll;
	/**
	 * Written only by the login-check callback; it stays false until that reply arrives.
	 */
	private boolean islogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haoyouinfo3);
		// Starts the login check; its answer reaches the islogin field later, through the
		// callback.
		islogin();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		densityDpi = metric.densityDpi; // 屏幕密度dpi（120 / 160 / 240）
		img = (ImageView) findViewById(R.id.img);
		myll = (LinearLayout) findViewById(R.id.myll);
		DampView view = (DampView) findViewById(R.id.dampview);
		view.setImageView(img);
		sp = getSharedPreferences("userid", MODE_PRIVATE);
		myuserid = sp.getString("myid", "");
		backll = (LinearLayout) findViewById(R.id.backll);
		dengjinum = (TextView) findViewById(R.id.dengjinum);
		careLayout = (RelativeLayout) findViewById(R.id.carell);
		hisphotoLayout = (RelativeLayout) findViewById(R.id.photorl);
		xunzhangLayout = (RelativeLayout) findViewById(R.id.xunzhangrl);
		dianpingrl = (RelativeLayout) findViewById(R.id.dianpingrl);
		fansLayout = (RelativeLayout) findViewById(R.id.fansll);
		xunzhanggl = (GridLayout) findViewById(R.id.xunzhanggl);
		hisdongtaill = (RelativeLayout) findViewById(R.id.hisdongtaill);
		ifcaretv = (TextView) findViewById(R.id.ifcare);
		nametv = (TextView) findViewById(R.id.name);
		qianming = (TextView) findViewById(R.id.qianming);
		leveltv = (TextView) findViewById(R.id.level);
		dongtainum = (TextView) findViewById(R.id.dongtaimun);
		guanzhunum = (TextView) findViewById(R.id.guanzhunum);
		fansnum = (TextView) findViewById(R.id.fansnum);
		dianpingnum = (TextView) findViewById(R.id.dianpingsnum);
		vimg = (ImageView) findViewById(R.id.vimg);
		xiangcenum = (TextView) findViewById(R.id.xiangcenum);
		headimg = (RoundImageView) findViewById(R.id.myheadimg);
		vimg = (ImageView) findViewById(R.id.vimg);
		fasixin = (TextView) findViewById(R.id.fasixin);
		// Friend id passed by the caller; every request and every screen launched below is keyed
		// by it.
		friendid = getIntent().getStringExtra("friendid");
		params = new RequestParams();
		params.put("friend_userID", friendid);

		// Loads the friend's profile; all view filling happens in onSuccess once the reply
		// arrives.
		HttpUtil.get(haoyouurlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// The medals array is read first, so a reply without info.user.medals throws
					// here and none of the views below get filled.
					JSONArray xunzhangja = response.getJSONObject("info")
							.getJSONObject("user").getJSONArray("medals");
					haoyoujo = response.getJSONObject("info");
					// Kept in a field so the message screen can receive the nickname.
					nick = response.getJSONObject("info").getJSONObject("user")
							.getString("nick");
					nametv.setText(response.getJSONObject("info").getJSONObject(
							"user").getString("nick"));
					leveltv.setText(response.getJSONObject("info")
							.getJSONObject("user").getString("level"));
					dongtainum.setText(response.getJSONObject("info")
							.getJSONObject("user").getInt("dynamicNum")
							+ "");
					guanzhunum.setText(response.getJSONObject("info")
							.getJSONObject("user").getInt("guanzhuNum") + "");
					fansnum.setText(response.getJSONObject("info")
							.getJSONObject("user").getInt("fensiNum") + "");
					// dianpingnum and xiangcenum are read from info itself, not from info.user.
					dianpingnum.setText(response.getJSONObject("info").getInt(
							"dianpingnum")
							+ "");
					dengjinum.setText("Lv."
							+ response.getJSONObject("info").getJSONObject(
									"user").getInt("level_id"));
					// The test looks for the text "motto" anywhere in the serialized user object;
					// when it is absent, a placeholder signature is shown instead.
					if (response.getJSONObject("info").getJSONObject("user")
							.toString().contains("motto")) {
						qianming.setText(response.getJSONObject("info")
								.getJSONObject("user").getString("motto"));
					} else
						qianming.setText("暂无签名");
					// 最多显示4枚勋章
					if (xunzhangja.length() > 4) {
						for (int i = 0; i < 4; i++) {
							ImageView xunzhangimg = new ImageView(
									HaoYouInfoActivity.this);
							imageLoader
									.displayImage(
											"http://www.meishi-host.example:81"
													+ xunzhangja
															.getJSONObject(i)
															.getString("icon"),
											xunzhangimg, options);
							GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
							// Converts 30 dp to pixels. For example, at 240 dpi: 240*30/160 = 45
							// px. The 5 dp margins give 240*5/160 = 1200/160 = 7 px, because
							// integer division drops the .5.
							lp.height = densityDpi * 30 / DisplayMetrics.DENSITY_DEFAULT;
							lp.width = densityDpi * 30 / DisplayMetrics.DENSITY_DEFAULT;
							lp.setMargins(densityDpi * 5 / DisplayMetrics.DENSITY_DEFAULT,
									densityDpi * 5 / DisplayMetrics.DENSITY_DEFAULT,
									densityDpi * 5 / DisplayMetrics.DENSITY_DEFAULT,
									densityDpi * 5 / DisplayMetrics.DENSITY_DEFAULT);
							xunzhanggl.addView(xunzhangimg, lp);
						}
					} else {
						// With four or fewer medals each one gets an icon; an empty array adds
						// none and leaves the grid empty.
						for (int i = 0; i < xunzhangja.length(); i++) {
							ImageView xunzhangimg = new ImageView(
									HaoYouInfoActivity.this);
							imageLoader
									.displayImage(
											"http://www.meishi-host.example:81"
													+ xunzhangja
															.getJSONObject(i)
															.getString("icon"),
											xunzhangimg, options);
							GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
							lp.height = densityDpi * 30 / DisplayMetrics.DENSITY_DEFAULT;
							lp.width = densityDpi * 30 / DisplayMetrics.DENSITY_DEFAULT;
							lp.setMargins(densityDpi * 5 / DisplayMetrics.DENSITY_DEFAULT,
									densityDpi * 5 / DisplayMetrics.DENSITY_DEFAULT,
									densityDpi * 5 / DisplayMetrics.DENSITY_DEFAULT,
									densityDpi * 5 / DisplayMetrics.DENSITY_DEFAULT);
							xunzhanggl.addView(xunzhangimg, lp);
						}
					}

					xiangcenum.setText(response.getJSONObject("info").getInt(
							"xiangcenum")
							+ "");

					// When mf is missing, ifcare stays 0 and the label keeps its layout text.
					if (response.getJSONObject("info").has("mf")) {
						Boolean flag = response.getJSONObject("info")
								.getJSONObject("mf")
								.getBoolean("ifattention");
						if (flag) {
							ifcaretv.setText("已关注");
							ifcare = 1;
						} else {
							ifcaretv.setText("关注");
							ifcare = 0;
						}
					}
					// The badge is shown for any vtype other than 1 and hidden only for 1.
					if (response.getJSONObject("info").getJSONObject("user")
							.getInt("vtype") != 1) {
						vimg.setVisibility(View.VISIBLE);
					} else
						vimg.setVisibility(View.GONE);
					// hisheadimg is set only when defaulthead is present; otherwise it stays null
					// and the head-image tap passes a null picurl.
					if (response.getJSONObject("info").getJSONObject("user")
							.toString().contains("defaulthead")) {
						hisheadimg = "http://www.meishi-host.example:81"
								+ response.getJSONObject("info")
										.getJSONObject("user")
										.getString("defaulthead");
						imageLoader.displayImage(
								"http://www.meishi-host.example:81"
										+ response.getJSONObject("info")
												.getJSONObject("user")
												.getString("defaulthead"),
								headimg, options);
					}

				} catch (JSONException e) {
					// A missing key or wrong type stops the fill at that point; views set before
					// it keep their new values, and the rest keep their layout defaults.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				super.onFailure(throwable, errorResponse);
				// On failure only a toast is shown; no retry is made and the views stay unfilled.
				Toast.makeText(getApplication(), "网络异常", 1000).show();
			}

		});

		headimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HaoYouInfoActivity.this,
						SingleTouchImageViewActivity.class);
				// Holds the full URL built from defaulthead, or null if the profile has not loaded
				// or lacked one.
				intent.putExtra("picurl", hisheadimg);
				startActivity(intent);
			}
		});

		ifcaretv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ifcare 0 means a tap follows; any other value takes the unfollow path.
				if (ifcare == 0) {
					// Following yourself is refused locally and sends no request.
					if (friendid.equals(myuserid)) {
						Toast.makeText(getApplication(), "你不能关注自己噢！", 1000)
								.show();
					} else {
						// The follow request reuses the load parameters, so the server gets only
						// friend_userID.
						HttpUtil.get(jiahaoyouurl, params,
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(JSONObject response) {
										super.onSuccess(response);
										Toast.makeText(getApplication(), "关注成功",
												2000).show();
										ifcaretv.setText("已关注");
										// Local state changes only after the server replies with
										// success; a failure leaves both the label and ifcare as
										// they were.
										ifcare = 1;
									}

									@Override
									public void onFailure(Throwable throwable,
											JSONObject errorResponse) {
										super.onFailure(throwable,
												errorResponse);
										Toast.makeText(getApplication(), "失败",
												2000).show();
									}
								});
					}

				} else {
					// 先重新获取好友信息拿到mem_friend，再取消关注
					params2 = new RequestParams();
					params2.put("friend_userID", friendid);
					// The cancel request is nested inside this profile reply, so it is sent only
					// after mem_friend has been looked up.
					HttpUtil.get(haoyouurlString, params2,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(JSONObject response) {
									super.onSuccess(response);
									try {
										haoyoujo = response
												.getJSONObject("info");
										RequestParams juejiaoparams = new RequestParams();
										try {
											// mem_friend is read as an int and sent as its decimal
											// string.
											juejiaoparams
													.put("mem_friend",
															haoyoujo.getJSONObject(
																	"user")
																	.getInt(
																			"mem_friend")
																	+ "");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										HttpUtil.get(juejiaourl,
												juejiaoparams,
												new JsonHttpResponseHandler() {
													@Override
													public void onSuccess(
															JSONObject response) {
														super.onSuccess(response);
														Toast.makeText(
																getApplication(),
																"取消关注成功", 2000)
																.show();
														ifcaretv.setText("关注");
														// After this, the next tap takes the follow branch
														// again.
														ifcare = 0;
													}

													@Override
													public void onFailure(
															Throwable throwable,
															JSONObject errorResponse) {
														super.onFailure(
																throwable,
																errorResponse);
														Toast.makeText(
																getApplication(),
																"失败", 2000)
																.show();
													}
												});
									} catch (JSONException e) {
										// If info is missing from the reply, no cancel request is
										// sent and the label stays on the followed state.
										e.printStackTrace();
									}

								}
							});
				}

			}
		});

		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		hisdongtaill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HaoYouInfoActivity.this,
						HisDongtaiActvity.class);
				intent.putExtra("friendid", friendid);
				startActivity(intent);

			}
		});

		fasixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HaoYouInfoActivity.this,
						HisChat.class);
				intent.putExtra("friendid", friendid);
				// nick is null if the profile reply has not arrived or had no nick.
				intent.putExtra("nick", nick);
				startActivity(intent);
			}
		});
		hisphotoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HaoYouInfoActivity.this,
						HisPhotoActivity.class);
				// The photo and review screens take the id as "friend_userID", while the timeline,
				// chat and medal screens take "friendid".
				intent.putExtra("friend_userID", friendid);
				startActivity(intent);
			}
		});
		dianpingrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HaoYouInfoActivity.this,
						HisDianpingActivity.class);
				intent.putExtra("friend_userID", friendid);
				startActivity(intent);
			}
		});

		careLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap before the login reply arrives sees false and gets the toast even for a
				// signed-in user.
				if (islogin) {
					// On your own profile this opens MyCare with your id; for anyone else it opens
					// HisCare with the friend's id.
					if (!myuserid.equals(friendid)) {
						Intent intent = new Intent(HaoYouInfoActivity.this,
								HisCare.class);
						intent.putExtra("userid", friendid);
						startActivity(intent);
					} else {
						Intent intent = new Intent(HaoYouInfoActivity.this,
								MyCare.class);
						intent.putExtra("userid", myuserid);
						startActivity(intent);
					}
				} else {
					Toast.makeText(getApplication(), " 登录用户方可查看", 200).show();
				}
			}
		});
		fansLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin) {
					// Same routing as the follow list, using MyFans for your own id and HisFans
					// for others.
					if (!myuserid.equals(friendid)) {
						Intent intent = new Intent(HaoYouInfoActivity.this,
								HisFans.class);
						intent.putExtra("userid", friendid);
						startActivity(intent);
					} else {
						Intent intent = new Intent(HaoYouInfoActivity.this,
								MyFans.class);
						intent.putExtra("userid", myuserid);
						startActivity(intent);
					}
				} else {
					Toast.makeText(getApplication(), " 登录用户方可查看", 200).show();
				}
			}
		});
		xunzhangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HaoYouInfoActivity.this,
						HisXunZhang.class);
				intent.putExtra("friendid", friendid);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends the ifLogin check and returns the islogin field as it stands when the call returns.
	 * The callback later sets islogin from info.status, and a reply without those keys leaves the
	 * field unchanged.
	 */
	private boolean islogin() {
		String urlString = "http://www.meishi-host.example:81/index.do?method=LB.User.ifLogin";

		HttpUtil.get(urlString, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					islogin = response.getJSONObject("info")
							.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		// The value returned here does not wait for the reply; callers that need the answer read
		// the islogin field after the callback runs.
		return islogin;
	}

}
