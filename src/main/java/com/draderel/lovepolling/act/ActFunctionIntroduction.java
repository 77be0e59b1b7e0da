/*
 * Shows a help page in a WebView. It calls F.getPortIp(this), builds the FunctionDescription URL
 * from F.IP and F.Port, enables JavaScript, zoom, wide viewport, overview mode, app cache and DOM
 * storage, then loads the page. Nothing is saved or restored.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.widget.HeaderLayout;

public class ActFunctionIntroduction extends BaseActivity {


	
	@ViewInject(R.id.view_head) private HeaderLayout view_head;
	@ViewInject(R.id.web_function) private WebView web_function;
	
	/**
	 * Kept as a field but only configured inside create.
	 */
	WebSettings set;
	
	@Override
	protected void create(Bundle bundle) {
		setContentView(R.layout.act_function_introduction);
		ViewUtils.inject(this);
		
		view_head.setTitle(this, "功能介绍");
		view_head.setBack();
		
		// Runs before the URL is composed, because the URL reads F.IP and F.Port.
		F.getPortIp(this);
		String url="http://"+F.IP+":"+F.Port+"/FuncIntroductionApi/FunctionDescription";
		set = web_function.getSettings();
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(true);	
		set.setBuiltInZoomControls( true );
	    // Wide viewport combined with overview mode makes the WebView scale the page to fit the
	    // screen width.
	    set.setUseWideViewPort(true);
		set.setCacheMode(WebSettings.LOAD_DEFAULT );
		set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		set.setLoadWithOverviewMode(true);		
		set.setAppCacheEnabled(true); 
		set.setDomStorageEnabled(true); 
		// The settings are applied first so they take effect for this load.
		web_function.loadUrl(url);
		
	}


	@Override
	protected void saveInstanceState(Bundle outState) {
		
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		
	}

}
