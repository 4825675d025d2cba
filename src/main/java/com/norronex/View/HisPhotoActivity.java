/*
 * Shows a friend's pictures in a grid. One request fetches page 1 of up to 60 items for the user
 * given by the "friend_userID" extra, turns each item's image names into full image addresses,
 * gathers them in list and copies them into myurls. The grid's adapter is attached only after
 * myurls is filled, since getCount reads its length. Tapping a cell opens ViewPagerExampleActivity
 * with that position and the whole address array, so grid position and array index must line up.
 */
package com.norronex.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.ImageAndText;
import com.norronex.tools.NoScrollGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisPhotoActivity extends SwipeBackActivity {
	String[] myurls;// 相册中的图片路径；
	private ImageAdapter adapter;
	private NoScrollGridView picScrollGridView;

	private LinearLayout backll;
	private TextView titletv;
	private String PhotoURL = "http://api.food-app.example:81/index.do?method=LB.MemberCenter.FriendPictures";
	/**
	 * Grows in response order across all items; that order is both the grid order and the pager
	 * order.
	 */
	List<String> list = new ArrayList<String>();
	private String friendid;
	private List<ImageAndText> listImageAndText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myphoto);
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText("他的相册");
		friendid=getIntent().getStringExtra("friend_userID");
		
		// Created early but attached to the grid only in the response handler.
		adapter = new ImageAdapter();

		picScrollGridView = (NoScrollGridView) findViewById(R.id.imggv);
		picScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HisPhotoActivity.this,
						ViewPagerExampleActivity.class);
				// position indexes myurls directly, because every grid cell shows
				// myurls[position].
				intent.putExtra("position", position);
				intent.putExtra("picurl", myurls);
				startActivity(intent);

			}
		});
		backll = (LinearLayout) this.findViewById(R.id.backll);
		RequestParams params = new RequestParams();
		params.put("friend_userID", friendid);
		params.put("page_no", "1");
		params.put("page_size", "60");
		HttpUtil.get(PhotoURL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					JSONArray picArray = response.getJSONObject("info")
							.getJSONArray("items");
					// the image folder key depends on the item type
					// A malformed item is skipped from its fault on (printed); the other items are still shown.
					for (int i = 0; i < picArray.length(); i++) try {
						for (int j = 0; j < picArray.getJSONObject(i)
								.getJSONArray("imagelist").length(); j++) {
							// Each address is the host, then the folder for the item's type, then
							// "/" and imgname: type 2 with dishes_img_path "/d" and imgname
							// "x.jpg" gives host/d/x.jpg. Types 1 to 5 use the rest, dishes,
							// dynamic, restcomm and dishescomm folders, and any other type adds
							// nothing.
							if (picArray.getJSONObject(i).getInt("type") == 3) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://api.food-app.example:81"
											+ picArray.getJSONObject(i)
													.getString(
															"dynamic_img_path")
											+ "/"
											+ picArray.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}
							} else if (picArray.getJSONObject(i).getInt("type") == 2) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://api.food-app.example:81"
											+ picArray.getJSONObject(i)
													.getString(
															"dishes_img_path")
											+ "/"
											+ picArray.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}
							} else if (picArray.getJSONObject(i).getInt("type") == 1) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://api.food-app.example:81"
											+ picArray.getJSONObject(i)
													.getString("rest_img_path")
											+ "/"
											+ picArray.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}
							} else if (picArray.getJSONObject(i).getInt("type") == 4) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://api.food-app.example:81"
											+ picArray.getJSONObject(i)
													.getString(
															"restcomm_img_path")
											+ "/"
											+ picArray.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}
							} else if (picArray.getJSONObject(i).getInt("type") == 5) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://api.food-app.example:81"
											+ picArray.getJSONObject(i)
													.getString(
															"dishescomm_img_path")
											+ "/"
											+ picArray.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// This array copy of list is what the adapter and the pager read; a response
					// with no images gives a zero-length array and an empty grid.
					myurls = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						myurls[i] = list.get(i);
					}
					// Attaching only here, once myurls exists, keeps getCount from reading a null
					// array.
					picScrollGridView.setAdapter(adapter);
				} catch (JSONException e) {
					// A missing info or items ends up here, and no adapter is set.
					e.printStackTrace();
				}

			}
		});
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myurls.length;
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
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			int screenWidth = display.getWidth();
			ImageView imageView;
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
			} else {
				// Recycled cells are reused as they are; height and image are set again below on
				// every bind.
				imageView = (ImageView) convertView;
			}
			// Each cell's height is 30% of the screen width, e.g. 324 px on a 1080 px wide screen.
			imageView.getLayoutParams().height = (int) (0.3 * screenWidth);
			imageLoader.displayImage(myurls[position], imageView, options);
			return imageView;

		}
	}

	private void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", myurls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		startActivity(intent);
	}

}
