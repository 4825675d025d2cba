/*
 * Fetches the first page of up to 50 fans for the user whose id arrives as the "userid" extra,
 * sorts their nicknames with PinyinComparator and shows them in a ListView with a SideBar letter
 * index and a floating letter overlay. Three shared arrays tie the parts together: nicks holds the
 * full sorted nicknames, fansja1 the fan objects in server order, and fansja the objects in the
 * order rows are shown, so row i reads fansja[i]. findView must run only after the response fills
 * these. The search box rebuilds fansja through ContactAdapter.setmNicks whenever it changes the
 * shown nicknames.
 */
package com.norronex.View;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.ClearEditText;
import com.norronex.tools.PinyinComparator;
import com.norronex.tools.RoundImageView;
import com.norronex.tools.SideBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisFans extends SwipeBackActivity {
	private WindowManager mWindowManager;
	private ListView lvContact;
	private ClearEditText mClearEditText;
	private TextView mDialogText;
	private SideBar indexBar;
	ContactAdapter adapter;
	String userid;
	RequestParams params;
	String jsonarrayString;
	/**
	 * Fan objects in display order; setmNicks replaces it, so click handlers look the object up at
	 * click time instead of holding one.
	 */
	JSONArray fansja;
	/**
	 * Server-order copy that is never reordered; it is the source each time fansja is rebuilt.
	 */
	JSONArray fansja1;
	private LinearLayout backll;
	/**
	 * Id stored under "myid" in the "userid" preferences; the row whose friendID equals it gets no
	 * icon.
	 */
	private String myuserid;
	SharedPreferences sp=null;
	
	private int screenWidth;
	private int screenHeight;
	
	String guanzhuurl = "http://api.food-app.example:81/index.do?method=LB.MemberCenter.MemberFriend.GetFriendFansList";
	String jiahaoyouurl = "http://api.food-app.example:81/index.do?method=LB.MemberCenter.MemberFriend.addAttens";
	String juejiaourl = "http://api.food-app.example:81/index.do?method=LB.MemberCenter.MemberFriend.cancelAttens";
	private String panduanguanxiURL = "http://api.food-app.example:81/index.do?method=LB.MemberCenter.MemberFriend.GetOtherAndMemRelate";
	int page=1;
	/**
	 * Full sorted nickname list; null until the first response, which is why the search listener
	 * waits for adapter.
	 */
	String[] nicks=null;
	private ArrayList<String> filterlist=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hisfans);
		WindowManager wm = getWindowManager();
    	Display display = wm.getDefaultDisplay();
    	screenWidth = display.getWidth();
    	screenHeight = display.getHeight();
    	sp=getSharedPreferences("userid", MODE_PRIVATE);
		myuserid=sp.getString("myid", "");
		userid=getIntent().getStringExtra("userid");
		params =new RequestParams();
		// page stays 1, so only the first 50 fans are ever requested.
		params.put("page_no", page + "");
		params.put("page_size", "50");
		params.put("friend_userID",userid );
		HttpUtil.get(guanzhuurl, params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.i("guanzhu", response.toString());
				try {
					jsonarrayString=response.getJSONObject("info").getJSONArray("fans").toString();
					Log.i("json", response.toString());
					// Two separate parses of the same text: fansja is overwritten in place below
					// while fansja1 keeps server order for the lookups.
					fansja=new JSONArray(jsonarrayString);
					fansja1=new JSONArray(jsonarrayString);
				    nicks=new String[fansja1.length()];
				    for (int i = 0; i < fansja1.length(); i++) {
				    	nicks[i]=fansja1.getJSONObject(i).getString("f_nick");
					}
				    Arrays.sort(nicks, new PinyinComparator());
					// reorder the fans so they follow the sorted nicknames
					boolean[] used = new boolean[fansja1.length()];
					// used marks objects already placed so duplicate nicknames each get a distinct
					// fan: server order Li, An(a), An(b) sorts to An, An, Li; the first An takes
					// object 1, the second skips it and takes object 2, and Li takes object 0.
					for (int i = 0; i < fansja1.length(); i++) {
						for (int j = 0; j < nicks.length; j++) {
							if (!used[j] && nicks[i].equals(fansja1.getJSONObject(j).getString("f_nick"))) {
								used[j] = true;
								fansja.put(i, fansja1.getJSONObject(j));
								break;
							}
						}
					}
				    // Built only now, because ContactAdapter copies nicks in its constructor and
				    // getView reads fansja.
				    findView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				// On failure nothing is built, so the list stays empty and the search box does
				// nothing.
				Toast.makeText(getApplication(), "请求失败", 1000).show();
			}
		});
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		backll = (LinearLayout) findViewById(R.id.backll);
		backll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
				if (adapter == null) {
					return; // 列表还没加载
				}
				filterlist.clear();
				String[] shownNicks ;
				
				if (s!=null && s.length()!=0)
				{
					// Case-sensitive substring match on the raw nickname, not on its pinyin:
					// typing "a" over An, Bob, Dan keeps only Dan.
					for (int i = 0; i < nicks.length; i++) {
						if (nicks[i].contains(s.toString())) {
							filterlist.add(nicks[i]);
						}
					}
					int size = filterlist.size();
					shownNicks = filterlist.toArray(new String[size]);
				}
				else
				{
					// Empty text restores the full sorted list.
					shownNicks = nicks;
				}
				// setmNicks also rebuilds fansja to match, so it has to run before the refresh.
				adapter.setmNicks(shownNicks);
				adapter.notifyDataSetChanged();
			}
			
			
			public void afterTextChanged(Editable s) {
				
				
			}
		});

	}
	
	private static String[] insert(String[] arr, String str) {
		int size = arr.length;

		String[] tmp = new String[size + 1];
		tmp[size] = str;

		return tmp;
	}

	

	private void findView() {
		lvContact = (ListView) findViewById(R.id.lvContact);
		adapter = new ContactAdapter(this);
		lvContact.setAdapter(adapter);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lvContact);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The overlay goes straight into the window rather than the layout; NOT_FOCUSABLE and
		// NOT_TOUCHABLE let touches pass through to the list beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mDialogText is set only in findView, so if the fans request never succeeded there is no
		// overlay to remove.
		if (mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
	}

	/** 
	     * 将字符串转为拼音第一个字符 
	     * @param chines   汉字 
	     * @return 拼音首字母 
	     */ 
	public static String converterToFirstSpell(String chines) { 
		    String pinyinName = ""; 
		    char[] nameChar = chines.toCharArray(); 
		    HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat(); 
		    defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE); 
		    defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE); 
		    // Characters above 128 are looked up as Hanzi and replaced by the first letter of
		    // their first uppercase, toneless reading; others are kept, so 张3a becomes Z3a.
		    for (int i = 0; i < nameChar.length; i++) { 
			    if (nameChar[i] > 128) { 
				    try { 
					    String[] readings = PinyinHelper.toHanyuPinyinStringArray( 
							    nameChar[i], defaultFormat); 
					    // A character with no reading is kept unchanged; if the format is rejected
					    // the character is left out.
					    pinyinName += readings != null && readings.length > 0 ? readings[0].charAt(0) : nameChar[i]; 
				    } catch (BadHanyuPinyinOutputFormatCombination e) { 
					    e.printStackTrace(); 
				    } 
			    } else { 
				    pinyinName += nameChar[i]; 
			    } 
		    } 
		    return pinyinName; 
		    } 


	/**
	 * Position i pairs mNicks[i] with fansja[i], and setmNicks keeps the two in step.
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer {

		private String[] mNicks;
		private Context mContext;


		public ContactAdapter(Context context) {
			mContext = context;
			// Takes nicks as it is at construction; later filtering swaps the reference through
			// setmNicks.
			mNicks = nicks;
		}

		public void setmNicks(String[] mNicks) {
			this.mNicks = mNicks;
			// 按显示的昵称从fansja1重新排列fansja，使每行的资料与昵称对应
			fansja = new JSONArray();
			boolean[] used = new boolean[fansja1.length()];
			try {
				// Every entry of mNicks comes from nicks, which was read from fansja1, and
				// duplicates are matched through used, so each i finds an object and fansja ends
				// with exactly mNicks.length entries in shown order.
				for (int i = 0; i < mNicks.length; i++) {
					for (int j = 0; j < fansja1.length(); j++) {
						if (!used[j] && mNicks[i].equals(fansja1.getJSONObject(j).getString("f_nick"))) {
							used[j] = true;
							fansja.put(i, fansja1.getJSONObject(j));
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return mNicks.length;
		}

		@Override
		public Object getItem(int position) {
			return mNicks[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final String nickName = mNicks[position];

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				holder = new ViewHolder();
				holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				holder.ivAvatar = (RoundImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
				holder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				holder.guanzhuImageView=(ImageView) convertView.findViewById(R.id.yiguanzhu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every bind asks the server for the relation to this fan and sets the icon when the
			// answer comes back.
			RequestParams params = new RequestParams();
			try {
				params.put("friend_userID",fansja.getJSONObject(position).getString("friendID"));
				final ViewHolder newHolder = holder;
				HttpUtil.get(panduanguanxiURL,params ,new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// 行已被复用给别人时，这个回复不再属于它
						if (!nickName.equals(newHolder.tvNick.getText().toString())) {
							return;
						}
						try {
							if (response.getJSONObject("info").getBoolean(
									"ifattens")) {
								newHolder.guanzhuImageView.setImageResource(R.drawable.yiguanzhu_haoyou_bt);
							} else if (!response.getJSONObject("info")
									.getBoolean("ifattens")) {
								newHolder.guanzhuImageView.setImageResource(R.drawable.jiaguanzhu_haoyou_bt);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The signed-in user's own row hides the icon; VISIBLE has to be set back
				// explicitly because rows are reused.
				if (fansja.getJSONObject(position).getString("friendID").equals(myuserid)) {
					holder.guanzhuImageView.setVisibility(View.GONE);
				} else {
					holder.guanzhuImageView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The section letter is the first character of the pinyin-initial string; a header
			// shows on row 0 or when it differs from the row above, so An, Ai, Bo show A, nothing,
			// B.
			String catalog =converterToFirstSpell(nickName).substring(0, 1);
			if (position == 0) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog);
			} else {
				String lastCatalog =converterToFirstSpell(mNicks[position - 1]).substring(0, 1);
				if (catalog.equals(lastCatalog)) {
					holder.tvCatalog.setVisibility(View.GONE);
				} else {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(catalog);
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(HisFans.this,HaoYouInfoActivity.class);
					try {
						// Read from fansja when clicked, so the intent carries the object now at
						// this position even after filtering.
						intent.putExtra("friendid",fansja.getJSONObject(position).getString("friendID"));
						intent.putExtra("ifcare", fansja.getJSONObject(position).getBoolean("ifattention"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			});
			try {
				// Tests the serialized object text for the key name; when it is absent the
				// built-in yangmi drawable is shown.
				if (fansja.getJSONObject(position).toString().contains("f_defaulthead")) {
					imageLoader.displayImage("http://api.food-app.example:81"+fansja.getJSONObject(position).getString("f_defaulthead"), holder.ivAvatar, options);
				} else {
					holder.ivAvatar.setImageResource(R.drawable.yangmi);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Set before getView returns, and responses are handled only after that, so the
			// nickname check in the relation callback compares against the row's latest binding.
			holder.tvNick.setText(nickName);
			final ViewHolder holder2=holder;
			holder.guanzhuImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click asks for the relation again instead of trusting the icon: if
					// info.ifattens is true it sends info.mf_id as mem_friend to juejiaourl and
					// then shows jiaguanzhu_haoyou_bt, otherwise it sends friend_userID to
					// jiahaoyouurl and shows yiguanzhu_haoyou_bt. The icon changes only when that
					// second request succeeds.
					RequestParams params = new RequestParams();
					try {
						params.put("friend_userID",fansja.getJSONObject(position).getString("friendID"));
						HttpUtil.get(panduanguanxiURL,params ,new JsonHttpResponseHandler(){
							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								try {
									if (response.getJSONObject("info").getBoolean(
											"ifattens")) {
										RequestParams params = new RequestParams();
										params.put("mem_friend", response.getJSONObject("info").getInt(
												"mf_id") + "");
										HttpUtil.get(juejiaourl,params ,new JsonHttpResponseHandler(){
											@Override
											public void onSuccess(JSONObject response) {
												holder2.guanzhuImageView.setImageResource(R.drawable.jiaguanzhu_haoyou_bt);
												Toast.makeText(getApplication(), "取消关注成功", 1000).show();
											}
										});
									} else if (!response.getJSONObject("info")
											.getBoolean("ifattens")) {
										RequestParams params = new RequestParams();
										params.put("friend_userID", fansja.getJSONObject(position).getString("friendID"));
										HttpUtil.get(jiahaoyouurl,params,new JsonHttpResponseHandler(){
											@Override
											public void onSuccess(JSONObject response) {
												Toast.makeText(getApplication(), "关注成功", 1000).show();
												holder2.guanzhuImageView.setImageResource(R.drawable.yiguanzhu_haoyou_bt);
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose uppercase pinyin initial has the char code
			// section: section 'B' (66) over An, Bo returns 1; no match returns -1.
			for (int i = 0; i < mNicks.length; i++) {
				String l = converterToFirstSpell(mNicks[i]).substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		class ViewHolder {
			TextView tvCatalog;
			RoundImageView ivAvatar;
			TextView tvNick;
			ImageView guanzhuImageView;
		}
	}
	
	
}
