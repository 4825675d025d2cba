/*
 * Shows one posted dynamic with its pictures, author, time, address and comment thread, and lets
 * the user praise it, share it, report an error, and post comments or replies. onCreate adds the
 * header and footer to the list, registers the click handlers, and starts four independent
 * asynchronous requests: the login check, the error types, the praise status and the detail
 * itself. The detail response fills the shared fields suipaijo, suipaicommentja, userjo and
 * picurls, and only then attaches both adapters, because their counts read those fields. Posting a
 * comment or reply fetches the detail again, swaps in the new comment array and refreshes the
 * list, while the praise and comment totals in the header are raised locally.
 */
package com.norronex.View;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.NoScrollGridView;
import com.norronex.tools.RoundImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SwipeBackActivity, whose imageLoader and options are used for every image load here; no
 * field is guarded, so each reader depends on the response that fills it having arrived.
 */
public class SuiPaiDetailActivity extends SwipeBackActivity {
	/**
	 * Taken from the intent extra dynamic_id, with 0 when the extra is absent; sent with the
	 * detail, share, praise-check, praise and error-report requests.
	 */
	private int dynamic_id;
	private ActionBar.LayoutParams lp;
	private ListView suipaiListView;
	private int heigh;
	/**
	 * Starts as an empty object, so reads made before the detail arrives throw JSONException
	 * rather than NullPointerException; replaced by info.dynamic from the detail response.
	 */
	private JSONObject suipaijo=new JSONObject();
	private TextView dianpingnum,xihuannum,suipaicontent,suipaidizhi,suipainame,suipaitime;
	private LinearLayout backll,dizhill,baocuoll,sharell;
	private ImageView loadimg,huifuimg,xihuanimg,vimg;
	private RoundImageView suipaihead;
	private EditText huifuet;
	private View footviewView,headview;
	/**
	 * Holds info.dynamicComments; null until the detail response, and replaced wholesale after
	 * each successful post, so MySuipaiAdapter must not be attached before it is set.
	 */
	private JSONArray suipaicommentja;
	private MySuipaiAdapter adapter;
	/**
	 * Every endpoint shares one host and picks the server operation with the method query
	 * parameter.
	 */
	private String suipaidetailURL="http://www.foodapp.example:81/index.do?method=LB.MemberCenter.Dynamic.GetFriendOneDynamic";
	private String huifusuipaiURL="http://www.foodapp.example:81/index.do?method=LB.MemberDynamic.ReviewsDynamic";
	private String erjihuifuURL="http://www.foodapp.example:81/index.do?method=LB.MemberDynamic.ReplyDynamicComments";
	NoScrollGridView gridView;
	private ImageAdapter imgAdapter;
	private int haveaddress=0;
	private RelativeLayout fasongrl;
	/**
	 * first selects what the send button posts: 0 posts a comment on the dynamic, and any other
	 * value posts a reply to the comment whose id is in huifuid.
	 */
	private int first=0;private int huifuid;
	private String checkifdianzanURL="http://www.foodapp.example:81/index.do?method=LB.Praise.IfPraised";
	private String dongtaidianzanURL="http://www.foodapp.example:81/index.do?method=LB.Dynamic.GivePraise";
	/**
	 * Set from the IfPraised check and set true after a successful praise, which blocks a second
	 * praise request.
	 */
	private boolean ifzan=false;
	private LinearLayout pinglunrl;
	private JSONObject userjo;
	private String getbaocuotypeURL="http://www.foodapp.example:81/index.do?method=LB.Error.GetErrorType";
	private String tijiaobaocuoURL="http://www.foodapp.example:81/index.do?method=LB.Error.ReportError";
	/**
	 * Parallel arrays: entry i of suipaibaocuoStrings is the typeName of object i in
	 * suipaibaocuoja, so a dialog index maps straight to an error type id.
	 */
	private String[] suipaibaocuoStrings;private JSONArray suipaibaocuoja;
	private String shareURL="http://www.foodapp.example:81/index.do?method=LB.Share.AddShare";
	/**
	 * Written only by the islogin() callback, so it stays false until the first check answers.
	 */
	private boolean islogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started first, which gives the login flag the most time to be filled before the user
		// taps share, report or send.
		islogin();
		setContentView(R.layout.suipaidetail);
		footviewView=getLayoutInflater().inflate(R.layout.pinglunlistfootview, null);
		// The default of 0 is used when the extra is missing.
		dynamic_id=getIntent().getIntExtra("dynamic_id", 0);
		backll=(LinearLayout)findViewById(R.id.backll);
		loadimg=(ImageView)findViewById(R.id.jiazaiye);
		huifuet=(EditText)findViewById(R.id.huifuet);
		huifuimg=(ImageView)findViewById(R.id.fasongpinglun);
		suipaiListView=(ListView)findViewById(R.id.suipaidetaillist);
		fasongrl=(RelativeLayout)findViewById(R.id.fasongrl);
		
		headview=getLayoutInflater().inflate(R.layout.suipaidetailheadview, null);
		sharell=(LinearLayout)headview.findViewById(R.id.fenxiangll);
		suipaihead=(RoundImageView)headview.findViewById(R.id.suipaihead);
		xihuannum=(TextView)headview.findViewById(R.id.xihuannum);
		dianpingnum=(TextView)headview.findViewById(R.id.dianpingnum);
		vimg=(ImageView)headview.findViewById(R.id.vimg);
		xihuanimg=(ImageView)headview.findViewById(R.id.xihuanimg);
		dizhill=(LinearLayout)headview.findViewById(R.id.suipaidizhill);
		gridView=(NoScrollGridView)headview.findViewById(R.id.imggv);
		suipainame=(TextView)headview.findViewById(R.id.suipainame);
		suipaitime=(TextView)headview.findViewById(R.id.suipaitime);
		pinglunrl=(LinearLayout)headview.findViewById(R.id.pinglunll);
		suipaicontent=(TextView)headview.findViewById(R.id.suipaicontent);
		suipaidizhi=(TextView)headview.findViewById(R.id.suipaidizhi);
		baocuoll=(LinearLayout)headview.findViewById(R.id.baocuoll);
		imgAdapter=new ImageAdapter();
		
		// Header and footer are added before setAdapter, which ListView requires on older platform
		// versions; the adapter itself is attached later, in the detail callback.
		suipaiListView.addHeaderView(headview);
		adapter=new MySuipaiAdapter();
		suipaiListView.addFooterView(footviewView);		
		RequestParams typeparams=new RequestParams();
		// Error types of type 3 are fetched once, and suipaibaocuoStrings stays null until they
		// arrive.
		typeparams.put("type", "3");
		HttpUtil.get(getbaocuotypeURL, typeparams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					suipaibaocuoja=response.getJSONObject("info").getJSONArray("errorType");
					suipaibaocuoStrings=new String[suipaibaocuoja.length()];
					// Fills both arrays in the same order, which the report dialog relies on when
					// it maps a tapped row back to an id.
					for (int i = 0; i < suipaibaocuoja.length(); i++) {
						suipaibaocuoStrings[i]=suipaibaocuoja.getJSONObject(i).getString("typeName");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Opens the picture viewer at the tapped index with the full URL array, so the viewer can
		// page through every picture of this dynamic.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent(SuiPaiDetailActivity.this,ViewPagerExampleActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("picurl", picurls);
				startActivity(intent);
			}
		});
		//分享到吃友圈
		sharell.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the cached login flag without starting a new check.
				if (islogin) {
					AlertDialog.Builder dialog=new AlertDialog.Builder(SuiPaiDetailActivity.this);
					dialog.setTitle("确定分享到吃友圈？");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							RequestParams params=new RequestParams();
							// Uses the same type 3 and appoint_id pair as the praise check below.
							params.put("type", "3");
							params.put("appoint_id", dynamic_id+"");
							HttpUtil.get(shareURL, params, new JsonHttpResponseHandler(){
								@Override
								public void onSuccess(JSONObject response) {
									super.onSuccess(response);
									try {
										// The status "success" means newly shared and "shared"
										// means it was shared before; any other status shows no
										// message.
										if (response.getJSONObject("info").getString("status").equals("success")) {
											Toast.makeText(getApplication(), "分享成功", 500).show();
										}else if (response.getJSONObject("info").getString("status").equals("shared")) {
											Toast.makeText(getApplication(), "你已经分享过了哟~", 500).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					dialog.show();
				}else {
					Toast.makeText(getApplication(), "您还没有登录", 500).show();
				}
			}
		});
		
		//检查是否点过赞了
		RequestParams paramsifdianzan=new RequestParams();
		paramsifdianzan.put("type", "3");
		paramsifdianzan.put("appoint_id",dynamic_id+"");
		HttpUtil.get(checkifdianzanURL, paramsifdianzan, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// Only the icon and ifzan change here; the number shown comes from praiseNum
					// in the detail response.
					if (response.getJSONObject("info").getBoolean("status")) {
						
						xihuanimg.setImageResource(R.drawable.xihuanhong);
						ifzan=true;
					}else {
						
						xihuanimg.setImageResource(R.drawable.xihuanhui);
						ifzan=false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		baocuoll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When not logged in, the tap does nothing.
				if (islogin) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SuiPaiDetailActivity.this).setTitle("选择报错类型");
					builder.setItems(suipaibaocuoStrings, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RequestParams params=new RequestParams();
							params.put("errorReport.memberDynamic.id", dynamic_id+"");
							try {
								// which is the tapped row, and it is also the index into
								// suipaibaocuoja because both arrays were filled in one loop.
								params.put("errorReport.errorType.id", suipaibaocuoja.getJSONObject(which).getInt("id")+"");
								HttpUtil.get(tijiaobaocuoURL, params, new JsonHttpResponseHandler(){
									@Override
									public void onSuccess(JSONObject response) {
										// Any successful HTTP response shows the thanks; the body
										// is not inspected.
										Toast.makeText(getApplication(), "感谢提交", 500).show();
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", null).show();
				}
											
			}
		});
		xihuanimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Relies on ifzan, so a tap made before the praise check answers still sends a
				// request.
				if (ifzan) {
					Toast.makeText(getApplication(), "您已经赞过了", 500).show();
				}else {
					RequestParams paramsifdianzan=new RequestParams();
					paramsifdianzan.put("dynamic_id",dynamic_id+"");
					HttpUtil.get(dongtaidianzanURL, paramsifdianzan, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							try {
								if (response.getJSONObject("info").getBoolean("status")) {
									// Adds one to the number already shown rather than reading
									// praiseNum again, so "12" becomes "13".
									xihuannum.setText((Integer.parseInt(xihuannum.getText().toString())+1)+"");
									xihuanimg.setImageResource(R.drawable.xihuanhong);
									// Turns false into true, since this branch runs only when
									// ifzan was false.
									ifzan=!ifzan;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		backll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pinglunrl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the keyboard for huifuet and resets first to 0, so the next send posts a
				// comment on the dynamic rather than a reply.
				InputMethodManager  imm  =  (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
	              imm.showSoftInput(huifuet, 0);
				first=0;
			}
		});
		huifuimg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (first ==0) {
					// Text that is empty or only whitespace is rejected locally and no request is
					// made.
					if (!huifuet.getText().toString().trim().equals("")) {
						// islogin() returns the cached flag and also starts a fresh check that
						// later taps will see.
						if (islogin()) {
							RequestParams paramsdongtai=new RequestParams();
								try {
									// The id is read from suipaijo, so before the detail arrives
									// getInt throws, the outer catch swallows it, and nothing is
									// sent.
									paramsdongtai.put("dynamic_id", suipaijo.getInt("dynamic_id")+"");
									try {
										// The text is URL-encoded as UTF-8 before it is added to
										// the params.
										paramsdongtai.put("content", URLEncoder.encode(huifuet.getText().toString(),"utf-8"));
										HttpUtil.post(huifusuipaiURL, paramsdongtai, new AsyncHttpResponseHandler(){
											@Override
											public void onSuccess(String response) {
												super.onSuccess(response);
												try {
													if(new JSONObject(response).getJSONObject("info").getBoolean("status")){
														huifuet.setText("");
														Toast.makeText(getApplication(), "成功发布", 500).show();
														InputMethodManager imm = (InputMethodManager) getSystemService(
														INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(huifuet.getWindowToken(), 0); //隐藏键盘
														RequestParams params=new RequestParams();
														params.put("dynamic_id", dynamic_id+"");
														// Fetches the whole detail again to get the new
														// comment list; only the comment array is taken from
														// it, and the header stays as first loaded.
														HttpUtil.get(suipaidetailURL, params, new JsonHttpResponseHandler(){
															@Override
															public void onSuccess(JSONObject response) {
																super.onSuccess(response);
																try {
																	suipaicommentja=response.getJSONObject("info").getJSONArray("dynamicComments");
																	adapter.notifyDataSetChanged();
																	// The count is raised by one locally instead of
																	// using commentCount from this response.
																	dianpingnum.setText((Integer.parseInt(dianpingnum.getText().toString())+1)+"");
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}
														});
													}else {
														Toast.makeText(getApplication(), "发布失败1", 500).show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											@Override
											public void onFailure(Throwable error,String content) {
												super.onFailure(error, content);
												Toast.makeText(getApplication(), "发布失败2"+content, 500).show();
											}
										});
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
						}else {
							Toast.makeText(getApplication(), "请先登录", 500).show();
						}
					}else {
						Toast.makeText(getApplication(), "您还没输入内容", 500).show();
					}
				}else {
					if (!huifuet.getText().toString().trim().equals("")) {
						RequestParams params=new RequestParams();
						params.put("dynamicReply_id", huifuid+"");
						try {
							params.put("content", URLEncoder.encode(huifuet.getText().toString(),"utf-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						// Posts a reply to the comment with id huifuid; unlike the comment path,
						// this one has no login check.
						HttpUtil.post(erjihuifuURL, params, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								// first and the hint are reset on every HTTP success, even when
								// status is false, so the next send goes back to commenting on the
								// dynamic.
								first=0;
								huifuet.setHint("");
								try {
									if(new JSONObject(response).getJSONObject("info").getBoolean("status")){
										huifuet.setText("");
										Toast.makeText(getApplication(), "成功发布", 500).show();
										InputMethodManager imm = (InputMethodManager) getSystemService(
										INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(huifuet.getWindowToken(), 0); //隐藏键盘
										RequestParams params=new RequestParams();
										params.put("dynamic_id", dynamic_id+"");
										HttpUtil.get(suipaidetailURL, params, new JsonHttpResponseHandler(){
											@Override
											public void onSuccess(JSONObject response) {
												super.onSuccess(response);
												try {
													suipaicommentja=response.getJSONObject("info").getJSONArray("dynamicComments");
													adapter.notifyDataSetChanged();
													dianpingnum.setText((Integer.parseInt(dianpingnum.getText().toString())+1)+"");
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}else {
						Toast.makeText(getApplication(), "您还没输入内容", 500).show();
					}
				}
			}
		});
		suipaihead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SuiPaiDetailActivity.this,HaoYouInfoActivity.class);
				try {
					// userjo is the userdata object from the detail response, and its userID is
					// passed on as a string.
					intent.putExtra("friendid", userjo.getString("userID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
		RequestParams params=new RequestParams();
		params.put("dynamic_id", dynamic_id+"");
		HttpUtil.get(suipaidetailURL, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// The loading image is hidden on any successful response, before parsing, so a
				// malformed body still removes it.
				loadimg.setVisibility(View.GONE);
				try {
					suipaijo=response.getJSONObject("info").getJSONObject("dynamic");
					suipaicommentja=response.getJSONObject("info").getJSONArray("dynamicComments");
					userjo=response.getJSONObject("info").getJSONObject("userdata");
					xihuannum.setText(suipaijo.getInt("praiseNum")+"");
					dianpingnum.setText(suipaijo.getInt("commentCount")+"");
					// The list adapter is attached only here because its getCount reads
					// suipaicommentja, which was set two lines above.
					suipaiListView.setAdapter(adapter);
					// This is a substring test on the serialized object, so it passes when
					// "content" appears anywhere in its text, not only as a key.
					if (suipaijo.toString().contains("content")) {
						suipaicontent.setText(suipaijo.getString("content"));
					}else {
						suipaicontent.setVisibility(View.GONE);
					}
					// Same label rules as the comment rows: under 60 seconds old, or in the future
					// with a negative difference, shows 刚刚; the same calendar day shows 今天 with
					// the hour and a zero-padded minute, such as 9:05; the previous day shows 昨天
					// the same way; anything older shows month and day, with getMonth()
					// zero-based, so index 2 and day 7 print 3月7日.
					SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date newstime=tempDate.parse(suipaijo.getString("createDate"));
						Date nowtime=new Date(System.currentTimeMillis());
						GregorianCalendar cal1 = new GregorianCalendar();   
						GregorianCalendar cal2 = new GregorianCalendar();   
						cal1.setTime(newstime);   
						cal2.setTime(nowtime);   
						// Elapsed whole seconds between creation and now; dividing the
						// milliseconds by 1000 drops the fraction.
						int timemiao=(int) ((cal2.getTimeInMillis() - cal1.getTimeInMillis())/1000);  
						if (timemiao<60) {
							suipaitime.setText("刚刚");
						}else {
							// Days are compared through the %tF form, yyyy-MM-dd, in the default
							// time zone.
							if (String.format("%tF", newstime).equals(String.format("%tF", nowtime))) {
								if (newstime.getMinutes()<10) {
									suipaitime.setText("今天 "+newstime.getHours()+":0"+newstime.getMinutes());
								}else {
									suipaitime.setText("今天 "+newstime.getHours()+":"+newstime.getMinutes());
								}
							}else if (String.format("%tF", newstime).equals(String.format("%tF", new Date(nowtime.getTime()-DateUtils.DAY_IN_MILLIS)))) {
								if (newstime.getMinutes()<10) {
									suipaitime.setText("昨天 "+newstime.getHours()+":0"+newstime.getMinutes());
								}else {
									suipaitime.setText("昨天 "+newstime.getHours()+":"+newstime.getMinutes());
								}
							}else {
								suipaitime.setText((newstime.getMonth()+1)+"月"+newstime.getDate()+"日");
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					suipainame.setText(response.getJSONObject("info").getJSONObject("userdata").getString("nick"));
					// Also a substring test on the serialized userdata; when it passes, the
					// relative head path is joined to the host before loading.
					if (response.getJSONObject("info").getJSONObject("userdata").toString().contains("defaulthead")) {
						imageLoader.displayImage("http://www.foodapp.example:81"+response.getJSONObject("info").getJSONObject("userdata").getString("defaulthead"), 
								suipaihead, options);
					}
					// Any vtype other than 1 shows the vimg badge.
					if (response.getJSONObject("info").getJSONObject("userdata").getInt("vtype")!=1) {
						vimg.setVisibility(View.VISIBLE);
					}else {
						vimg.setVisibility(View.GONE);
					}
					// Each URL joins the host, the dynamic's dynamic_img_path and the image name
					// with a slash; picurls must be filled before gridView gets imgAdapter, whose
					// getCount reads its length.
					JSONArray picjaArray=suipaijo.getJSONArray("imagelist");
					picurls=new String[picjaArray.length()];
					for (int i = 0; i < picjaArray.length(); i++) {
						picurls[i]="http://www.foodapp.example:81"+suipaijo.getString("dynamic_img_path")+"/"+picjaArray.getJSONObject(i).getString("imgname");
					}
					// A single picture gets one wide column; any other count, including zero, uses
					// three.
					if(picjaArray.length()==1){
						gridView.setNumColumns(1);
					}else{
						gridView.setNumColumns(3);
					}
					gridView.setAdapter(imgAdapter);
					// dizhill is made visible only for a non-empty address; otherwise it keeps its
					// visibility from the layout.
					if (!response.getJSONObject("info").getJSONObject("dynamic").getJSONObject("addr").getString("address").equals("")) {
						dizhill.setVisibility(View.VISIBLE);
					}
					suipaidizhi.setText(response.getJSONObject("info").getJSONObject("dynamic").getJSONObject("addr").getString("address"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Shared by the picture click handler and ImageAdapter; null until the detail response fills
	 * it.
	 */
	String[] picurls;
	/**
	 * Feeds gridView one ImageView per entry of picurls and reuses convertView; getItem returns
	 * null, so callers work from the position.
	 */
	public class ImageAdapter extends BaseAdapter{

		@Override
			public int getCount() {
				return picurls.length;
			}
	
			@Override
			public Object getItem(int position) {
				return null;
			}
	
			@Override
			public long getItemId(int position) {
				return position;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView;
				WindowManager windowManager = getWindowManager();
		        Display display = windowManager.getDefaultDisplay();
				// The cell heights below are derived from this width in pixels.
				int screenWidth = display.getWidth();
				if (convertView == null) {
					imageView = (ImageView) getLayoutInflater().inflate(
							R.layout.gridview_item, parent, false);
				} else {
					imageView = (ImageView) convertView;
				}
				imageLoader.displayImage(picurls[position], imageView, options);
				// A lone picture gets a taller cropped cell of half the screen width to match the
				// single column, and otherwise each cell is 0.3 of it, giving 540 or 324 pixels on
				// a 1080-pixel-wide screen; the height is set on every call because a recycled
				// view keeps its old params.
				if (picurls.length==1) {
					imageView.getLayoutParams().height=(int)(screenWidth*0.5);
					imageView.setScaleType(ScaleType.CENTER_CROP);
				}else{
					imageView.getLayoutParams().height=(int)(screenWidth*0.3);
				}
				return imageView;
			}
	
	}
	/**
	 * Renders one row per entry of suipaicommentja together with its nested replies.
	 */
	private class MySuipaiAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// An empty array still reports one row, so the no-comment placeholder has a row to
			// appear in.
			return suipaicommentja.length()==0 ?1:suipaicommentja.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final LayoutInflater inflater=getLayoutInflater();
			// A new row is inflated on every call and convertView is ignored, so reply views
			// appended to erjill never carry over from another row.
			final View view =inflater.inflate(R.layout.suipailistitem, null);
			ImageView line2= (ImageView)view.findViewById(R.id.dibuxian);
			RoundImageView headview=(RoundImageView)view.findViewById(R.id.pinglunhead);
			// The position is stored on the head view so its click handler can find the matching
			// comment.
			headview.setTag(position);
			LinearLayout erjill=(LinearLayout)view.findViewById(R.id.erjill);
			LinearLayout wupinglunLayout=(LinearLayout)view.findViewById(R.id.wupinglunll);
			ImageView line=(ImageView)view.findViewById(R.id.line);
			ImageView vimg=(ImageView)view.findViewById(R.id.vimg);
			TextView name=(TextView)view.findViewById(R.id.name);
			TextView time=(TextView)view.findViewById(R.id.time);
			TextView content=(TextView)view.findViewById(R.id.content);
			// When the array is empty, getJSONObject(position) below throws, the catch skips the
			// filling, and the row shows only the placeholder.
			if (suipaicommentja.length()!=0) {
				wupinglunLayout.setVisibility(View.GONE);
			}else {
				wupinglunLayout.setVisibility(View.VISIBLE);
			}
			try {
				name.setText(suipaicommentja.getJSONObject(position).getString("f_nick"));
				SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        try {
					Date newstime=tempDate.parse(suipaicommentja.getJSONObject(position).getString("createDate"));
					Date nowtime=new Date(System.currentTimeMillis());
					GregorianCalendar cal1 = new GregorianCalendar();   
					GregorianCalendar cal2 = new GregorianCalendar();   
					cal1.setTime(newstime);   
					cal2.setTime(nowtime);   
					int timemiao=(int) ((cal2.getTimeInMillis() - cal1.getTimeInMillis())/1000);
					if (timemiao<60) {
						time.setText("刚刚");
					}else {
						if (String.format("%tF", newstime).equals(String.format("%tF", nowtime))) {
							if (newstime.getMinutes()<10) {
								time.setText("今天 "+newstime.getHours()+":0"+newstime.getMinutes());
							}else {
								time.setText("今天 "+newstime.getHours()+":"+newstime.getMinutes());
							}
						}else if (String.format("%tF", newstime).equals(String.format("%tF", new Date(nowtime.getTime()-DateUtils.DAY_IN_MILLIS)))) {
							if (newstime.getMinutes()<10) {
								time.setText("昨天 "+newstime.getHours()+":0"+newstime.getMinutes());
							}else {
								time.setText("昨天 "+newstime.getHours()+":"+newstime.getMinutes());
							}
						}else {
							time.setText((newstime.getMonth()+1)+"月"+newstime.getDate()+"日");
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				content.setText(suipaicommentja.getJSONObject(position).getString("content"));
				imageLoader.displayImage("http://www.foodapp.example:81"+suipaicommentja.getJSONObject(position).getString("defaulthead"), headview, options);
				if (suipaicommentja.getJSONObject(position).getInt("vtype")!=1) {
					vimg.setVisibility(View.VISIBLE);
				}else {
					vimg.setVisibility(View.GONE);
				}
				if (suipaicommentja.length()!=0) {
						if (suipaicommentja.getJSONObject(position).getJSONArray("replychildren").length()==0) {
							line.setVisibility(View.GONE);
						}else {
							// Each reply becomes a horizontal row of the replier's nick plus a
							// colon and the reply text plus 。, added under the comment in array
							// order.
							for (int i = 0; i < suipaicommentja.getJSONObject(position).getJSONArray("replychildren").length(); i++) {
								LinearLayout layout=new LinearLayout(SuiPaiDetailActivity.this);
								TextView tv1=new TextView(SuiPaiDetailActivity.this);
								tv1.setText(suipaicommentja.getJSONObject(position).getJSONArray("replychildren").getJSONObject(i).getString("nick")+":");
								tv1.setTextColor(getResources().getColor(R.color.lanse));
								TextView tv2=new TextView(SuiPaiDetailActivity.this);
								tv2.setText(suipaicommentja.getJSONObject(position).getJSONArray("replychildren").getJSONObject(i).getString("reply")+"。");
								tv2.setTextColor(getResources().getColor(R.color.heise));
								layout.addView(tv1);
								layout.addView(tv2);
								erjill.addView(layout);
							}
						}
				}
				headview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tag set earlier gives the row index, which looks up f_userID in the
						// current comment array.
						int index=(Integer)v.getTag();
						Intent intent=new Intent(SuiPaiDetailActivity.this,HaoYouInfoActivity.class);
						try {
							intent.putExtra("friendid", suipaicommentja.getJSONObject(index).getString("f_userID"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The bottom divider is hidden only on the last comment row.
			if (position==suipaicommentja.length()-1) {
				line2.setVisibility(View.GONE);
			}else {
				line2.setVisibility(View.VISIBLE);
			}
			return view;
		}
		
	}
	// Returns the last known login state; the request only updates it asynchronously.
	private boolean islogin(){
		// Only a successful response changes the flag; the handler has no failure override, so on
		// an error the flag keeps its previous value.
		HttpUtil.get("http://www.foodapp.example:81/index.do?method=LB.User.ifLogin",new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				try {
					islogin=jsonObject.getJSONObject("info").getBoolean("status");
				} catch (JSONException e) {
				e.printStackTrace();
				}
			}
		});
		return islogin;
	}
}
