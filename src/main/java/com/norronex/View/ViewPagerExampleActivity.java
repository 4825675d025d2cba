package com.norronex.View;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.lebangmeishi.R;

/**
 * Shows the pictures of the "picurl" extra side by side, swiped horizontally one at a time, and
 * opens at the "position" extra.
 */
public class ViewPagerExampleActivity extends SwipeBackActivity {
	private String[] picurls;
	private Gallery viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		picurls = getIntent().getStringArrayExtra("picurl");
		// The album screens send a null array when tapped before their list has arrived.
		if (picurls == null) {
			picurls = new String[0];
		}
		int position = getIntent().getIntExtra("position", 0);
		viewpager = (Gallery) findViewById(R.id.viewpager);
		viewpager.setAdapter(new PicAdapter());
		if (position >= 0 && position < picurls.length) {
			viewpager.setSelection(position);
		}
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return picurls.length;
		}

		@Override
		public Object getItem(int position) {
			return picurls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(ViewPagerExampleActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView = (ImageView) convertView;
			}
			imageLoader.displayImage(picurls[position], imageView, options);
			return imageView;
		}

	}
}
