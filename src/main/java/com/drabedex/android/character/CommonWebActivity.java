/*
 * Shows one fixed page in a WebView with JavaScript and zoom turned on. After the base setup it
 * inflates the layout, finds the WebView, configures it and starts loading. A progress dialog
 * stays up until the page finishes, and either the page-finished callback or onDestroy can dismiss
 * it.
 */
package com.drabedex.android.character;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CommonWebActivity extends AbsCommonActivity {

	private WebView myView = null;
	private String url = "http://p.you.video.sina.com.cn/swf/quotePlayer20100721_V4_4_39_0.swf?autoPlay=1&as=0&vid=72844448";
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.common_web_activity);
		
		findViews();
		setViews();
		setListeners();
		
	}

	@Override
	public void findViews() {
        myView = (WebView) findViewById(R.id.webView);  
	}

	@Override
	public void setViews() {
		if (myView != null) {
			WebSettings webSettings = myView.getSettings();
			//设置WebView属性，
			// 能够执行Javascript脚本  
			webSettings.setJavaScriptEnabled(true);    
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
	        
			// The callback checks pd for null because the dialog is only created after loadUrl has
			// started the load.
			myView.setWebViewClient(new  WebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {

					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					
				}
	        	
	        });

			
			myView.loadUrl(url);

			pd = new ProgressDialog(this);
			pd.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			pd.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\u053a\ufffd...");
			pd.show();

			// Reloads the page that loadUrl just started, with the dialog already showing, so
			// onPageFinished can close it.
			myView.reload();

		}
	}

	@Override
	public void setListeners() {
	}

	@Override
	protected void onDestroy() {
		// 页面未加载完就离开时关掉对话框
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

}
