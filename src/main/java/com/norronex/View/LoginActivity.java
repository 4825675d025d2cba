/*
 * Shows a login screen for a phone number and password, and also handles sign-in through a
 * ShareSDK platform account. Text watchers on the input fields keep the shared flag in step with
 * the fields, and only when flag is 1 does the login button post the credentials with HttpUtil.
 * Failed logins increase logincount. From the third failure on, a four-digit image captcha must
 * also match before a success is accepted. On success the credentials and a "login" marker go to
 * the "userinfo" preferences, the handler held by MyAPP gets a message with what=1, and the
 * activity finishes.
 */
package com.norronex.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.MyAPP;
import com.norronex.tools.OnLoginListener;
import com.norronex.tools.SignupPage;
import com.norronex.tools.UserInfo;
import com.norronex.tools.ValidateImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so results from third-party authorization can be turned into toasts
 * through handleMessage.
 */
public class LoginActivity extends Activity implements OnClickListener,Callback,PlatformActionListener{
	
	//控件初始化
	LinearLayout backll;	   //返回
	TextView signtv,logintv;   //注册，登陆
	EditText loginet,pwdet;    //输入手机号，密码
	LinearLayout nologinLayout,isloginLayout; //登陆,登出界面
	TextView forgetpwdtv;    //修改密码
	private MyAPP mAPP=null;
	/**
	 * Handler taken from the application object in onCreate; may be null, so every send checks it
	 * first.
	 */
	private MyInfoActivity.MyHandler mHandler=null;
	/**
	 * 1 when the current field contents allow a login request, 0 otherwise; each text watcher
	 * recomputes it on every edit, and the login button does nothing while it is 0.
	 */
	private int flag=0;
	/**
	 * Count of server-rejected logins in this activity instance; at 3 or more the captcha rules
	 * apply to both the watchers and the login button.
	 */
	private int logincount=0;
	private Handler handler; 
	RelativeLayout checkLayout;
	EditText checkcodeet;
	private ValidateImageView view = null;
	/**
	 * The four single-digit strings last drawn on the captcha image; replaced every time the image
	 * is regenerated.
	 */
	String[] responseArray = null;  //验证码
	//登陆URL
	private String URL="http://www.foodapp.example:81/index.do?method=";
	private String loginurl;
	SharedPreferences sp=null;
	
	
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		ShareSDK.initSDK(this);
		// Created on the main thread in onCreate, so messages sent to it are handled on that
		// thread by handleMessage.
		handler= new Handler(this); 
		// Same preference file the success handlers write to, so the fields below are refilled
		// from the last successful login.
		sp=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mAPP=(MyAPP) getApplication();
		 mHandler=mAPP.getHandler();
		//初始化要修改的界面
		View view1 = getLayoutInflater().inflate(R.layout.myinfo2, null);	
		isloginLayout=(LinearLayout) view1.findViewById(R.id.isloginll);
		checkLayout=(RelativeLayout) findViewById(R.id.checkrl);
		nologinLayout=(LinearLayout) view1.findViewById(R.id.nologinrl);
		//初始化控件
		loginet=(EditText) findViewById(R.id.loginet);//用户手机号
		loginet.setText(sp.getString("uname", null));   //记住上次登陆的手机号
		forgetpwdtv=(TextView) findViewById(R.id.forgetpwd);
		pwdet=(EditText) findViewById(R.id.pwdet);
		pwdet.setText(sp.getString("upswd", null));     //记住上次登陆的密码
		backll=(LinearLayout) findViewById(R.id.backll);
		logintv=(TextView) findViewById(R.id.loginbtn);
		signtv=(TextView) findViewById(R.id.signtv);
		checkcodeet=(EditText) findViewById(R.id.checkcodeet);
		//设置验证码
		LinearLayout linear = (LinearLayout) this.findViewById(R.id.linear);
		view = new ValidateImageView(this);
		linear.addView(view);
		
		// A fresh captcha is drawn at start even though the input for it stays hidden until the
		// third failure.
		responseArray = view.getValidataAndSetImage(getRandomInteger());
		checkcodeet = (EditText) this.findViewById(R.id.checkcodeet);
		
		//进入登陆界面的自动判定
		if(!loginet.getText().toString().trim().equals("")&&!pwdet.getText().toString().trim().equals("")){
			// The text watchers are attached only further down, so text restored from preferences
			// never reaches them; this check enables the button once when both restored fields are
			// non-empty.
			flag=1;
			logintv.setBackgroundResource(R.drawable.dengluanniu);
			logintv.setTextColor(getResources().getColor(R.color.white));
		}
		
		//验证码的加载
		view.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Tapping the image redraws it with new digits, and the expected answer changes
				// with it.
				responseArray = view.getValidataAndSetImage(getRandomInteger());
			}
		});
		
        //返回
		backll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        LoginActivity.this.finish();
			}
		});
		
		//如果是错误到第三次，样式不一样loginet, pwdet,checkcodeet
		loginet.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Before three failures, a field that is empty, or whose trimmed text still has an
				// inner space (such as "138 0000"), disables the button; a partner field that is
				// empty does the same.
				if(logincount<3){
					if(s.length()==0||"".equals(pwdet.getText().toString())||s.toString().trim().contains(" ")){
						flag=0;
						logintv.setBackgroundResource(R.drawable.dengluhui);
						logintv.setTextColor(getResources().getColor(R.color.huise2));;
					}else{
						flag=1;
						logintv.setBackgroundResource(R.drawable.dengluanniu);
						logintv.setTextColor(getResources().getColor(R.color.white));
					}
				}else{
					// After three failures, inner spaces are no longer checked, but the captcha
					// field must also be non-empty.
					if(s.length()==0||"".equals(pwdet.getText().toString())||"".equals(checkcodeet.getText().toString())){
						flag=0;
						logintv.setBackgroundResource(R.drawable.dengluhui);
						logintv.setTextColor(getResources().getColor(R.color.huise2));;
					}else{
						flag=1;
						logintv.setBackgroundResource(R.drawable.dengluanniu);
						logintv.setTextColor(getResources().getColor(R.color.white));
					}
				}
						
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			
			@Override
			public void afterTextChanged(Editable s) {

				
			}
		});
		pwdet.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(logincount<3){
					// Mirror of the phone-field watcher, with the password as the edited text and
					// the phone number as the partner field.
					if(s.length()==0||"".equals(loginet.getText().toString())||s.toString().trim().contains(" ")){
						flag=0;
						logintv.setBackgroundResource(R.drawable.dengluhui);
						logintv.setTextColor(getResources().getColor(R.color.huise2));;
					}else{
						flag=1;
						logintv.setBackgroundResource(R.drawable.dengluanniu);
						logintv.setTextColor(getResources().getColor(R.color.white));
					}
				}else{
					if(s.length()==0||"".equals(loginet.getText().toString())||"".equals(checkcodeet.getText().toString())){
						flag=0;
						logintv.setBackgroundResource(R.drawable.dengluhui);
						logintv.setTextColor(getResources().getColor(R.color.huise2));;
					}else{
						flag=1;
						logintv.setBackgroundResource(R.drawable.dengluanniu);
						logintv.setTextColor(getResources().getColor(R.color.white));
					}
				}
				
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		checkcodeet.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Ignores logincount and never checks for inner spaces, so typing a captcha digit
				// can set flag to 1 whenever both other fields are non-empty.
				if(s.length()==0 || loginet.getText().toString().equals("") || pwdet.getText().toString().equals("") ){
					flag=0;
					logintv.setBackgroundResource(R.drawable.dengluhui);
					logintv.setTextColor(getResources().getColor(R.color.huise2));
				}else{
					flag=1;
					logintv.setBackgroundResource(R.drawable.dengluanniu);
					logintv.setTextColor(getResources().getColor(R.color.white));
				}
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
			
		//登陆
		logintv.setOnClickListener(new OnClickListener() {				
			
			@Override
			public void onClick(View v) {
				// The method name is appended to the base URL as a query parameter on each click.
				loginurl=URL+"LB.User.Login";
				RequestParams params=new RequestParams();
				params.put("pwd", pwdet.getText().toString());
				params.put("uname", loginet.getText().toString());
				if(flag==1){
					// Fewer than three failures: the server result alone decides success.
					if (logincount<3) {				
					
					HttpUtil.post(loginurl, params, new JsonHttpResponseHandler(){					
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							try {
								Log.i("myjson",response.toString());
								if(response.getString("result").equals("success")){
									Toast.makeText(getApplication(), "登陆成功", 2000).show();	
									// The phone number and password are saved with type "first",
									// which sets them apart from the "third" entries written by
									// third-party login.
									Editor editor=sp.edit();
									editor.putString("uname", loginet.getText().toString());
									editor.putString("type", "first");
									editor.putString("upswd",pwdet.getText().toString());
									editor.putBoolean("login", true);
									editor.commit();
									Message message=new Message(); 
									 message.what=1; 
									 // what=1 tells the handler's owner that a login has just
									 // succeeded.
									 if (mHandler != null) mHandler.sendMessage(message);
									LoginActivity.this.finish(); 
								} else {
									Toast.makeText(getApplication(), response.getJSONObject("info").getString("err_msg"), 2000).show();
									
									 // Clearing both fields fires their watchers, which reset flag
									 // to 0 and grey out the button until both are typed again.
									 loginet.setText("");
									 loginet.setFocusable(true);
									 loginet.setFocusableInTouchMode(true);
									 loginet.requestFocus();
									 pwdet.setText("");
									 logincount++;
									 // Reveals the captcha row exactly when the third failure is
									 // reached; later attempts go through the other branch.
									 if(logincount==3){
										 checkLayout.setVisibility(View.VISIBLE);
									 }									
								}								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}						
						public void onFailure(Throwable error,JSONObject errorResponse) { 
							super.onFailure(error, errorResponse);
							Toast.makeText(getApplication(), "服务器异常", 2000).show();	
						}						
					});					
				            } else {						
					// Three or more failures: the request is still sent, and the captcha is
					// compared only inside the response callback.
					HttpUtil.post(loginurl, params, new JsonHttpResponseHandler(){					
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							try {
								String re=response.getString("result");								
								// The typed text must equal the joined digits exactly, e.g.
								// {"4","2","9","1"} needs "4291"; a mismatch discards the server
								// result without changing logincount.
								if (checkcodeet.getText().toString().equals(getResponseStr(responseArray))) {
									if(re.equals("success")){
										Editor editor=sp.edit();
										editor.putString("uname", loginet.getText().toString());
										editor.putString("upswd",pwdet.getText().toString());
										editor.putString("type", "first");
										editor.putBoolean("login", true);
										editor.commit();
										Toast.makeText(getApplication(), "登陆成功", 2000).show();		
										Message message=new Message(); 
										 message.what=1; 
										 if (mHandler != null) mHandler.sendMessage(message);
										LoginActivity.this.finish(); 
									} else {
										Toast.makeText(getApplication(), response.getJSONObject("info").getString("err_msg"), 2000).show();
										 loginet.setText("");
										 loginet.setFocusable(true);
										 loginet.setFocusableInTouchMode(true);
										 loginet.requestFocus();
										 pwdet.setText("");		
										// A rejected login also redraws the captcha and clears its
										// field, so the next attempt needs a new answer.
										responseArray = view.getValidataAndSetImage(getRandomInteger());
										checkcodeet.setText("");
										 logincount++;
									}								
								}else {
									Toast.makeText(getApplication(), "验证码输入有误，请重新输入", 1000).show();
									responseArray = view.getValidataAndSetImage(getRandomInteger());
									checkcodeet.setText("");									
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						public void onFailure(Throwable error,JSONObject errorResponse) { 
							super.onFailure(error, errorResponse);
							Toast.makeText(getApplication(), "服务器异常", 2000).show();	
						}						
					});					
				}
      }
	}
});
		
		signtv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,SignActivity.class);
				startActivity(intent);				
				// The sign-up screen replaces this one instead of stacking above it.
				LoginActivity.this.finish();	
				
			}
		});
		
		forgetpwdtv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,FindPWDActivity.class);
				startActivity(intent);
			}
		});


	}
	//第三方登陆部分传送数据
	 private String ThirdpartURL="http://www.foodapp.example:81/index.do?method=LB.User.OtherWay_login";
		
		/**
		 * Consulted in handleMessage once a platform returns its user info; stays null unless
		 * setOnLoginListener is called.
		 */
		private OnLoginListener signupListener;
		public void setOnLoginListener(OnLoginListener l) {
			this.signupListener = l;
		}

	 
	/**
	 * 创建4位随机数字验证码
	 * @return
	 */
	private String[] getRandomInteger(){
		String[] reuestArray = new String[4];
		for(int i = 0; i < 4; i++){
			// Math.random() * 9 + 1 lies in [1.0, 10.0), so the cast gives a digit from 1 to 9 and
			// zero never appears; e.g. 0.5 gives 5.5, which becomes "5".
			reuestArray[i] = String.valueOf(((int)(Math.random() * 9 + 1)));
		}
		return reuestArray;
	}
	
	/**
	 * 将验证码数组拼接成字符串
	 * @return
	 */
	private String getResponseStr(String[] response){
		// Joins the digits in array order with no separator, giving the four-character string
		// compared against the captcha input.
		StringBuffer stringBuffer = new StringBuffer();
		for(String responseStr : response){
			stringBuffer.append(responseStr);
		}
		return stringBuffer.toString();
	}
	/** 授权 */
	private void authorize(Platform plat) {
		// A null platform is ignored. Otherwise this activity becomes its listener, so onComplete,
		// onError and onCancel receive the result of showUser.
		if(plat != null){
				plat.setPlatformActionListener(this);
				// true不使用SSO授权，false使用SSO授权
				plat.SSOSetting(false);
				// 获取用户资料
				plat.showUser(null);
		}
	}

	/**
	 * Cancellation gets no handling here; the MSG_AUTH_CANCEL branch in handleMessage is reached
	 * only if such a message is sent.
	 */
	public void onCancel(Platform platform, int action) {
		
	}
	/**
	 * Filled from the platform database in onComplete.
	 */
	private   UserInfo userInfo=new UserInfo();
	 /**
	  * Copies of the third-party nick, id and avatar kept as fields so the server callback can
	  * save them after the request completes.
	  */
	 private String thirdnick;
	 private String thirdid;
	 private String thirdhead;
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action is handled; results of any other platform action are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// The platform name and raw response map go first and second, in the order
			// handleMessage unpacks them.
			msg.obj = new Object[] {platform.getName(), res};
			handler.sendMessage(msg);
			userInfo.setUserIcon(platform.getDb().getUserIcon());
			userInfo.setUserName(platform.getDb().getUserName());
			userInfo.setUserNote(platform.getDb().getUserId());
			RequestParams params=new RequestParams();
			try {
				// The nickname is URL-encoded as UTF-8 both for the request and for the copy
				// stored in preferences; the id and avatar are sent as they are.
				thirdnick=URLEncoder.encode(platform.getDb().getUserName(), "utf-8");
				thirdid=platform.getDb().getUserId();
				thirdhead=platform.getDb().getUserIcon();			
				params.put("nick", URLEncoder.encode(platform.getDb().getUserName(), "utf-8"));
				params.put("weibo", platform.getDb().getUserId());
				params.put("headImg",platform.getDb().getUserIcon());
				// Unlike the password login, this is a GET with no failure handler, so a failed
				// request leaves the screen as it is.
				HttpUtil.get(ThirdpartURL, params, new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							if(response.getString("result").equals("success")){
								Editor editor=sp.edit();
								// Marks the session as third-party and stores the platform
								// identity instead of a phone number and password.
								editor.putString("type", "third");
								editor.putBoolean("login", true);
								editor.putString("thirdnick", thirdnick);
								editor.putString("thirdid", thirdid);
								editor.putString("thirdhead", thirdhead);
								editor.commit();
								Message message=new Message(); 
								message.what=1; 
								if (mHandler != null) mHandler.sendMessage(message);
								 LoginActivity.this.finish(); 
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	       
		}
		
	}

	public void onError(Platform platform, int action, Throwable t) {
		
	}

	
	/**
	 * Turns the message codes into toasts on the handler's thread; MSG_SMSSDK_CALLBACK and any
	 * other code fall through with no action.
	 */
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case MSG_AUTH_CANCEL: {
			// 取消授权
			Toast.makeText(getApplication(), "取消授权", Toast.LENGTH_SHORT).show();
		}
		break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			Toast.makeText(getApplication(), "授权失败", Toast.LENGTH_SHORT).show();
		}
		break;
		case MSG_AUTH_COMPLETE: {
			// 授权成功
			Toast.makeText(getApplication(), "授权成功", Toast.LENGTH_SHORT).show();
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			// A SignupPage is only prepared when a listener is set and its onSignin returns true
			// for this platform and response.
			if (signupListener != null && signupListener.onSignin(platform, res)) {
			
				SignupPage signupPage = new SignupPage();
				signupPage.setOnLoginListener(signupListener);
				
				// 显示信息
				signupPage.setPlatform(platform);
			}
		}
		break;
		}
		// Returns false whatever the message, so the message counts as unhandled by this callback.
		return false;
	}         

	/**
	 * The activity is its own click listener only to satisfy the interface; every button above
	 * uses its own anonymous listener.
	 */
	@Override
	public void onClick(View v) {
		
	}



	
   
}
