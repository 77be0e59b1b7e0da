// Stand-in for Baidu Frontia's FrontiaWeixinShareActivity (WeChat share callback screen): not rebuilt; it hands the
// intent to handleIntent, which handles nothing, and closes.
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	protected boolean handleIntent() {
		return false;
	}
}
