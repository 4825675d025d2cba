/*
 * Shows a grid of the member's pictures from the server and opens a pager at the tapped picture.
 * onCreate requests the first page of up to 60 items. On success, each item's image names are
 * turned into full URLs using the path field chosen by the item's type, collected in list, and
 * copied to myurls. Only then is the adapter attached to the grid, because getCount reads myurls
 * directly. A tap passes the whole URL array and the tapped index to the pager.
 */
package com.norronex.View;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.ImageAndText;
import com.norronex.tools.NoScrollGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotoActivity extends SwipeBackActivity {
	private LinearLayout backll;
	private ImageAdapter adapter;
	private List<ImageAndText> listImageAndText;
	private NoScrollGridView picScrollGridView;
	private String PhotoURL = "http://www.meal-service.example:81/index.do?method="
			+ "LB.MemberCenter.MyPictures";
	/**
	 * Holds the URLs in server order and is never cleared; it is filled once, by the single
	 * request in onCreate.
	 */
	List<String> list = new ArrayList<String>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Null until the reply arrives; the adapter is attached only after this is set, since getCount
	 * reads its length.
	 */
	String[] myurls;
	// 异步加载图片的显示配置
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.zhengzaijiazai)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.jiazaishibai).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myphoto);
		// The loader must be initialized before any displayImage call in the adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		adapter = new ImageAdapter();
		picScrollGridView = (NoScrollGridView) findViewById(R.id.imggv);
		backll = (LinearLayout) findViewById(R.id.backll);
		RequestParams params = new RequestParams();
		params.put("page_no", "1");
		params.put("page_size", "60");
		HttpUtil.get(PhotoURL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					JSONArray picArray = response.getJSONObject("info")
							.getJSONArray("items");
					// 按类型取对应的图片路径
					// A malformed item is skipped from its fault on (printed); the other items are still shown.
					for (int i = 0; i < picArray.length(); i++) try {
						// Each imagelist entry yields one URL: server host, then the type's path
						// field, then "/", then imgname.
						for (int j = 0; j < picArray.getJSONObject(i)
								.getJSONArray("imagelist").length(); j++) {
							// The type picks the path field: 3 dynamic, 2 dishes, 1 rest, 4
							// rest_comm, 5 dishes_comm; any other type adds nothing. For example,
							// type 2 with dishes_img_path "/img/d" and imgname "a.jpg" gives host
							// + "/img/d/a.jpg".
							if (picArray.getJSONObject(i).getInt("type") == 3) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://www.meal-service.example:81"
											+ picArray.getJSONObject(i)
													.getString(
															"dynamic_img_path")
											+ "/"
											+ picArray
													.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}

							} else if (picArray.getJSONObject(i).getInt("type") == 2) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://www.meal-service.example:81"
											+ picArray
													.getJSONObject(i)
													.getString(
															"dishes_img_path")
											+ "/"
											+ picArray
													.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}

							} else if (picArray.getJSONObject(i).getInt("type") == 1) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://www.meal-service.example:81"
											+ picArray.getJSONObject(i)
													.getString("rest_img_path")
											+ "/"
											+ picArray
													.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}

							} else if (picArray.getJSONObject(i).getInt("type") == 4) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://www.meal-service.example:81"
											+ picArray
													.getJSONObject(i)
													.getString(
															"rest_comm_img_path")
											+ "/"
											+ picArray
													.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}
							} else if (picArray.getJSONObject(i).getInt("type") == 5) {
								if (picArray.getJSONObject(i)
										.getJSONArray("imagelist").length() != 0) {
									list.add("http://www.meal-service.example:81"
											+ picArray
													.getJSONObject(i)
													.getString(
															"dishes_comm_img_path")
											+ "/"
											+ picArray
													.getJSONObject(i)
													.getJSONArray("imagelist")
													.getJSONObject(j)
													.getString("imgname"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Copied into an array because the pager intent takes it as a String[] extra.
					myurls = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						myurls[i] = list.get(i);
					}
					picScrollGridView.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		picScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyPhotoActivity.this,
						ViewPagerExampleActivity.class);
				// The grid position equals the index into myurls, because the adapter maps them
				// one to one.
				intent.putExtra("position", position);
				intent.putExtra("picurl", myurls);
				startActivity(intent);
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
			// Screen width is read on every bind to size the cell.
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			ImageView imageView;
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}

			// Each cell is 30 percent of the screen width tall; for example, 1080 px gives 324.
			// This is set before loading so the image fits the cell.
			imageView.getLayoutParams().height = (int) (screenWidth * 0.3);
			imageLoader.displayImage(myurls[position], imageView, options);
			return imageView;
		}

	}

	// 启动图片浏览
	private void startImagePagerActivity(int position) {
		// Passes the URL array and start index under the string keys given here.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", myurls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		startActivity(intent);
	}
}
