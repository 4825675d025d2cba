package com.norronex.View;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.lebangmeishi.R;

/**
 * "我来完善": a form about one restaurant, opened filled with what its page knows.
 */
public class WolaiwanshanActivity extends SwipeBackActivity {
	/** The restaurant the form is about. */
	private int restaurant_id;
	private EditText ctname, shengtv, shangqutv, caixitv, time, tel, price;
	private LinearLayout backll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wolaiwanshan);
		restaurant_id = getIntent().getIntExtra("restaurant_id", 0);
		ctname = (EditText) findViewById(R.id.ctname);
		shengtv = (EditText) findViewById(R.id.shengtv);
		shangqutv = (EditText) findViewById(R.id.shangqutv);
		caixitv = (EditText) findViewById(R.id.caixitv);
		time = (EditText) findViewById(R.id.time);
		tel = (EditText) findViewById(R.id.tel);
		price = (EditText) findViewById(R.id.price);
		backll = (LinearLayout) findViewById(R.id.backll);
		// An extra the restaurant page could not read is null and leaves its field empty.
		ctname.setText(getIntent().getStringExtra("ctname"));
		shengtv.setText(getIntent().getStringExtra("shengtv"));
		shangqutv.setText(getIntent().getStringExtra("shangqutv"));
		caixitv.setText(getIntent().getStringExtra("caixitv"));
		time.setText(getIntent().getStringExtra("time"));
		tel.setText(getIntent().getStringExtra("tel"));
		price.setText(getIntent().getStringExtra("price"));
		backll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
