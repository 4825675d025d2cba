/*
 * Shows the member's fans as a nickname list sorted with PinyinComparator, with a search box that
 * filters by nickname, a side index bar, and a follow toggle on each row. onCreate asks the server
 * for one page of up to 50 fans. On success, the fans array is parsed twice: fansja1 keeps the
 * server order, and fansja is rearranged to match the sorted nicks. findView then builds the
 * adapter and the floating letter hint. Every row reads its fan data from fansja by position, so
 * fansja must stay index-aligned with the adapter's nicks; setmNicks restores that after each
 * filter by rebuilding fansja from fansja1.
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
import android.widget.RelativeLayout;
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

public class MyFans extends SwipeBackActivity {
	private WindowManager mWindowManager;
	/** 右侧的侧边导航栏 **/
	private SideBar indexBar;
	/** 弹出的首字母提示 **/
	private TextView mDialogText;
	/** 装有联系人的ListView **/
	private ListView lvContact;
	/** 搜索框 **/
	private ClearEditText mClearEditText;
	/** 联系人适配器 **/
	ContactAdapter adapter;
	private LinearLayout backll;
	/**
	 * The fans array is serialized once so that two separate JSONArray copies can be parsed from
	 * it.
	 */
	String jsonarrayString;
	/**
	 * fansja is the display-order array that rows read from; fansja1 keeps the server order and is
	 * the lookup source whenever fansja is rebuilt.
	 */
	JSONArray fansja, fansja1;
	String userid;
	String guanzhuurl = "http://www.meal-service.example:81/index.do?method="
			+ "LB.MemberCenter.MemberFriend.GetFansList";
	String jiahaoyouurl = "http://www.meal-service.example:81/index.do?method="
			+ "LB.MemberCenter.MemberFriend.addAttens";
	String juejiaourl = "http://www.meal-service.example:81/index.do?method="
			+ "LB.MemberCenter.MemberFriend.cancelAttens";
	private String panduanguanxiURL = "http://www.meal-service.example:81/index.do?method="
			+ "LB.MemberCenter.MemberFriend.GetOtherAndMemRelate";
	RequestParams params;
	/**
	 * Sent as page_no; it stays 1 here, so only the first page of 50 fans is loaded.
	 */
	int page = 1;
	/**
	 * Sorted nicknames, null until the fan list arrives; the adapter constructor and the search
	 * filter both read it.
	 */
	String[] nicks = null;
	SharedPreferences sp = null;
	private RelativeLayout wuneirongLayout;
	// 手机屏幕宽高
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfans);
		// 获取界面宽高
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		wuneirongLayout = (RelativeLayout) findViewById(R.id.wuneirongrl);
		backll = (LinearLayout) findViewById(R.id.backll);
		sp = getSharedPreferences("userid", MODE_PRIVATE);
		userid = getIntent().getStringExtra("userid");
		params = new RequestParams();
		params.put("page_no", page+"");
		params.put("page_size", "50");
		HttpUtil.get(guanzhuurl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.i("guanzhu", response.toString());
				try {
					jsonarrayString = response.getJSONObject("info")
							.getJSONArray("fans").toString();
					Log.i("json", response.toString());
					// Two parses so fansja can be overwritten in sorted order while fansja1 keeps
					// the original order to look fans up in.
					fansja = new JSONArray(jsonarrayString);
					fansja1 = new JSONArray(jsonarrayString);
					// The empty-content layout is hidden only when at least one fan came back.
					if (fansja.length() != 0) {
						wuneirongLayout.setVisibility(View.GONE);
					}
					nicks = new String[fansja.length()];
					for (int i = 0; i < fansja1.length(); i++) {
						nicks[i] = fansja1.getJSONObject(i).getString(
								"f_nick");
					}
					// Sorts with PinyinComparator so Chinese nicknames fall into pinyin-letter
					// order, matching the catalog headers and index bar.
					Arrays.sort(nicks, new PinyinComparator());
					// 按排序后的昵称重新排列粉丝数据
					// Each fan is taken once, so fans with the same nick each keep their own row.
					boolean[] used = new boolean[fansja1.length()];
					// For each sorted slot i, the first unused server-order fan with that nick
					// goes to fansja[i]; e.g. server order [Li, An] sorted to [An, Li] puts An's
					// object at 0 and Li's at 1.
					for (int i = 0; i < fansja1.length(); i++) {
						for (int j = 0; j < nicks.length; j++) {
							if (!used[j] && nicks[i].equals(fansja1.getJSONObject(j)
									.getString("f_nick"))) {
								used[j] = true;
								fansja.put(i, fansja1.getJSONObject(j));
								break;
							}
						}
					}
					// Runs only after nicks is filled, because the adapter constructor takes the
					// nicks reference as it is at that moment.
					findView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				Toast.makeText(MyFans.this.getApplication(), "请求失败",
						1000).show();
			}
		});

		// Kept in a field because findView adds the letter hint to this window manager and
		// onDestroy removes it.
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		backll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 搜索框的文本变化实时监听
		 */
		mClearEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String[] shownNicks;
				// Cleared first so matches from the previous search text do not pile up.
				filterlist.clear();
				// Until the fan list has loaded, nicks and adapter are still null and there is
				// nothing to filter.
				if (adapter == null) {
					return;
				}
				// Empty text shows the full sorted list again.
				if (s == null || s.length() == 0) {
					shownNicks = nicks;
				} else {
					// Case-sensitive substring match; nicks is scanned in sorted order, so the
					// matches stay sorted. For example, "an" matches "Dan" but not "An".
					for (int i = 0; i < nicks.length; i++) {
						if (nicks[i].contains(s.toString())) {
							filterlist.add(nicks[i]);
						}
					}
					int len = filterlist.size();
					shownNicks = filterlist.toArray(new String[len]);
				}

				// 根据输入框输入值的改变来过滤搜索
				adapter.setmNicks(shownNicks);
				// Called after setmNicks has already rebuilt fansja for the new nick list.
				adapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The letter hint was added to the window manager once the fans loaded.
		if (mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
	}

	/**
	 * Matching nicknames for the current search text, rebuilt on every text change.
	 */
	private ArrayList<String> filterlist = new ArrayList<String>();

	private static String[] insert(String[] arr, String str) {
		int size = arr.length;
		String[] tmp = new String[size + 1];
		tmp[size] = str;
		return tmp;
	}

	/**
	 * 初始化联系人列表
	 */
	private void findView() {
		lvContact = (ListView) findViewById(R.id.lvContact);
		// Built here, after the fans have loaded, so getCount has a non-null nick array.
		adapter = new ContactAdapter(this);
		lvContact.setAdapter(adapter);

		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lvContact);

		// Inflated without a parent because the view is attached straight to the window manager
		// below.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);// 弹出首字母提示
		mDialogText.setVisibility(View.INVISIBLE);
		// NOT_TOUCHABLE and NOT_FOCUSABLE stop the hint floating over the list from taking touches
		// or key focus away from the list and search box.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}

	/**
	 * 汉字转换成拼音首字母
	 * 
	 * @param chines
	 *            String
	 * @return String
	 */
	public static String converterToFirstSpell(String chines) {
		// Builds one character per input character. Chars up to 128 are copied as they are; higher
		// chars with a pinyin reading become the uppercase first letter of their first reading,
		// with no tone. For example, "王a" becomes "Wa". Callers take substring(0, 1), so an empty
		// nickname would throw there.
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					// A char above 128 with no pinyin reading (full-width marks, emoji) is kept as
					// it is, as PinyinComparator reads it.
					String[] readings = PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat);
					// For a character with several readings, only the first reading's letter is
					// used.
					pinyinName += readings != null && readings.length > 0 ? readings[0].charAt(0) : nameChar[i];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// On this exception nothing is appended, so the character is dropped from the
					// result.
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName;
	}

	/**
	 * ListView的适配器
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer {

		private Context mContext;
		private String[] mNicks;

		/**
		 * Replaces the shown nicks and rebuilds fansja so that fansja[i] is the fan for mNicks[i];
		 * the used flags let duplicate nicks map to different fans. For example, filtering to [Li]
		 * with fansja1 [An, Li] gives fansja = [Li's object]. The caller must call
		 * notifyDataSetChanged afterwards.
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

		/**
		 * 构造函数
		 * 
		 * @param context
		 *            上下文
		 */
		public ContactAdapter(Context context) {
			this.mContext = context;
			// Takes the activity's nicks as it is now, which is why the adapter is created only
			// after loading.
			this.mNicks = nicks;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Final so the asynchronous relation reply below can check whether the row still shows
			// this fan.
			final String nickName = mNicks[position];
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_item, null);

				holder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				holder.ivAvatar = (RoundImageView) convertView
						.findViewById(R.id.contactitem_avatar_iv);
				holder.tvNick = (TextView) convertView
						.findViewById(R.id.contactitem_nick);
				holder.guanzhuImageView = (ImageView) convertView
						.findViewById(R.id.yiguanzhu);
				holder.qianming = (TextView) convertView
						.findViewById(R.id.friendsign);
				holder.vimg = (ImageView) convertView
						.findViewById(R.id.vimg);
				// The relation query runs only when a row view is first inflated, not when a
				// recycled view is rebound.
				RequestParams params1 = new RequestParams();
				try {
					params1.put("friend_userID", fansja
							.getJSONObject(position).getString("friendID"));
					final ViewHolder holder1 = holder;
					HttpUtil.get(panduanguanxiURL, params1,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(JSONObject response) {
									super.onSuccess(response);
									// A row recycled for another fan before this reply keeps that fan's icon.
									if (!nickName.equals(holder1.tvNick.getText().toString())) {
										return;
									}
									try {
										// A true ifattens shows the mutual-follow icon; false
										// shows the add-follow icon.
										if (response.getJSONObject("info")
												.getBoolean("ifattens")) {
											holder1.guanzhuImageView
													.setImageResource(R.drawable.huxiang_haoyou_bt);
										} else if (!response
												.getJSONObject("info")
												.getBoolean("ifattens")) {
											holder1.guanzhuImageView
													.setImageResource(R.drawable.jiaguanzhu_haoyou_bt);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// The key name is looked for in the object's JSON text. The avatar path is
				// relative and gets the server host prepended; a fan without it gets the local
				// default picture.
				if (fansja.getJSONObject(position).toString()
						.contains("f_defaulthead")) {
					imageLoader.displayImage(
							"http://www.meal-service.example:81"
									+ fansja.getJSONObject(position).getString(
											"f_defaulthead"), holder.ivAvatar,
							options);
				} else {
					holder.ivAvatar.setImageResource(R.drawable.yangmi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				holder.qianming.setText(fansja.getJSONObject(position)
						.getString("f_motto"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The catalog letter is the first character of the converted nick, e.g. "W" for a nick
			// starting with 王.
			String catalog = converterToFirstSpell(nickName).substring(0, 1);

			// A header is shown on row 0 and wherever the letter differs from the row above. For
			// rows An, Ai, Bo, the header A shows at 0, is hidden at 1, and B shows at 2. Both
			// branches set visibility, so recycled rows are reset.
			if (position == 0) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog);
			} else {
				String lastCatalog = converterToFirstSpell(
						mNicks[position - 1]).substring(0, 1);
				if (catalog.equals(lastCatalog)) {
					holder.tvCatalog.setVisibility(View.GONE);
				} else {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(catalog);
				}

			}
			try {
				// The badge image is shown for any f_type other than 1.
				if (fansja.getJSONObject(position).getInt("f_type") != 1) {
					holder.vimg.setVisibility(View.VISIBLE);
				}else {
					holder.vimg.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The listener is set on every bind so the captured position matches the row currently
			// shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyFans.this,
							HaoYouInfoActivity.class);
					try {
						intent.putExtra("friendid", fansja.getJSONObject(
								position).getString("friendID"));
						// Passes the follow flag as it now stands in fansja, including toggles
						// made on this screen.
						intent.putExtra("ifcare", fansja.getJSONObject(position).getBoolean("ifattention"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			});

			// The nick is set here; the relation reply at the top of getView compares its row
			// against this text.
			holder.tvNick.setText(nickName);
			try {
				// The stored flag sets the first icon; a pending relation reply on a freshly
				// inflated row may replace it.
				if (fansja.getJSONObject(position).getBoolean("ifattention")) {
					holder.guanzhuImageView
							.setImageResource(R.drawable.huxiang_haoyou_bt);
				} else {
					holder.guanzhuImageView
							.setImageResource(R.drawable.jiahaoyou);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final ViewHolder holder1 = holder;
			// A tap first asks the server for the current relation, then either cancels the follow
			// using the returned mf_id or adds one by friendID. Each success updates the icon and
			// the ifattention flag in fansja, so rebinding shows the new state.
			holder.guanzhuImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RequestParams params1 = new RequestParams();
					try {
						params1.put("friend_userID",
								fansja.getJSONObject(position).getString(
										"friendID"));
						HttpUtil.get(panduanguanxiURL, params1,
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(JSONObject response) {
										super.onSuccess(response);
										try {
											if (response.getJSONObject("info")
													.getBoolean("ifattens")) {
												RequestParams params1 = new RequestParams();
												params1.put(
														"mem_friend",
														response.getJSONObject(
																"info").getInt(
																"mf_id") + "");
												HttpUtil
														.get(juejiaourl,
																params1,
																new JsonHttpResponseHandler() {
																	@Override
																	public void onSuccess(
																			JSONObject response) {
																		holder1.guanzhuImageView
																				.setImageResource(R.drawable.jiaguanzhu_haoyou_bt);
																		try {
																			// Keeps the stored flag in step with the icon just
																			// set.
																			fansja.getJSONObject(position).put("ifattention", false);
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																		Toast.makeText(
																				MyFans.this
																						.getApplication(),
																				"取消关注成功",
																				1000)
																				.show();
																	}
																});
											} else if (!response.getJSONObject(
													"info").getBoolean(
													"ifattens")) {
												RequestParams params2 = new RequestParams();
												params2.put(
														"friend_userID",
														fansja.getJSONObject(
																position)
																.getString(
																		"friendID"));
												HttpUtil
														.get(jiahaoyouurl,
																params2,
																new JsonHttpResponseHandler() {
																	@Override
																	public void onSuccess(
																			JSONObject response) {
																		Toast.makeText(
																				MyFans.this
																						.getApplication(),
																				"关注成功",
																				1000)
																				.show();
																		holder1.guanzhuImageView
																				.setImageResource(R.drawable.huxiang_haoyou_bt);
																		try {
																			fansja.getJSONObject(position).put("ifattention", true);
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
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			/** 首字母 **/
			TextView tvCatalog;
			/** 头像 **/
			RoundImageView ivAvatar;
			/** 昵称、签名 **/
			TextView tvNick, qianming;
			/** 关注 **/
			ImageView guanzhuImageView;
			/** 加v **/
			ImageView vimg;
		}

		@Override
		public int getCount() {
			// The count follows the shown nicks, so it shrinks while a search filter is active.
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

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}

}
