/*
 * Shows the current user's followed accounts as a list sorted by nickname, with a letter side bar,
 * a search box and a button to unfollow. onCreate requests up to 100 follows. On success it sorts
 * the nicks and reorders the JSON entries to match, then calls findView, which builds the adapter
 * and the index overlay. The fields nicks, fansja and fansja1 are shared by the activity, the text
 * filter and the adapter. fansja1 keeps each entry in the order it arrives, and fansja is rebuilt
 * from it so that entry i always belongs to the nick shown in row i. Unfollowing reloads the list
 * and replaces the adapter.
 */
package com.norronex.View;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 类的功能描述：我的关注 */
public class MyCare extends SwipeBackActivity {
	private ListView lvContact;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	ContactAdapter adapter;
	private ClearEditText mClearEditText;
	private LinearLayout backll;
	String guanzhuurl = "http://www.server.example:81/index.do?method=LB.MemberCenter.MemberFriend.GetAttensList";
	String jiahaoyouurl = "http://www.server.example:81/index.do?method=LB.MemberCenter.MemberFriend.addAttens";
	String juejiaourl = "http://www.server.example:81/index.do?method=LB.MemberCenter.MemberFriend.cancelAttens";
	private int width;
	private int height;
	private String panduanguanxiURL = "http://www.server.example:81/index.do?method=LB.MemberCenter.MemberFriend.GetOtherAndMemRelate";
	private int densityDpi;
	String jsonarrayString;
	JSONArray fansja;
	JSONArray fansja1;
	RequestParams params;
	int page = 1;
	/**
	 * Holds the activity's request parameters (page 1, size 100), which are reused when the list
	 * is reloaded after an unfollow.
	 */
	List<String> list = new ArrayList<String>();
	private RelativeLayout wuneirongLayout;
	String[] nicks = null;
	boolean flag = true;
	SharedPreferences sp = null;
	private ArrayList<String> filterlist = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycare);
		// 获取屏幕物理分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

		wuneirongLayout = (RelativeLayout) findViewById(R.id.wuneirongrl);
		// The same params object is read again by the reload after an unfollow, so changing the
		// page or size here changes both requests.
		sp = getSharedPreferences("userid",MODE_PRIVATE);
		userid = getIntent().getStringExtra("userid");
		params = new RequestParams();
		params.put("page_no", "1");
		params.put("page_size", "100");
		HttpUtil.get(guanzhuurl, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						 try {
						 jsonarrayString = response.getJSONObject("info").getJSONArray("attentions").toString();
						 fansja = new JSONArray(jsonarrayString);
							// The empty-state layout is hidden only when at least one follow comes
							// back, so an empty list leaves it showing.
							if (fansja.length() != 0) {
								wuneirongLayout.setVisibility(View.GONE);
							}
						 // fansja1 is parsed separately from the same text, so it keeps the server
						 // order while fansja is overwritten slot by slot in the loop below.
						 fansja1 = new JSONArray(jsonarrayString);
						 nicks = new String[fansja.length()];
						 for (int i = 0; i < fansja.length(); i++) {
						 nicks[i] =
						 fansja.getJSONObject(i).getString(
						 "f_nick");
						 }
						 // Only the nick strings are sorted, with PinyinComparator, so the JSON
						 // entries must then be matched back to them by nick.
						 Arrays.sort(nicks,new PinyinComparator());
							// 按排序后的昵称重新排列关注数据
							// Each entry is taken once, so users with the same nick each keep their own row.
							boolean[] used = new boolean[fansja1.length()];
							// For each sorted position i, this takes the first unused entry in
							// server order whose f_nick equals nicks[i] and writes it into fansja
							// at slot i. If the comparator puts the server's second entry first,
							// slot 0 gets fansja1[1].
							for(int i=0;i< fansja1.length();i++){
								for(int j=0;j<nicks.length;j++){
									if(!used[j] && nicks[i].equals(fansja1.getJSONObject(j).getString("f_nick"))){
										used[j] = true;
										fansja.put(i,fansja1.getJSONObject(j));
										break;
									}
								}
							}
						 // The list is built only after nicks and fansja are filled, because the
						 // adapter's constructor reads nicks.
						 findView();
						 } catch (JSONException e) {
						 e.printStackTrace();
						 }

					}

					@Override
					public void onFailure(Throwable error,
							JSONObject errorResponse) {
						super.onFailure(error, errorResponse);
						Toast.makeText(MyCare.this.getApplication(), "请求失败",
								1000).show();
					}

				});

		// This window manager is kept so that the letter overlay added in findView can be removed
		// in onDestroy.
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		mClearEditText = (ClearEditText) this.findViewById(R.id.filter_edit);
		backll = (LinearLayout) findViewById(R.id.backll);
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyCare.this.finish();
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The filter always starts from the full sorted nicks. An empty query shows every
				// nick again. Otherwise it keeps nicks that contain the typed text as an exact,
				// case-sensitive substring, in their sorted order. Before the list has loaded
				// there is nothing to filter.
				if (adapter == null) {
					return;
				}
				// The same filterlist is reused on every keystroke, so it is cleared before it is
				// filled again.
				filterlist.clear();
				String[] shownNicks = null;
				if (s == null || s.length() == 0) {
					shownNicks = nicks;
				} else {
					for(int i=0;i<nicks.length;i++){
						if(nicks[i].contains(s.toString())){
							filterlist.add(nicks[i]);
						}
					}
					int length = filterlist.size();
					shownNicks = filterlist.toArray(new String[length]);
				}
				// setmNicks also rebuilds fansja for the shown nicks, so row clicks and getView
				// read the entry that belongs to each filtered row.
				adapter.setmNicks(shownNicks);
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The index letter overlay was added to the window manager once the list loaded.
		if (mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
	}
	/**
	 * Returns a new array one longer than arr with str in the last slot.
	 */
	private static String[] insert(String[] arr, String str) {
		int size = arr.length;
		String[] tmp = new String[size + 1];
		tmp[size] = str;
		return tmp;
	}
	String[] str;
	String userid;
	public void isguanxi(String userid){
		
		
	}
	/**
	 * Runs once the first load has succeeded. It attaches the adapter, links the SideBar to the
	 * list and adds the floating letter overlay.
	 */
	private void findView() {
		lvContact = (ListView) findViewById(R.id.lvContact);
		adapter  = new ContactAdapter(MyCare.this);
		lvContact.setAdapter(adapter);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lvContact);
		// The overlay is inflated with no parent because it is added straight to the window
		// manager, not to the layout.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// Because the overlay can neither take focus nor be touched, it shows a letter over the
		// list without taking input from it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		// position indexes fansja, and setmNicks keeps fansja in the same order as the shown
		// nicks, so a filtered row still opens the matching user.
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent haoyouxinxi = new Intent(MyCare.this,
							HaoYouInfoActivity.class);
					 haoyouxinxi.putExtra("friendid",
					 fansja.getJSONObject(position).getString("friendID"));
					haoyouxinxi.putExtra("ifcare",
							fansja.getJSONObject(position).getBoolean("ifattention"));
					startActivity(haoyouxinxi);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * This builds the initials of a name. Each char above 128 that has a pinyin reading is
	 * replaced by the first letter of its first reading, in upper case and without tone. Other
	 * chars are kept as they are, so "李明" gives "LM" and "Tom" stays "Tom".
	 */
	public static String converterToFirstSpell(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		// The format sets upper case and no tone marks, so readings[0].charAt(0) is always a bare
		// capital letter.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					String[] readings = PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat);
					// When there is no reading, or an empty one, the original char is kept. If the
					// format throws, the char is dropped from the result.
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
	 * Binds the shown nick array to rows and reads each row's details from fansja at the same
	 * index. It also answers section lookups from the first letter of each nick's initials.
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private String[] mNicks;
		private Context mContext;

		public ContactAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			// Starts from the activity's sorted nicks at the moment it is built. Later filtering
			// only changes this field through setmNicks.
			this.mNicks = nicks;
		}

		/**
		 * Rebuilds fansja from fansja1 for the given nick order, using the same first-unused-match
		 * rule as onCreate. For example, with shown nicks [Tom] and fansja1 [Ann, Tom], fansja
		 * becomes [Tom's entry].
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
		public View getView(final int position, View contentView,
				ViewGroup parent) {
			View view;
			final ViewHolder holder;
			final String nick = mNicks[position];
			// Recycled rows keep their child views in a ViewHolder tag, so findViewById runs only
			// when a row is first inflated.
			if (contentView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.contact_item_guanzhu, null);
				holder = new ViewHolder();
				holder.tvCatalog = (TextView) view
						.findViewById(R.id.contactitem_catalog);
				holder.ivAvatar = (RoundImageView) view
						.findViewById(R.id.contactitem_avatar_iv);
				holder.tvNick = (TextView) view
						.findViewById(R.id.contactitem_nick);
				holder.guanzhuImageView = (ImageView) view.findViewById(R.id.yiguanzhu);
				holder.qianming = (TextView) view.findViewById(R.id.friendsign);
				holder.vimg = (ImageView) view.findViewById(R.id.vimg);

				view.setTag(holder);
			} else {
				view = contentView;
				holder = (ViewHolder) view.getTag();
			}
			//签名
			try {
				// The text is cleared when there is no motto, so a recycled row does not keep the
				// motto of the user it showed before.
				if(fansja.getJSONObject(position).toString().contains("f_motto")){
					holder.qianming.setText(fansja.getJSONObject(position)
							.getString("f_motto"));
					
				}else{
					holder.qianming.setText("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A row shows a letter header only when it is the first row, or when its initial
			// differs from the row above. With 李明 followed by 刘洋, both give L, so the second row
			// hides its header.
			final String catalog = converterToFirstSpell(nick).substring(0, 1);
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
				// The avatar path from the server is relative and is joined to the host. If the
				// entry has no f_defaulthead, no image request is made and the default avatar is shown.
				if(fansja.getJSONObject(position).toString().contains("f_defaulthead")){
					imageLoader.displayImage("http://www.server.example:81"+fansja.getJSONObject(position)
							.getString("f_defaulthead"),holder.ivAvatar,options);
				}else{
					holder.ivAvatar.setImageResource(R.drawable.yangmi);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			//V认证
			try {
				// The verification mark shows for any f_vtype other than 1 and is hidden for 1.
				if(fansja.getJSONObject(position).getInt("f_vtype")!=1){
					holder.vimg.setVisibility(View.VISIBLE);
				}else{
					holder.vimg.setVisibility(View.GONE);
				}
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			holder.tvNick.setText(nick);
			try {
				// The mutual-follow icon is shown when this user also follows back, else the followed icon.
				if (fansja.getJSONObject(position).getBoolean("iffans")) {
					holder.guanzhuImageView.setImageResource(R.drawable.huxiang_haoyou_bt);
				} else {
					holder.guanzhuImageView.setImageResource(R.drawable.yiguanzhu_haoyou_bt);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The listener is attached again on every bind because the row view is reused for
			// other positions. It captures this call's position and holder.
			holder.guanzhuImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
					// Only entries marked as followed send a request. A click on an entry whose
					// ifattention is already false does nothing.
					if(fansja.getJSONObject(position).getBoolean("ifattention")){
						
						//已关注时点击，发出取消关注的请求。
						RequestParams params = new RequestParams();
						try {
							// The cancel request names the relation by the entry's mem_friend id,
							// sent as a string.
							params.put("mem_friend",fansja.getJSONObject(position).getInt("mem_friend")+"");
							HttpUtil.get(juejiaourl, params, new JsonHttpResponseHandler(){
								@Override 
					              public void onSuccess(JSONObject response) {
						          Toast.makeText(MyCare.this.getApplication(), "取消关注成功", 2000).show();
						          // The button image and the local ifattention flag change at
						          // once, before the reload below replaces the adapter.
						          holder.guanzhuImageView.setImageResource(R.drawable.jiahaoyou);
						          try {
						              fansja.getJSONObject(position).put("ifattention", false);
						          } catch (JSONException e) {
						              e.printStackTrace();
						          }
						          
						          // Reloads page 1 with the activity's params and rebuilds the
						          // whole list from the new response.
						          HttpUtil.get(guanzhuurl, MyCare.this.params,
										new JsonHttpResponseHandler() {
											public void onSuccess(JSONObject response) {
												 try {
													 nicks = new String[response.getJSONObject("info").getJSONArray("attentions").length()];
												 for (int i = 0; i < response.getJSONObject("info").getJSONArray("attentions").length(); i++) {
													 nicks[i] = response.getJSONObject("info").getJSONArray("attentions").getJSONObject(i).getString(
												 "f_nick");
												 }
												 Arrays.sort(nicks,new PinyinComparator());
												 // In this path fansja1 and the response array are
												 // the same object. setmNicks then assigns a new
												 // array to fansja, so fansja1 keeps the server
												 // order.
												 fansja = response.getJSONObject("info").getJSONArray("attentions");
												 fansja1 = fansja;
												 // A new adapter takes the new nicks. It shows the
												 // full sorted list whatever text is in the search
												 // box.
												 adapter = new ContactAdapter(MyCare.this);
												 // 按排序后的昵称从fansja1重新排列fansja
												 adapter.setmNicks(nicks);
												 lvContact.setAdapter(adapter);
												 } catch (JSONException e) {
												 e.printStackTrace();
												 }
											}
									        });
						        }        
						          @Override 
						              public void onFailure(Throwable error,
						                      JSONObject errorResponse) {
						          Toast.makeText(MyCare.this.getApplication(), "取消关注失败", 2000).show(); 
						}
								});
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					} catch (JSONException e) {
						e.printStackTrace();
		}
				}
			});
					
			return view;

		}

		/**
		 * Scans the shown nicks in order and returns the first index whose upper-case initial
		 * equals the section char. It returns -1 when no nick starts with that letter.
		 */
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

		/**
		 * Every position reports section 0.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * No section array is given.
		 */
		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * Caches the child views of one row.
		 */
		class ViewHolder {
			TextView tvCatalog;// 目录
			RoundImageView ivAvatar;// 头像
			TextView tvNick;// 昵称
			ImageView guanzhuImageView;
			TextView qianming;//签名
			ImageView vimg;//V认证
		}


	}
}
