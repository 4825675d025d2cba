/*
 * Shows one article's detail. onCreate binds the layout views, reads digest_id from the launching
 * Intent and requests the article info with that id as a query parameter. When the JSON reply
 * arrives, the loading image is hidden and the digestinfo object fills the author, summary and
 * title texts, two images and the WebView body. Each image and page path is relative to the
 * server, so the host and port are prepended. The back row only finishes the activity.
 */
package com.norronex.View;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lebangmeishi.R;
import com.norronex.nettools.HttpUtil;
import com.norronex.tools.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WenzhangDetailActivity  extends SwipeBackActivity{
	private TextView title,nameView,yinyan;
	private ImageView img,loadimg,vimg;
	private RoundImageView headView;
	private WebView webView;
	private LinearLayout backll;
	private JSONObject wenzhangjo;
	private int digest_id;
	private String wenzhangdetailURL="http://www.meal-api.example:81/index.do?method=LB.Digest.GetDigestinfo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenzhangdetail);
		loadimg= (ImageView) findViewById(R.id.jiazaiye);
		webView = (WebView) findViewById(R.id.webview);
		img = (ImageView) findViewById(R.id.img);
		nameView = (TextView) findViewById(R.id.name);
		headView = (RoundImageView) findViewById(R.id.headimg);
		yinyan = (TextView) findViewById(R.id.yinyan);
		title = (TextView) findViewById(R.id.title);
		vimg = (ImageView) findViewById(R.id.vimg);
		backll=(LinearLayout) findViewById(R.id.backll);
		// Defaults to 0 when the Intent carries no digest_id, so the request is still sent, with
		// digest_id=0.
		digest_id = getIntent().getIntExtra("digest_id", 0);
		backll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WenzhangDetailActivity.this.finish();
			}
		});
		RequestParams params=new RequestParams();
		params.put("digest_id", digest_id+"");
		HttpUtil.get(wenzhangdetailURL, params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// This runs before any parsing, so the loading image goes away even when a key
				// below is missing and the catch leaves later fields empty.
				loadimg.setVisibility(View.GONE);
				try {
					// The reply must nest the fields as info.digestinfo. Any getString below
					// throws JSONException on an absent key, which skips every step after it.
					wenzhangjo = response.getJSONObject("info").getJSONObject("digestinfo");
					nameView.setText(wenzhangjo.getString("author"));
					imageLoader.displayImage("http://www.meal-api.example:81"+wenzhangjo.getString("headimg"), headView, options);
					yinyan.setText(wenzhangjo.getString("summary"));
					title.setText(wenzhangjo.getString("title"));
					imageLoader.displayImage("http://www.meal-api.example:81"+wenzhangjo.getString("smallimg"), img, options);
					webView.loadUrl("http://www.meal-api.example:81" + wenzhangjo.getString("contentUrl")); 
					//设置webView的client
					webView.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							//表示按照当前的url进行加载，不调用系统浏览器或第三方浏览器
							view.loadUrl(url);
							//表示当前的webView可以处理打开新的网页请求，不用借助系统浏览器
							return true;
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}  
			}
		});
	}
}
