package com.norronex.View;

import android.os.Bundle;
import android.widget.ImageView;

import com.example.lebangmeishi.R;

/**
 * Shows the one picture of the "picurl" extra.
 */
public class SingleTouchImageViewActivity extends SwipeBackActivity {
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singletouchimage);
		img = (ImageView) findViewById(R.id.img);
		imageLoader.displayImage(getIntent().getStringExtra("picurl"), img,
				options);
	}
}
