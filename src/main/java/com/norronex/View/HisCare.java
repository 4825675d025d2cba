/*
 * Shows the accounts that one user follows, fetched once from the server, sorted by pinyin and
 * grouped under initial-letter headers, with a side letter index, a search box and a follow toggle
 * on each row. onCreate requests the list, fills and sorts nicks, reorders fansja to match, then
 * findView builds the adapter. Typing in the search box narrows the nicks through setmNicks, which
 * realigns fansja. The activity and its inner adapter share nicks, fansja and fansja1, and row i
 * must always read its profile from fansja[i]. The adapter exists only after the first successful
 * response, and the floating letter view is added in findView and removed in onDestroy.
 */
package com.norronex.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale") public class HisCare extends SwipeBackActivity {

	private LinearLayout backll;

	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private ClearEditText mClearEditText;
	private int screenHeight;
	private int screenWidth;

	private ListView lvContact;
	ContactAdapter adapter;
	/**
	 * Lists the accounts followed by friend_userID, returning info.attentions.
	 */
	private String guanzhuurl="http://www.food-app.example:81/index.do?method=LB.MemberCenter.MemberFriend.GetFriendAttensList";
	/**
	 * Adds a follow for friend_userID.
	 */
	private String jiahaoyouurl="http://www.food-app.example:81/index.do?method=LB.MemberCenter.MemberFriend.addAttens";
	/**
	 * Cancels a follow identified by the mem_friend relation id.
	 */
	private String juejiaourl="http://www.food-app.example:81/index.do?method=LB.MemberCenter.MemberFriend.cancelAttens";
	/**
	 * Reports whether the current user follows friend_userID through info.ifattens, and gives the
	 * relation id as info.mf_id.
	 */
	private String panduanguanxiURL="http://www.food-app.example:81/index.do?method=LB.MemberCenter.MemberFriend.GetOtherAndMemRelate";
	int page = 1;
	List<String> list = new ArrayList<String>();
	String[] nicks = null;
	boolean flag = true;
	String jsonarrayString;
	/**
	 * Profiles in display order, so fansja[i] belongs to the nick shown at row i; rebuilt whenever
	 * the shown nicks change.
	 */
	JSONArray fansja;
	/**
	 * Keeps the server order untouched and is the source that fansja is rebuilt from.
	 */
	JSONArray fansja1;
	RequestParams params;
	SharedPreferences sp = null;
	private String myuserid;
	String userid;
	String[] str;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hiscare);
		
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		sp = getSharedPreferences("userid", MODE_PRIVATE);
		// The signed-in user's id, empty if absent; used only to hide the follow button on the
		// user's own row.
		myuserid = sp.getString("myid", "");

		// Id of the account whose followed list is shown; it is sent as friend_userID.
		userid = this.getIntent().getStringExtra("userid");
		
		params = new RequestParams();
		// Only page 1 with up to 50 entries is requested, and page is not changed here, so longer
		// lists are cut at 50.
		params.put("page_no", page + "");
		params.put("page_size", "50");
		params.put("friend_userID", userid);
		HttpUtil.get(guanzhuurl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							jsonarrayString = response.getJSONObject(
									"info").getJSONArray("attentions")
									.toString();
							// Two separate parses, so that fansja can be overwritten while fansja1
							// keeps the original order for lookups.
							fansja = new JSONArray(jsonarrayString);
							fansja1 = new JSONArray(jsonarrayString);
							nicks = new String[fansja.length()];
							for (int i = 0; i < fansja1.length(); i++) {
								nicks[i] = fansja1.getJSONObject(i)
										.getString("f_nick");
							}
							Arrays.sort(nicks, new PinyinComparator());
							// used[] lets duplicate nicks map to distinct objects: server nicks
							// [b, a, b] sorted to [a, b, b] give fansja = [obj1, obj0, obj2].
							boolean[] used = new boolean[fansja1.length()];
							for (int i = 0; i < fansja1.length(); i++) {
								for (int j = 0; j < nicks.length; j++) {
									if (!used[j] && nicks[i].equals(fansja1
											.getJSONObject(j)
											.getString("f_nick"))) {
										used[j] = true;
										fansja.put(i,
												fansja1.getJSONObject(j));
										break;
									}

								}
							}
							// Runs only on a successful parse, so after a failure or a JSON error
							// the list stays empty and adapter stays null.
							findView();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error, JSONObject errorResponse) {
						super.onFailure(error, errorResponse);
						Toast.makeText(getApplication(), "请求失败", 1000).show();
					}
				});
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		backll=(LinearLayout) findViewById(R.id.backll);
		backll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Text typed before the first response is ignored, because nicks and fansja1 are
				// still unset.
				if (adapter == null) {
					return; // 列表还没加载
				}
				String[] shownNicks;
				// 清空过滤后结果
				filterlist.clear();
				if (s != null && s.length() != 0) {
					// 过滤之
					for (int i = 0; i < nicks.length; i++) {
						// A case-sensitive substring match on the raw nick, not its pinyin. With
						// nicks [张三, 李四, 张伟], typing 张 keeps [张三, 张伟].
						if (nicks[i].contains(s.toString())) {
							filterlist.add(nicks[i]);
						}
					}

					int size = filterlist.size();
					shownNicks = filterlist.toArray(new String[size]);

				} else {
					// 无需过滤，原样返回
					shownNicks = nicks;
				}
				// 改变适配器绑定的数组
				adapter.setmNicks(shownNicks);
				// Redraw only after setmNicks has realigned fansja, or rows would pair new nicks
				// with profiles in the old order.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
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

	/**
	 * Builds the adapter from the sorted nicks and connects the side index bar to the list and to
	 * a floating letter view.
	 */
	private void findView() {
		lvContact = (ListView) findViewById(R.id.lvContact);
		// 设置adapter
		adapter = new ContactAdapter(this);
		lvContact.setAdapter(adapter);
		
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lvContact);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The overlay is neither focusable nor touchable, so it never takes input from the list;
		// it starts invisible and the side bar shows it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// A view added straight to the window manager stays there until onDestroy removes it.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mDialogText is set only by findView, so removal is skipped when the list never loaded.
		if (mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
	}

	// 显示的时候不是所有的，所以要有两个所有NICK的集合，开始用来判断，过滤用来显示
	private ArrayList<String> filterlist = new ArrayList<String>();

	/**
	 * Binds each nick in mNicks to a row with an optional letter header, avatar, nick and follow
	 * button, reading that row's profile from fansja at the same index.
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private String[] mNicks;
		
		private Context mContext;

		public ContactAdapter(Context mContext) {
			this.mContext = mContext;
			// Starts with the full sorted list; built in findView after nicks has been filled.
			this.mNicks = nicks;
		}
		

		/**
		 * Sets the shown nicks and rebuilds fansja from fansja1 in the same order, using used[] so
		 * that duplicate nicks take distinct profiles.
		 */
		public void setmNicks(String[] mNicks) {
			this.mNicks = mNicks;
			// 按显示的昵称从fansja1重新排列fansja，使每行的资料与昵称对应
			fansja = new JSONArray();
			boolean[] used = new boolean[fansja1.length()];
			try {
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

		public int getCount() {
			return mNicks.length;
		}

		public Object getItem(int position) {
			return mNicks[position];
		}

		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			TextView tvCatalog;// 首字母
			RoundImageView ivAvatar;// 头像
			ImageView guanzhuImageView;//加号
			TextView tvNick;// 昵称
		}

		/**
		 * Every bind, including rebinds of recycled rows while scrolling, sends one relation
		 * request to set the follow icon.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String nickName = mNicks[position];
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_item_guanzhu, null);
				holder = new ViewHolder();
				holder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				holder.ivAvatar = (RoundImageView) convertView
						.findViewById(R.id.contactitem_avatar_iv);
				holder.tvNick = (TextView) convertView
						.findViewById(R.id.contactitem_nick);
				holder.guanzhuImageView=(ImageView) convertView.findViewById(R.id.yiguanzhu);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RequestParams params=new RequestParams();
			try {
				params.put("friend_userID", fansja.getJSONObject(position).getString("friendID"));
				final ViewHolder currentHolder = holder;
				HttpUtil.get(panduanguanxiURL, params, new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// 行已被复用给别人时，这个回复不再属于它
						if (!nickName.equals(currentHolder.tvNick.getText().toString())) {
							return;
						}
						try {
							if(response.getJSONObject("info").getBoolean("ifattens")){
								currentHolder.guanzhuImageView.setImageResource(R.drawable.yiguanzhu_haoyou_bt);
							}else if(!response.getJSONObject("info").getBoolean("ifattens")){
								currentHolder.guanzhuImageView.setImageResource(R.drawable.jiaguanzhu_haoyou_bt);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				// Hides the follow button on the signed-in user's own row.
				if (fansja.getJSONObject(position).getString(
						"friendID").equals(myuserid)) {
					holder.guanzhuImageView.setVisibility(View.GONE);
				} else {
					holder.guanzhuImageView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 根据昵称获取分类的首字母
			String catalog = converterToFirstSpell(nickName).substring(0, 1);
			// 与上一项的首字母不同，则认为是该分类第一次出现
			if (position == 0) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog);
			} else {
				// For example 张三 followed by 赵六 both give Z, so the second row hides its header.
				String lastCatalog = converterToFirstSpell(mNicks[position - 1])
						.substring(0, 1);
				if (catalog.equals(lastCatalog)) {
					holder.tvCatalog.setVisibility(View.GONE);
				} else {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(catalog);
				}
			}
			try {
				// Checks the serialized object text, so the match holds if the key or any value
				// contains that word.
				if(fansja.getJSONObject(position).toString().contains("f_defaulthead")){
					// The stored head path is appended to the server host.
					imageLoader.displayImage("http://www.food-app.example:81"+fansja.getJSONObject(position).getString("f_defaulthead"), holder.ivAvatar, options);
				}else{
					holder.ivAvatar.setImageResource(R.drawable.yangmi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reads fansja at click time, so after filtering it uses the realigned profile for
			// this position.
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent in=new Intent(HisCare.this,HaoYouInfoActivity.class);
					try {
						in.putExtra("friendid", fansja.getJSONObject(position).getString("friendID"));
						in.putExtra("ifcare", fansja.getJSONObject(position).getBoolean("ifattention"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(in);
				}
			});

			holder.tvNick.setText(nickName);
			final ViewHolder currentHolder = holder;
			// Queries the relation again instead of trusting the icon, then cancels or adds the
			// follow to match the server state.
			holder.guanzhuImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RequestParams param = new RequestParams();
					try {
						param.put("friend_userID", fansja.getJSONObject(position).getString("friendID"));
						HttpUtil.get(panduanguanxiURL, param, new JsonHttpResponseHandler(){
							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								try {
									if(response.getJSONObject("info").getBoolean("ifattens")){
										RequestParams params=new RequestParams();
										// The relation id from the reply identifies which follow
										// to cancel.
										params.put("mem_friend", response.getJSONObject("info").getInt("mf_id")+"");
										HttpUtil.get(juejiaourl, params, new JsonHttpResponseHandler(){
											@Override
											public void onSuccess(JSONObject response) {
												currentHolder.guanzhuImageView.setImageResource(R.drawable.jiaguanzhu_haoyou_bt);
												Toast.makeText(getApplication(), "取消关注成功", 1000).show();
											}
										});
									}else if(!response.getJSONObject("info").getBoolean("ifattens")){
										RequestParams params=new RequestParams();
										params.put("friend_userID", fansja.getJSONObject(position).getString("friendID"));
										HttpUtil.get(jiahaoyouurl, params, new JsonHttpResponseHandler(){
											@Override
											public void onSuccess(JSONObject response) {
												Toast.makeText(getApplication(), "关注成功", 1000).show();
												currentHolder.guanzhuImageView.setImageResource(R.drawable.yiguanzhu_haoyou_bt);
											}
										});
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
			return convertView;
		}

		public int getSectionForPosition(int section) {
			return 0;
		}

		/**
		 * Compares section as a character code with the uppercased initial. Section 90 (Z) returns
		 * the first Z row, and lowercase ASCII nicks match through toUpperCase. Returns -1 when no
		 * row matches.
		 */
		public int getPositionForSection(int section) {
			for (int i = 0; i < mNicks.length; i++) {
				String l = converterToFirstSpell(mNicks[i]).substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;

		}

		public Object[] getSections() {
			return null;
		}
	}

	// 汉字转换成拼音首字母
	public static String converterToFirstSpell(String chines) {
		// Maps each character above code 128 to the first letter of its first toneless uppercase
		// pinyin reading and keeps other characters as they are, so 张三a becomes ZSa.
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					String[] readings = PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat);
					// Characters with several readings take the first one; characters with no
					// reading are kept unchanged.
					pinyinName += readings != null && readings.length > 0 ? readings[0].charAt(0) : nameChar[i];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// On a format error the character is dropped, so the result can be shorter
					// than the input.
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName;
	}
}
