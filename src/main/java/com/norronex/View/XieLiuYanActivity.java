/*
 * Lets the user write a message for the restaurant whose restaurant_id comes from the launching
 * Intent. A TextWatcher keeps a live character count, stores it in the count field and shows how
 * many of 140 remain, turning the counter red once the limit is passed. Tapping the send view
 * checks that shared count. At 140 or fewer it sends content and restaurant_id; on a true
 * info.status reply it returns RESULT_OK with a success extra to the caller and closes. A failed
 * request only shows a toast.
 */
package com.norronex.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class XieLiuYanActivity extends SwipeBackActivity {

	/**
	 * count is written by the text watcher and read by the send click, so it holds the length as
	 * of the last edit; it starts at 0 for an empty box.
	 */
	private int restaurant_id, count = 0;
	private EditText liuyanet;
	private TextView liuyantv, zinum;
	private LinearLayout backll;
	private String XieliuyanURL = "http://www.meal-api.example:81/index.do?method=LB.Release.LeaveMessage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xieliuyan);
		restaurant_id = getIntent().getIntExtra("restaurant_id", 0);
		zinum = (TextView) findViewById(R.id.zinum);
		liuyanet = (EditText) findViewById(R.id.liuyanet);
		liuyantv = (TextView) findViewById(R.id.liuyan);
		backll = (LinearLayout) findViewById(R.id.backll);
		backll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XieLiuYanActivity.this.finish();
			}
		});
		liuyanet.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// The callback parameter named count shadows the field, hence the qualified
					// XieLiuYanActivity.this.count.
					XieLiuYanActivity.this.count=calculateLength(s);
					// Shows the remaining characters. For example, 150 typed characters give
					// 140-150 = -10, which is displayed as a negative number.
					zinum.setText(140-calculateLength(s) + "");
					// Exactly 140 keeps the grey colour; only 141 and above turn it red.
					if (calculateLength(s)>140) {
						zinum.setTextColor(getResources().getColor(
							R.color.hongse));
					} else {
						zinum.setTextColor(getResources().getColor(
							R.color.huise2));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		liuyantv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   // Uses the same limit as the counter: 140 is accepted, while 141 is refused and
				   // nothing is sent.
				   if (count>140) {
					   Toast.makeText(getApplication(), "您的字数已经超出限制", 1000).show();
				   }else{
						RequestParams params = new RequestParams();
						params.put("content", liuyanet.getText().toString());
						params.put("restaurant_id", restaurant_id+"");
						HttpUtil.get(XieliuyanURL, params,
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(JSONObject response) {
										try {
											// A reply with status false neither toasts nor
											// finishes, so the user stays on the screen with the
											// text intact.
											if (response.getJSONObject("info").getBoolean("status")) {
												Toast.makeText(
														XieLiuYanActivity.this.getApplication(),
														"留言成功", 500).show();
												Intent intent=new Intent();
												  intent.putExtra("success", "dianpingchenggong");
												  // The caller sees RESULT_OK and the success extra
												  // only on this path. Leaving through the back row
												  // sets no result, so the caller gets
												  // RESULT_CANCELED.
												  XieLiuYanActivity.this.setResult(Activity.RESULT_OK, intent);
												XieLiuYanActivity.this.finish();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									@Override
									public void onFailure(Throwable throwable,
											JSONObject errorResponse) {
										Toast.makeText(
												XieLiuYanActivity.this.getApplication(),
												"留言失败", 500).show();
									}
								});
				   }

			}
		});
	}
	/**
	 * Counts UTF-16 chars through length(), so each Chinese character counts as one and a
	 * surrogate pair counts as two.
	 */
	private int calculateLength(CharSequence c) {
		return c.length();
	}
}
