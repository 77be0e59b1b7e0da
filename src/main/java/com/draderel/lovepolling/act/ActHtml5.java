/*
 * A general web screen that chooses what to show from the "flag" extra. Flag 2 renders an HTML
 * string passed in "url", flag 0 loads "url" as an address and then clears cookies, and flags 1
 * and 3 request data through dataLoad when an id is present. The header title comes from the
 * "title" extra. initWebView runs before any load, so JavaScript, DOM storage and in-view link
 * handling apply to every case. showError replaces code 98 with a connection toast.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.http.Son;
import com.mdx.mobile.http.Updateone;
import com.mdx.mobile.http.json.Updateone2json;
import com.mdx.mobile.tasks.MException;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.widget.ItemHeadLayout;

public class ActHtml5 extends BaseActivity{
	@ViewInject(R.id.webview) private WebView webView;
	@ViewInject(R.id.header) private ItemHeadLayout header;
	private String url;
	private String title;
	/**
	 * Starts as an empty string and is replaced only when flag is 1.
	 */
	private String jiekou = "";
	private String info_id;
	private String id;
	private int flag;
	private String content;//内容
	private WebSettings webSettings ;   //对象
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_html5);
		ViewUtils.inject(this);
		
		
		title = getIntent().getStringExtra("title");
		header.title.setText(title);
		header.btn_back.setVisibility(View.VISIBLE);
		// Must come before any of the flag branches load content.
		initWebView();
		// Defaults to 0, so a caller that passes only "url" gets the plain address load.
		flag = getIntent().getIntExtra("flag", 0);
		if(flag==2){
			
			webSettings=webView.getSettings();
			
		
			// With flag 2 the "url" extra holds markup, not an address. It is rendered with a null
			// base URL as UTF-8 HTML.
			content = getIntent().getStringExtra("url");
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
		    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

			
		}else if(flag==0){
			url = getIntent().getStringExtra("url");
			if(!F.isEmpty(url)){
				webView.loadUrl(url);
				this.clearCookies();
			}
			
		}else if(flag==1){
			info_id = getIntent().getStringExtra("id");
			jiekou = getIntent().getStringExtra("jiekou");
			if(!F.isEmpty(info_id)){
				// Whenever "id" is present, the "jiekou" extra must be too, because equals is
				// called on it directly.
				if(jiekou.equals("GetActivityDetail")){
					dataLoad(new int[]{1});
				}
			}
		}else if(flag==3){
			id = getIntent().getStringExtra("id");
			if(!F.isEmpty(id)){
				dataLoad(new int[]{2});
			}
		}
		
	}

	@Override
	public void dataLoad(int[] flags) {
		// Any non-null array sends the same single request named by jiekou; the values 1 and 2 are
		// not told apart.
		if(flags!=null){
			loadData(new Updateone[]{
					new Updateone2json(jiekou,
							new String[][]{})});
		}
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
			// A reply with no build is ignored and the page is left as it is.
			if(son.build==null){
				return;
			}
			if(son.mgetmethod.equals("GetActivityDetail")){
			String content="";
			if(!F.isEmpty(content)){
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
			    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}
			}
			
			
			
	}

	/**
	 * Bound to btn_back through ViewUtils.inject in create.
	 */
	@OnClick({R.id.btn_back})
	private void mOnClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link ourselves keeps navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	public void clearCookies() {
		// On older Android versions CookieSyncManager.createInstance must be called before
		// CookieManager is used.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void showError(MException e) {
		
		// Code 98 gets its own network message; every other code falls back to the base handling.
		if(e.getCode()==98){
			F.showToast(this, "连接错误,请检查网络!");
		}else{
			super.showError(e);
		}
	}
	
}
