/*
 * Shows the signed-in user's profile page, with post, follow and fan counts, nickname, level,
 * motto, avatar and entries that open other screens. onCreate first fills the views from values
 * cached in the "userinfo" preferences. If a saved login flag, name and password are all present,
 * it posts them to the login endpoint and then switches between the logged-in and logged-out
 * layouts. onResume and getuserinfo each fetch the profile JSON, render it, and write it back to
 * the "userinfo" and "userid" preferences so the next launch starts from cached values. The
 * islogin field gates several entries, sending the user to LoginActivity while it is false.
 */
package com.norronex.View;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.MyAPP;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;

public class MyInfoActivity extends KJActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Created in onCreate and registered on the application object until onDestroy; showDialog
	 * also sends it a what 0 message directly.
	 */
	private MyHandler handler = null;
	private MyAPP mAPP = null;
	/**
	 * Holds the login flag, saved credentials (uname/upswd), the account "type" and the cached
	 * profile values; sp2 holds only the user id under "myid".
	 */
	SharedPreferences sp = null;
	/**
	 * Profile endpoint shared by onResume and getuserinfo; its JSON carries a "result" string and
	 * an "info" object with a "user" child and counts.
	 */
	String URL = "http://www.foodshare.example:81/index.do?method=LB.User.Get";
	SharedPreferences sp2 = null;
	String exitloginURL = "http://www.foodshare.example:81/index.do?method=LB.User.Logout";
	private TextView dengjinum;
	TextView dongtainum, guanzhunum, fansnum;
	TextView nicktv, leveltv;
	TextView logintv, exitlogin;
	private TextView editinfotv;
	private ImageView myheadimg, vimg, option, option2, etinfo;
	private RelativeLayout tuichurl;
	private LinearLayout nologinLayout, isloginLayout, myll;
	/**
	 * Boxed flag written from the preference in onCreate, by the profile callbacks, by the status
	 * check in islogin() and by logout; the login-gated click handlers read it at click time.
	 */
	Boolean islogin;
	private String username, userpwd;
	RelativeLayout fankuilaLayout, careLayout, fansLayout, shoucangLayout,
			dianpingLayout, optionLayout, mydongtailayout, chengjiuLayout,
			chiyouquanLayout, newsLayout, shareLayout, photoLayout;
	TextView qianming;
	/**
	 * jsinfo is the response's "info" object and jsuser its "user" child; both stay null until a
	 * profile fetch succeeds, which is why click handlers test jsuser before reading either.
	 */
	private JSONObject jsinfo, jsuser;
private ImageView img;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows a stub image while loading and fallbacks for an empty URI or a failed load, caches in
	 * memory and on disk, and decodes as RGB_565, which takes 2 bytes per pixel instead of
	 * ARGB_8888's 4.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.zhengzaijiazai)
			// 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_empty)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.jiazaishibai)
			// 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)
			// 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Left empty; the layout is set with setContentView in onCreate instead.
	 */
	@Override
	public void setRootView() {

	}

	/**
	 * Left empty, so a swipe-refresh gesture triggers no reload.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo2);
		
		img = (ImageView) findViewById(R.id.img);
		myll = (LinearLayout) findViewById(R.id.myll);
		// Both preference files are private to the app; sp is read below before any network reply
		// arrives.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		sp2 = getSharedPreferences("userid", MODE_PRIVATE);
		mAPP = (MyAPP) getApplication();
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so handleMessage may touch views.
		handler = new MyHandler();

		editinfotv = (TextView) findViewById(R.id.editinfotv);
		isloginLayout = (LinearLayout) findViewById(R.id.isloginll);
		nologinLayout = (LinearLayout) findViewById(R.id.nologinrl);
		qianming = (TextView) findViewById(R.id.qianming);
		// 等级数
		dengjinum =(TextView) findViewById(R.id.dengjinum);
		dongtainum = (TextView) findViewById(R.id.dongtaimun);// 动态
		guanzhunum = (TextView) findViewById(R.id.guanzhunum);// 关注
		// 设置选项
		option = (ImageView) findViewById(R.id.option);
		option2 = (ImageView) findViewById(R.id.option2);
		fansnum = (TextView) findViewById(R.id.fansnum);// 粉丝
		tuichurl = (RelativeLayout) findViewById(R.id.tuichurl);// 退出

		myheadimg = (ImageView) findViewById(R.id.myheadimg);// 头像
		vimg =(ImageView) findViewById(R.id.vimg);
		nicktv = (TextView) findViewById(R.id.myname);// 昵称
		leveltv = (TextView) findViewById(R.id.mylevel);// 等级
		etinfo = (ImageView) findViewById(R.id.editinfo);// 编辑信息
		careLayout = (RelativeLayout) findViewById(R.id.mycarell);
		fansLayout = (RelativeLayout) findViewById(R.id.fansll);
		dianpingLayout = (RelativeLayout) findViewById(R.id.dianpingrl);// 我的点评
		shoucangLayout = (RelativeLayout) findViewById(R.id.shoucangrl);// 我的收藏
		chengjiuLayout = (RelativeLayout) findViewById(R.id.chengjiurl);// 我的成就
		mydongtailayout = (RelativeLayout) findViewById(R.id.mydongtaill);// 我的动态
		chiyouquanLayout = (RelativeLayout) findViewById(R.id.chiyouquanrl);// 吃友圈
		shareLayout = (RelativeLayout) findViewById(R.id.sharerl);// 分享应用
		fankuilaLayout = (RelativeLayout) findViewById(R.id.fankuirl);// 意见反馈
		newsLayout = (RelativeLayout) findViewById(R.id.newsrl);

		logintv = (TextView) findViewById(R.id.logintv);// 登录
		// 退出登录
		exitlogin = (TextView) findViewById(R.id.tuichulogin);
		// 相册
		photoLayout = (RelativeLayout) findViewById(R.id.photorl);
		// Registered before any request starts, so the application object already holds this
		// instance when replies come back.
		mAPP.setHandler(handler);
		
		// Silent re-login is tried only when the saved flag is true; otherwise the logged-out
		// layout is shown at once.
		islogin = sp.getBoolean("login", false);
		if (islogin == true) {
			username = sp.getString("uname", "");
			userpwd = sp.getString("upswd", "");
			islogin = sp.getBoolean("login", false);
			// An empty saved name or password skips the request, leaving both layouts as the XML
			// inflated them.
			if (username.equals("") || userpwd.equals("") || islogin == false) {
			} else {
				String loginurl = "http://www.foodshare.example:81/index.do?method=LB.User.Login";
				RequestParams params = new RequestParams();
				params.put("pwd", userpwd);
				params.put("uname", username);
				// The post is asynchronous; onSuccess runs later, after onCreate has returned and
				// the click listeners below are set.
				HttpUtil.post(loginurl, params, new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							if (response.getString("result")
									.equals("success")) {

								// Starts the asynchronous status check, whose reply later
								// overwrites the islogin field; the returned value is not used
								// here.
								islogin();

								isloginLayout.setVisibility(View.VISIBLE);
								exitlogin.setVisibility(View.VISIBLE);
								nologinLayout.setVisibility(View.GONE);
								// Fills the profile views only after the server accepts the saved
								// credentials.
								getuserinfo();

							} 
							else{
								// Any result other than "success" switches to the logged-out
								// layout.
								isloginLayout.setVisibility(View.GONE);
								exitlogin.setVisibility(View.GONE);
								nologinLayout.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// A reply without a "result" key is only logged, so the layouts stay
							// as they were.
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			isloginLayout.setVisibility(View.GONE);
			exitlogin.setVisibility(View.GONE);
			nologinLayout.setVisibility(View.VISIBLE);
		}

		logintv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});

		tuichurl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}

		});

		mydongtailayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Extras are added only once a profile has loaded; before that MyDongTaiActivity
				// is started with no extras. vtype carries the user's type_id.
				Intent intent = new Intent(MyInfoActivity.this,
						MyDongTaiActivity.class);
				try {
					if (jsuser != null) {
						intent.putExtra("myname", jsuser.getString("nick"));
						intent.putExtra("myhead", jsinfo.getJSONObject("user")
								.getString("defaulthead"));
						intent.putExtra("vtype", jsinfo.getJSONObject("user")
								.getInt("type_id"));
						intent.putExtra("myid", jsuser.getString("userID"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});

		fankuilaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this,
						FanKuiActivity.class);
				startActivity(intent);
			}
		});

		fansLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this, MyFans.class);
				// An empty "userid" extra is passed here and to MyCare below.
				intent.putExtra("userid", "");
				startActivity(intent);
			}
		});

		careLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this, MyCare.class);
				intent.putExtra("userid", "");
				startActivity(intent);
			}
		});

		// option and option2 open the same OptionActivity.
		option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this,
						OptionActivity.class);
				startActivity(intent);
			}
		});

		option2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this,
						OptionActivity.class);
				startActivity(intent);
			}
		});

		editinfotv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this,
						EditInfoActivity.class);
				startActivity(intent);
			}
		});

		dianpingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This and the chiyouquan, shoucang, news, photo and chengjiu entries share one
				// rule: with islogin false they open LoginActivity, otherwise their own screen.
				if (islogin == false) {
					Intent intent = new Intent(MyInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {

					Intent intent = new Intent(MyInfoActivity.this,
							DianPingActivity.class);
					try {
						// Same guard as the dynamics entry: without a loaded profile
						// DianPingActivity opens with no extras.
						if (jsuser != null) {
							intent.putExtra("myname", jsuser.getString("nick"));
							intent.putExtra("myhead", jsinfo.getJSONObject("user")
									.getString("defaulthead"));
							intent.putExtra("vtype", jsinfo.getJSONObject("user")
									.getInt("type_id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}

			}
		});

		chiyouquanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin == false) {
					Intent intent = new Intent(MyInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyInfoActivity.this,
							ChiyouquanActivity.class);
					startActivity(intent);
				}
			}
		});

		shoucangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin == false) {
					Intent intent = new Intent(MyInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyInfoActivity.this,
							ShouCangActivity.class);
					startActivity(intent);
				}

			}
		});

		newsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin == false) {
					Intent intent = new Intent(MyInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyInfoActivity.this,
							NewsActivity.class);
					startActivity(intent);
				}
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		exitlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same confirmation dialog as the tuichurl row.
				showDialog();
			}
		});

		photoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin == false) {
					Intent intent = new Intent(MyInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyInfoActivity.this,
							MyPhotoActivity.class);
					startActivity(intent);
				}
			}
		});
		
		chengjiuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin == false) {
					Intent intent = new Intent(MyInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyInfoActivity.this,
							ChengJiuActivity.class);
					startActivity(intent);
				}
			}
		});

		// Cached values from earlier sessions; never-cached keys show 0 or the literal text "null"
		// until a profile reply replaces them.
		dongtainum.setText(sp.getInt("dongtainum", 0) + "");
		nicktv.setText(sp.getString("nicktv", "null"));
		leveltv.setText(sp.getString("leveltv", "null"));
		guanzhunum.setText(sp.getInt("guanzhunum", 0) + "");
		fansnum.setText(sp.getInt("fansnum", 0) + "");
		qianming.setText(sp.getString("qianming", "null"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground; on first start it follows onCreate, so it runs
		// alongside the re-login post rather than after it.
		HttpUtil.get(URL, new JsonHttpResponseHandler() {

			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// Any result other than "success" shows the logged-out layout; views keep
					// their cached text.
					if (response.getString("result").equals("success") == false) {
						isloginLayout.setVisibility(View.GONE);
						exitlogin.setVisibility(View.GONE);
						nologinLayout.setVisibility(View.VISIBLE);
					} else {
						// Re-reads the saved flag into the field, overwriting any value set by the
						// status check.
						islogin = sp.getBoolean("login", false);
						jsuser = response.getJSONObject("info").getJSONObject(
								"user");
						jsinfo = response.getJSONObject("info");
						// The badge vimg shows for any type_id other than 1; for example type_id 2
						// shows it and type_id 1 hides it.
						if (jsinfo.getJSONObject("user").getInt("type_id") != 1) {
							vimg.setVisibility(View.VISIBLE);
						} else {
							vimg.setVisibility(View.GONE);
						}
						dongtainum.setText(jsuser.getInt("dynamicNum")+"");
						nicktv.setText(jsuser.getString("nick"));
						leveltv.setText(jsuser.getString("level"));
						guanzhunum.setText(jsuser.getInt("guanzhuNum")+"");
						// The level number gets a "Lv." prefix; level_id 3 shows "Lv.3".
						dengjinum.setText("Lv."+jsuser.getInt("level_id"));
						fansnum.setText(jsuser.getInt("fensiNum")+"");
						qianming.setText(jsuser.getString("motto"));
						// Counts are cached under keys that differ from the JSON names: fensiNum
						// becomes fansnum, collectnum becomes shoucangnum and messagenum becomes
						// newsnum.
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("xiangcenum",
								jsinfo.getInt("xiangcenum"));
						editor.putInt("dongtainum", jsuser.getInt("dynamicNum"));
						editor.putInt("newsnum", jsinfo.getInt("messagenum"));
						editor.putString("nicktv", jsuser.getString("nick"));
						editor.putString("leveltv", jsuser.getString("level"));
						editor.putInt("guanzhunum", jsuser.getInt("guanzhuNum"));
						editor.putInt("dianpingnum",
								jsinfo.getInt("dianpingnum"));
						editor.putInt("shoucangnum", jsinfo.getInt("collectnum"));
						editor.putInt("fansnum", jsuser.getInt("fensiNum"));
						editor.putString("qianming", jsuser.getString("motto"));
						// The test searches the serialized user object text for "defaulthead".
						// When found, the cached "myhead" is the server base joined to that path;
						// otherwise it is an empty string.
						if (jsinfo.getJSONObject("user").toString().contains("defaulthead") == true) {
							String s = "http://www.foodshare.example:81"
									+ jsinfo.getJSONObject("user").getString(
											"defaulthead");
							editor.putString("myhead", s);
						} else {
							editor.putString("myhead", "");
						}

						// commit writes synchronously; a JSONException from any missing key above
						// skips the commit, so nothing from that reply is cached.
						editor.commit();
						// The user id goes to the separate "userid" file under "myid".
						SharedPreferences.Editor idEditor = sp2.edit();
						idEditor.putString("myid", jsuser.getString("userID"));
						idEditor.commit();
						// Account type "first" stores the avatar as a server-relative path that
						// needs the base prefix; "third" uses defaulthead as a complete URL; any
						// other type leaves the avatar view untouched.
						if (sp.getString("type", "").equals("first")) {
							if (jsinfo.getJSONObject("user").toString().contains("defaulthead") == true) {
								imageLoader.displayImage
										("http://www.foodshare.example:81"
												+ jsinfo.getJSONObject("user")
														.getString(
																"defaulthead"),
										myheadimg,options);
							} else {
								// Built-in avatar used when the user object has no defaulthead.
								myheadimg.setImageResource(R.drawable.yangmi);
							}
						} else if (sp.getString("type", "").equals("third")) {
							imageLoader.displayImage(jsinfo.getJSONObject("user").getString("defaulthead"),myheadimg,options);
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so the application object stops holding this destroyed
		// activity's handler.
		mAPP.setHandler(null);
	}

	/**
	 * Maps message codes to layouts: what 1 shows the logged-in group and logout text, what 0 the
	 * logged-out group; other codes change nothing.
	 */
	public final class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isloginLayout.setVisibility(View.VISIBLE);
				exitlogin.setVisibility(View.VISIBLE);
				nologinLayout.setVisibility(View.GONE);
			}
			if (msg.what == 0) {
				isloginLayout.setVisibility(View.GONE);
				exitlogin.setVisibility(View.GONE);
				nologinLayout.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Initializes ShareSDK on every call, then builds a one-key share dialog with a fixed title,
	 * text, image, links and comment, and the app name as notification text and site name.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 指定为对话框模式
		oks.setDialogMode();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		oks.setTitle("半年的努力，we are a team!");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.foodshare.example");
		// text是分享文本
		oks.setText("半年的努力，we are a team!");

		// imageUrl是图片的网络路径
		oks.setImageUrl("http://www.foodshare.example/app/logo.png");
		// 分享的链接
		oks.setUrl("http://www.foodshare.example");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.foodshare.example");

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Returns the field's current value at once, before the request completes; the reply's
	 * info.status is assigned to islogin only later.
	 */
	private boolean islogin() {
		HttpUtil.get("http://www.foodshare.example:81/index.do?method=LB.User.ifLogin",
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							islogin = response.getJSONObject("info").getBoolean(
									"status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		return islogin;
	}

	/**
	 * 弹出退出登录的确认框
	 */
	public void showDialog() {
		// The dialog title asks the user to confirm logging out; only the positive button acts.
		AlertDialog.Builder dialog = new AlertDialog.Builder(MyInfoActivity.this);
		dialog.setTitle("确定退出？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The dialog is closed, then a logout request is sent without waiting for its
				// reply.
				dialog.cancel();
				HttpUtil.get(exitloginURL, new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							// Only when the reply's "info" text equals a fixed success message
							// does it show a toast and clear the saved flag again.
							if (response.getString("info").equals("退出登录成功")) { 
								// 退出登录成功
								Toast.makeText(getApplication(), "退出成功", 1000)
										.show();
								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean("login", false);
								editor.commit();
								islogin = sp.getBoolean("login", false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// This local clear runs whether or not the server answers, so the page logs out
				// even offline.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("login", false);
				editor.commit();
				islogin = false;
				// A what 0 message through the handler switches to the logged-out layout on the
				// main thread.
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		});
		// Cancel only closes the dialog; login state is untouched.
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Renders and caches the profile exactly as the onResume callback does; onCreate calls it only
	 * after the silent re-login returns "success".
	 */
	public void getuserinfo() {
		HttpUtil.get(URL, new JsonHttpResponseHandler() {

			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// A non-"success" result shows the logged-out layout and leaves jsuser and
					// jsinfo unchanged.
					if (response.getString("result").equals("success") == false) {
						isloginLayout.setVisibility(View.GONE);
						exitlogin.setVisibility(View.GONE);
						nologinLayout.setVisibility(View.VISIBLE);
					} else {
						islogin = sp.getBoolean("login", false);
						jsuser = response.getJSONObject("info").getJSONObject(
								"user");
						jsinfo = response.getJSONObject("info");
						// type_id other than 1 shows the badge, as in onResume.
						if (jsinfo.getJSONObject("user").getInt("type_id") != 1) {
							vimg.setVisibility(View.VISIBLE);
						} else {
							vimg.setVisibility(View.GONE);
						}
						dongtainum.setText(jsuser.getInt("dynamicNum")+"");
						nicktv.setText(jsuser.getString("nick"));
						leveltv.setText(jsuser.getString("level"));
						guanzhunum.setText(jsuser.getInt("guanzhuNum")+"");
						dengjinum.setText("Lv."+jsuser.getInt("level_id"));
						fansnum.setText(jsuser.getInt("fensiNum")+"");
						qianming.setText(jsuser.getString("motto"));
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("xiangcenum",
								jsinfo.getInt("xiangcenum"));
						editor.putInt("dongtainum", jsuser.getInt("dynamicNum"));
						editor.putInt("newsnum", jsinfo.getInt("messagenum"));
						editor.putString("nicktv", jsuser.getString("nick"));
						editor.putString("leveltv", jsuser.getString("level"));
						editor.putInt("guanzhunum", jsuser.getInt("guanzhuNum"));
						editor.putInt("dianpingnum",
								jsinfo.getInt("dianpingnum"));
						editor.putInt("shoucangnum", jsinfo.getInt("collectnum"));
						editor.putInt("fansnum", jsuser.getInt("fensiNum"));
						editor.putString("qianming", jsuser.getString("motto"));
						// Same substring test and "myhead" caching rule as in onResume.
						if (jsinfo.getJSONObject("user").toString().contains("defaulthead") == true) {
							String s = "http://www.foodshare.example:81"
									+ jsinfo.getJSONObject("user").getString(
											"defaulthead");
							editor.putString("myhead", s);
						} else {
							editor.putString("myhead", "");
						}

						editor.commit();
						SharedPreferences.Editor idEditor = sp2.edit();
						// Saves the user id to the "userid" file for later reads under "myid".
						idEditor.putString("myid", jsuser.getString("userID"));
						idEditor.commit();
						// Same avatar source rule by account type: a prefixed relative path for
						// "first", a full URL for "third".
						if (sp.getString("type", "").equals("first")) {
							if (jsinfo.getJSONObject("user").toString().contains("defaulthead") == true) {
								imageLoader.displayImage
								("http://www.foodshare.example:81"
										+ jsinfo.getJSONObject("user")
												.getString(
														"defaulthead"),
								myheadimg,options);
							} else {
								myheadimg.setImageResource(R.drawable.yangmi);
							}
						} else if (sp.getString("type", "").equals("third")) {
							imageLoader.displayImage(jsinfo.getJSONObject("user").getString("defaulthead"),myheadimg,options);
							
						}
					}
				} catch (JSONException e) {
					// Any missing key ends processing here, leaving the views partly updated and
					// nothing committed if the error came before the commit.
					e.printStackTrace();
				}

			}
		});
	}

}
