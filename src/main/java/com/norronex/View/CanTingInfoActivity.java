/*
 * Shows one restaurant's details for an id taken from the launching Intent. onCreate binds the
 * views, starts a single asynchronous GET through HttpUtil and attaches click handlers. The
 * success callback stores the response's "info" object in jsoninfo and fills the name, price,
 * hours, address, phone, photo count, cover image, author avatars and labels from its "restaurant"
 * child. Click handlers open other screens with restaurant_id, and the edit and map handlers also
 * copy fields out of jsoninfo. The phone row asks for confirmation in a dialog, then places a call
 * to the number shown on screen.
 */
package com.norronex.View;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CanTingInfoActivity extends SwipeBackActivity {
	/**
	 * Read once from the Intent in onCreate, falling back to 0 when the extra is absent. It is
	 * sent to the server and forwarded to each child screen opened from this one.
	 */
	private int restaurant_id;
	private TextView title;
	private TextView ctname;
	private TextView ctprice;
	private TextView ctcaixi;
	private TextView cttime;
	private TextView ctlocate;
	/**
	 * Its displayed text is also the number that showDialog puts in the dialog title and dials. If
	 * the response never sets it, or sets an empty tel, the layout's own text is used.
	 */
	private TextView cttel;
	private ImageView loadimg;
	ImageView ctimg;
	private FrameLayout ctimgfl;
	private RelativeLayout maprl;
	private RelativeLayout tuijianrenzhengrl;
	private RelativeLayout wubiaoqianLayout;
	private TextView tuijianrenzhengnum;
	private LinearLayout biaoqianll;
	private LinearLayout biaoqianLayout1;
	private LinearLayout biaoqianLayout2;
	private TextView biaoqian1;
	private TextView biaoqian2;
	private TextView biaoqian3;
	private TextView biaoqian4;
	private TextView biaoqian5;
	private TextView biaoqian6;
	private TextView biaoqian7;
	private TextView biaoqian8;
	private RoundImageView gongxian1;
	private RoundImageView gongxian2;
	private RoundImageView gongxian3;
	private RoundImageView gongxian4;
	private RoundImageView gongxian5;
	private RoundImageView gongxian6;
	private TextView gongxiannum;
	private TextView picnum;
	private ImageView wolaiwanshan;
	LinearLayout backll;
	RelativeLayout telLayout;
	/**
	 * Starts as an empty object rather than null, so reads made before the response throw
	 * JSONException, which the handlers catch, instead of NullPointerException. On success the
	 * whole object is replaced by the response's "info" object, and every read goes through its
	 * "restaurant" child.
	 */
	private JSONObject jsoninfo = new JSONObject();

	/**
	 * The server method is chosen in the query string here; requestinfo adds restaurant_id as one
	 * more query parameter through RequestParams.
	 */
	String CtInfoURL = "http://www.dining.example:81/index.do?method=LB.Restaurant.GetBaseInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cantinginfo);
		// With no "restaurant_id" extra the value is 0, and that 0 is still sent to the server and
		// passed on to child screens.
		restaurant_id = getIntent().getIntExtra("restaurant_id", 0);
		title = (TextView) findViewById(R.id.title);
		ctname = (TextView) findViewById(R.id.ctname);
		ctprice = (TextView) findViewById(R.id.ctprice);
		ctcaixi = (TextView) findViewById(R.id.ctcaixi);
		cttime = (TextView) findViewById(R.id.cttime);
		ctlocate = (TextView) findViewById(R.id.ctlocate);
		ctimgfl = (FrameLayout) findViewById(R.id.ctimg);
		cttel = (TextView) findViewById(R.id.tel);
		maprl = (RelativeLayout) findViewById(R.id.maprl);
		loadimg = (ImageView) findViewById(R.id.jiazaiye);
		tuijianrenzhengrl = (RelativeLayout) findViewById(R.id.tuijianrenzhengrl);
		tuijianrenzhengnum = (TextView) findViewById(R.id.renzhengnum);
		wubiaoqianLayout = (RelativeLayout) findViewById(R.id.wubiaoqianlayout);
		biaoqianll = (LinearLayout) findViewById(R.id.biaoqianll);
		biaoqianLayout1 = (LinearLayout) findViewById(R.id.biaoqianlayout1);
		biaoqianLayout2 = (LinearLayout) findViewById(R.id.biaoqianlayout2);
		biaoqian1 = (TextView) findViewById(R.id.biaoqian1);
		biaoqian2 = (TextView) findViewById(R.id.biaoqian2);
		biaoqian3 = (TextView) findViewById(R.id.biaoqian3);
		biaoqian4 = (TextView) findViewById(R.id.biaoqian4);
		biaoqian5 = (TextView) findViewById(R.id.biaoqian5);
		biaoqian6 = (TextView) findViewById(R.id.biaoqian6);
		biaoqian7 = (TextView) findViewById(R.id.biaoqian7);
		biaoqian8 = (TextView) findViewById(R.id.biaoqian8);
		gongxian1 = (RoundImageView) findViewById(R.id.gongxian1);
		gongxian2 = (RoundImageView) findViewById(R.id.gongxian2);
		gongxian3 = (RoundImageView) findViewById(R.id.gongxian3);
		gongxian4 = (RoundImageView) findViewById(R.id.gongxian4);
		gongxian5 = (RoundImageView) findViewById(R.id.gongxian5);
		gongxian6 = (RoundImageView) findViewById(R.id.gongxian6);
		gongxiannum = (TextView) findViewById(R.id.gongxiannum);
		wolaiwanshan = (ImageView) findViewById(R.id.wolaiwanshan);
		backll = (LinearLayout) findViewById(R.id.backll);
		telLayout = (RelativeLayout) findViewById(R.id.telrl);
		ctimg = (ImageView) findViewById(R.id.ctpic);
		picnum = (TextView) findViewById(R.id.picnum);

		// The request is asynchronous. The listeners below are attached before any response, so
		// they can fire while jsoninfo is still empty.
		requestinfo();

		// Only restaurant_id is forwarded, so this handler works the same before and after the
		// response arrives.
		ctimgfl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CanTingInfoActivity.this,
						CanTingHuanjingtuActivity.class);
				intent.putExtra("restaurant_id", restaurant_id);
				startActivity(intent);
			}
		});

		// Like the image handler, this one passes only restaurant_id and does not depend on
		// jsoninfo.
		tuijianrenzhengrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CanTingInfoActivity.this,
						TuiJianRenZhengActivity.class);
				intent.putExtra("restaurant_id", restaurant_id);
				startActivity(intent);
			}
		});

		wolaiwanshan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CanTingInfoActivity.this,
						WolaiwanshanActivity.class);
				// Each put runs in order. On the first JSONException the remaining extras are
				// skipped, but startActivity below still runs with whatever was added so far.
				// A restaurant without a cuisine passes an empty one and keeps the rest.
				try {
					intent.putExtra("restaurant_id", restaurant_id);
					intent.putExtra("ctname", jsoninfo
							.getJSONObject("restaurant").getString("dinnername"));
					intent.putExtra("shengtv", jsoninfo
							.getJSONObject("restaurant").getString("addr"));
					intent.putExtra("shangqutv", jsoninfo
							.getJSONObject("restaurant").getString("zonename"));
					intent.putExtra("caixitv", jsoninfo
							.getJSONObject("restaurant").optString("cookType"));
					// Hours are optional, so their key is tested before reading. The test searches
					// the serialized restaurant text, so it also succeeds when "workTime" appears
					// inside some value. In that case getString throws and tel and price are left
					// out.
					if (jsoninfo.getJSONObject("restaurant").toString()
							.contains("workTime")) {
						intent.putExtra("time", jsoninfo
								.getJSONObject("restaurant").getString(
										"workTime"));
					}
					intent.putExtra("tel", jsoninfo
							.getJSONObject("restaurant").getString("tel"));
					// The price is read as an int and passed on as text. For example, an
					// averagePrice of 58 becomes the extra "58".
					intent.putExtra("price", jsoninfo
							.getJSONObject("restaurant").getInt("averagePrice")
							+ "");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// startActivity sits outside the try, so the edit screen opens even when none of
				// the JSON fields could be read.
				startActivity(intent);
			}
		});

		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		telLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call is not placed directly; showDialog asks for confirmation first.
				showDialog();
			}
		});

		maprl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CanTingInfoActivity.this,
						LocationDemo.class);
				try {
					// jd and wd are passed as strings. Before a response arrives,
					// getJSONObject("restaurant") throws on the empty object, so neither extra is
					// added, yet LocationDemo is still started after the catch.
					intent.putExtra("jingdu", jsoninfo
							.getJSONObject("restaurant").getString("jd"));
					intent.putExtra("weidu", jsoninfo
							.getJSONObject("restaurant").getString("wd"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});

	}

	/**
	 * Only calls the superclass; no data is refreshed on resume, so the screen keeps whatever the
	 * single request in onCreate produced.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The number is read from cttel when the dialog is built and again when the positive button is
	 * pressed. For example, a shown "88886666" gives the title "确定拨打88886666？" and the URI
	 * "tel:88886666".
	 */
	public void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确定拨打" + cttel.getText().toString() + "？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				Intent intent = new Intent();
				// ACTION_CALL places the call directly, without going through a dialer screen, so
				// the confirmation above is the only step before dialing.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + cttel.getText().toString()));
				startActivity(intent);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Sends one GET for the restaurant's base info. The handler's onSuccess fills the screen, and
	 * onFailure shows only a toast. It is called once, from onCreate.
	 */
	private void requestinfo() {
		RequestParams params = new RequestParams();
		// The id is sent as text, for example 12 becomes the parameter value "12".
		params.put("restaurant_id", restaurant_id + "");

		HttpUtil.get(CtInfoURL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// The loading image is hidden before any parsing, so it disappears even when a
				// later read throws.
				loadimg.setVisibility(View.GONE);
				try {
					// jsoninfo stays empty until this assignment runs. The edit and map click
					// handlers read it, so their extras depend on a successful response having
					// arrived first.
					jsoninfo = response.getJSONObject("info");
					// Each field is read with getJSONObject or getString, which throw on a missing
					// key. The first missing required key (dinnername, averagePrice, addr,
					// listimageNum, rest_img_path, smallimage, authNum, authors and so on) jumps
					// to the catch and leaves every later view untouched.
					title.setText(jsoninfo.getJSONObject("restaurant")
							.getString("dinnername"));
					ctname.setText(jsoninfo.getJSONObject("restaurant")
							.getString("dinnername"));
					// Formats the average price as an integer between a currency sign and a
					// per-person suffix. For example, 58 is shown as "￥58/人".
					ctprice.setText("￥"
							+ jsoninfo.getJSONObject("restaurant").getInt(
									"averagePrice") + "/人");
					// There are three outcomes. With no "workTime" text anywhere, a no-data label
					// is shown. With a non-empty value, the hours are shown after the label. With
					// an empty value, cttime keeps its layout text.
					if (!jsoninfo.getJSONObject("restaurant").toString()
							.contains("workTime")) {
						cttime.setText("营业时间：暂无数据");
					} else {
						if (!jsoninfo.getJSONObject("restaurant")
								.getString("workTime").equals("")) {
							cttime.setText("营业时间： "
									+ jsoninfo.getJSONObject("restaurant")
											.getString("workTime"));
						}
					}
					ctlocate.setText(jsoninfo.getJSONObject("restaurant")
							.getString("addr"));
					// An empty tel leaves cttel unchanged, which also decides what showDialog
					// would dial.
					if (!jsoninfo.getJSONObject("restaurant").getString("tel")
							.equals("")) {
						cttel.setText(jsoninfo.getJSONObject("restaurant")
								.getString("tel"));
					}
					// The photo count is shown as a plain integer; the picture list itself is
					// loaded by the screen that the image tap opens.
					picnum.setText(jsoninfo.getJSONObject("restaurant").getInt(
							"listimageNum")
							+ "");
					// The image address is the server base plus rest_img_path plus smallimage,
					// joined with no separator added. For example, "/r/12/" and "s.jpg" give base
					// + "/r/12/s.jpg".
					imageLoader.displayImage(
							"http://www.dining.example:81"
									+ jsoninfo.getJSONObject("restaurant")
											.getString("rest_img_path")
									+ jsoninfo.getJSONObject("restaurant")
											.getString("smallimage"), ctimg,
							options);

					tuijianrenzhengnum.setText(jsoninfo
							.getJSONObject("restaurant")
							.getString("authNum"));

					// The count shown is the full number of authors, even when there are more than
					// the six avatar slots.
					gongxiannum.setText(jsoninfo.getJSONObject("restaurant")
							.getJSONArray("authors").length()
							+ "");

					// Each branch loads the first n author avatars into gongxian1..n, where n is 1
					// to 5, and makes slots 2..n visible. gongxian1 is loaded without a visibility
					// change. An empty authors array matches no branch, so no avatar is loaded.
					// For example, 3 authors fill gongxian1 to gongxian3.
					if (jsoninfo.getJSONObject("restaurant")
							.getJSONArray("authors").length() == 1) {
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(0)
												.getString("headimg"),
								gongxian1, options);
					} else if (jsoninfo.getJSONObject("restaurant")
							.getJSONArray("authors").length() == 2) {
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(0)
												.getString("headimg"),
								gongxian1, options);
						gongxian2.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(1)
												.getString("headimg"),
								gongxian2, options);
					} else if (jsoninfo.getJSONObject("restaurant")
							.getJSONArray("authors").length() == 3) {
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(0)
												.getString("headimg"),
								gongxian1, options);
						gongxian2.setVisibility(View.VISIBLE);
						gongxian3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(1)
												.getString("headimg"),
								gongxian2, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(2)
												.getString("headimg"),
								gongxian3, options);
					} else if (jsoninfo.getJSONObject("restaurant")
							.getJSONArray("authors").length() == 4) {
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(0)
												.getString("headimg"),
								gongxian1, options);
						gongxian2.setVisibility(View.VISIBLE);
						gongxian3.setVisibility(View.VISIBLE);
						gongxian4.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(1)
												.getString("headimg"),
								gongxian2, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(2)
												.getString("headimg"),
								gongxian3, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(3)
												.getString("headimg"),
								gongxian4, options);
					} else if (jsoninfo.getJSONObject("restaurant")
							.getJSONArray("authors").length() == 5) {
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(0)
												.getString("headimg"),
								gongxian1, options);
						gongxian2.setVisibility(View.VISIBLE);
						gongxian3.setVisibility(View.VISIBLE);
						gongxian4.setVisibility(View.VISIBLE);
						gongxian5.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(1)
												.getString("headimg"),
								gongxian2, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(2)
												.getString("headimg"),
								gongxian3, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(3)
												.getString("headimg"),
								gongxian4, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(4)
												.getString("headimg"),
								gongxian5, options);
					} else if (jsoninfo.getJSONObject("restaurant")
							.getJSONArray("authors").length() >= 6) {
						// Six or more authors fill all six slots with entries 0 to 5, and later
						// entries are not shown. Only this branch makes gongxiannum visible; for 1
						// to 5 authors its visibility keeps the layout value.
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(0)
												.getString("headimg"),
								gongxian1, options);
						gongxian2.setVisibility(View.VISIBLE);
						gongxian3.setVisibility(View.VISIBLE);
						gongxian4.setVisibility(View.VISIBLE);
						gongxian5.setVisibility(View.VISIBLE);
						gongxian6.setVisibility(View.VISIBLE);
						gongxiannum.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(1)
												.getString("headimg"),
								gongxian2, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(2)
												.getString("headimg"),
								gongxian3, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(3)
												.getString("headimg"),
								gongxian4, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(4)
												.getString("headimg"),
								gongxian5, options);
						imageLoader.displayImage(
								"http://www.dining.example:81"
										+ jsoninfo.getJSONObject("restaurant")
												.getJSONArray("authors")
												.getJSONObject(5)
												.getString("headimg"),
								gongxian6, options);
					}

					// "label" is optional and is detected by the same substring search over the
					// serialized restaurant as workTime. If the text is present but "label" is not
					// an array key, getJSONArray throws and the cuisine line below is skipped.
					if (jsoninfo.getJSONObject("restaurant").toString()
							.contains("label")) {
						// With 1 to 4 labels the placeholder layout is hidden. Slots biaoqian1..n
						// get the labelName of entries 0..n-1 and the heise text color, and the
						// remaining slots are left as laid out.
						if (jsoninfo.getJSONObject("restaurant")
								.getJSONArray("label").length() <= 4
								&& jsoninfo.getJSONObject("restaurant")
										.getJSONArray("label").length() > 0) {
							wubiaoqianLayout.setVisibility(View.GONE);
							if (jsoninfo.getJSONObject("restaurant")
									.getJSONArray("label").length() == 1) {
								biaoqian1.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(0).getString("labelName"));
								biaoqian1.setTextColor(getResources().getColor(
										R.color.heise));
							} else if (jsoninfo.getJSONObject("restaurant")
									.getJSONArray("label").length() == 2) {
								biaoqian1.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(0).getString("labelName"));
								biaoqian2.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(1).getString("labelName"));
								biaoqian1.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian2.setTextColor(getResources().getColor(
										R.color.heise));
							} else if (jsoninfo.getJSONObject("restaurant")
									.getJSONArray("label").length() == 3) {
								biaoqian1.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(0).getString("labelName"));
								biaoqian2.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(1).getString("labelName"));
								biaoqian3.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(2).getString("labelName"));
								biaoqian1.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian2.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian3.setTextColor(getResources().getColor(
										R.color.heise));
							} else if (jsoninfo.getJSONObject("restaurant")
									.getJSONArray("label").length() == 4) {
								biaoqian1.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(0).getString("labelName"));
								biaoqian2.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(1).getString("labelName"));
								biaoqian3.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(2).getString("labelName"));
								biaoqian4.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(3).getString("labelName"));
								biaoqian1.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian2.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian3.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian4.setTextColor(getResources().getColor(
										R.color.heise));
							}
						} else if (jsoninfo.getJSONObject("restaurant")
								.getJSONArray("label").length() > 4) {
							// With more than 4 labels the same filling continues into biaoqian5 to
							// biaoqian8. At most eight labels are shown: for example, 10 labels
							// fill all eight slots with entries 0 to 7.
							wubiaoqianLayout.setVisibility(View.GONE);
							if (jsoninfo.getJSONObject("restaurant")
									.getJSONArray("label").length() == 5) {
								biaoqian1.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(0).getString("labelName"));
								biaoqian2.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(1).getString("labelName"));
								biaoqian3.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(2).getString("labelName"));
								biaoqian4.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(3).getString("labelName"));
								biaoqian5.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(4).getString("labelName"));
								biaoqian1.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian2.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian3.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian4.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian5.setTextColor(getResources().getColor(
										R.color.heise));
							} else if (jsoninfo.getJSONObject("restaurant")
									.getJSONArray("label").length() == 6) {
								biaoqian1.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(0).getString("labelName"));
								biaoqian2.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(1).getString("labelName"));
								biaoqian3.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(2).getString("labelName"));
								biaoqian4.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(3).getString("labelName"));
								biaoqian5.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(4).getString("labelName"));
								biaoqian6.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(5).getString("labelName"));
								biaoqian1.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian2.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian3.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian4.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian5.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian6.setTextColor(getResources().getColor(
										R.color.heise));
							} else if (jsoninfo.getJSONObject("restaurant")
									.getJSONArray("label").length() == 7) {
								biaoqian1.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(0).getString("labelName"));
								biaoqian2.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(1).getString("labelName"));
								biaoqian3.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(2).getString("labelName"));
								biaoqian4.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(3).getString("labelName"));
								biaoqian5.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(4).getString("labelName"));
								biaoqian6.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(5).getString("labelName"));
								biaoqian7.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(6).getString("labelName"));
								biaoqian1.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian2.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian3.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian4.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian5.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian6.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian7.setTextColor(getResources().getColor(
										R.color.heise));
							} else if (jsoninfo.getJSONObject("restaurant")
									.getJSONArray("label").length() >= 8) {
								biaoqian1.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(0).getString("labelName"));
								biaoqian2.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(1).getString("labelName"));
								biaoqian3.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(2).getString("labelName"));
								biaoqian4.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(3).getString("labelName"));
								biaoqian5.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(4).getString("labelName"));
								biaoqian6.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(5).getString("labelName"));
								biaoqian7.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(6).getString("labelName"));
								biaoqian8.setText(jsoninfo
										.getJSONObject("restaurant")
										.getJSONArray("label")
										.getJSONObject(7).getString("labelName"));
								biaoqian1.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian2.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian3.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian4.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian5.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian6.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian7.setTextColor(getResources().getColor(
										R.color.heise));
								biaoqian8.setTextColor(getResources().getColor(
										R.color.heise));
							}
						} else {
							// A present but empty label array (length 0) hides the whole label
							// area.
							biaoqianll.setVisibility(View.GONE);
						}
					} else {
						// With no "label" text at all, the label area is hidden as well.
						biaoqianll.setVisibility(View.GONE);
					}

					// The cuisine is optional and shows a no-data label when its key text is
					// absent. This step runs last in the try, so an exception anywhere above
					// leaves ctcaixi with its layout text.
					if (jsoninfo.getJSONObject("restaurant").toString()
							.contains("cookType")) {
						ctcaixi.setText("菜系："
								+ jsoninfo.getJSONObject("restaurant")
										.getString("cookType"));
					} else {
						ctcaixi.setText("菜系：暂无数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// loadimg is hidden only in onSuccess, so after a failure the loading image stays on
			// screen. The toast uses the application context rather than the activity.
			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				super.onFailure(throwable, errorResponse);
				// On failure nothing is retried and jsoninfo stays empty.
				Toast.makeText(getApplication(), "网络异常", 1000).show();
			}
		});
	}

}
