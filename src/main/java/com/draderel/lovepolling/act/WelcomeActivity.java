/*
 * Shows a full-screen, three-page image pager. Once the user drags while resting on the last page,
 * it routes onward based on login state and network. fillData loads three drawables into
 * ImageViews through ImageLoader, and a page listener tracks the current position and whether a
 * drag is still valid. moveNext loads the saved login data, then opens AgFrame when any network is
 * connected, or the offline list when none is.
 */
package com.draderel.lovepolling.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.adapter.ViewPagerAdapter;
import com.draderel.lovepolling.offline.ActOffLineList;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
	private ViewPager viewPager;
	private ArrayList<String> dataList;
	private RelativeLayout activity_welcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		initView();
		fillData();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		activity_welcome = (RelativeLayout) findViewById(R.id.activity_welcome);
	}

	private void fillData() {
		dataList = new ArrayList<String>();
		List<View> pagerViews = new ArrayList<View>();
		dataList.add("drawable://2130837638");
		dataList.add("drawable://2130837639");
		dataList.add("drawable://2130837640");
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Page order follows dataList, and its last index, dataList.size() - 1, is the one the
		// listener checks before leaving the pager.
		ImageLoader.getInstance().displayImage(dataList.get(0), imageView);
		pagerViews.add(imageView);

		ImageView imageView1 = new ImageView(this);
		imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(dataList.get(1), imageView1);
		pagerViews.add(imageView1);

		ImageView imageView2 = new ImageView(this);
		imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(dataList.get(2), imageView2);
		pagerViews.add(imageView2);

		ViewPagerAdapter imagePagerAdapter = new ViewPagerAdapter(pagerViews);
		viewPager.setAdapter(imagePagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int scrollPosition;
			float mPositionOffset;
			int mPositionOffsetPixels;
			boolean canScroll = false;//避免跳过图片，滑到最后一张，直接滑进主页

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// canScroll is cleared whenever a scroll callback reports a non-zero offset.
				// Swiping from page 2 onto page 3 clears it, so arriving on the last page does not
				// navigate. A fresh drag on page 3 sets it again, the offset stays 0 because no
				// page follows, and IDLE then calls moveNext.
				scrollPosition = position;
				mPositionOffset = positionOffset;
				mPositionOffsetPixels = positionOffsetPixels;
				canScroll = canScroll &&(positionOffset == 0 && positionOffset == 0);

			}

			public void onPageSelected(int position) {
				scrollPosition = position;

			}
			//手指滑动或播放时都会调用
			public void onPageScrollStateChanged(int state) {
				//SCROLL_STATE_DRAGGING用户操作页面，往左或者往右
				if (ViewPager.SCROLL_STATE_DRAGGING == state) {
					canScroll = true;
				}
				//SCROLL_STATE_IDLE手指离开的时候或者停止的时候
				if (state == ViewPager.SCROLL_STATE_IDLE
						&& scrollPosition == dataList.size() - 1
						&& canScroll) {
					moveNext();
				}
			}

		});
	}

	/**
	 * 滑动至最后的下一个
	 */
	public void moveNext() {
		
		//获取登录状态
		F.getLoginData(this);
		if(F.verify.equals("")&&isNetworkAvailable(WelcomeActivity.this))
		{
			move2Login();	
		}
		else if(!F.verify.equals("")&&isNetworkAvailable(WelcomeActivity.this))
		{
			move2Frame();
		}else if (!isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "网络不佳，进入离线操作。", Toast.LENGTH_SHORT).show();
			move2OffLine();
		}
		
	}
	
	/**
	 * 未登录状态跳转
	 */
	public void move2Login() {
		Intent i = new Intent();
		i.setClass(WelcomeActivity.this, AgFrame.class);
		startActivity(i);
		// finish removes the welcome screen, so pressing back on the next screen does not return
		// to the pager.
		finish();
		
	}
	/**
	 * 已登录状态跳转
	 */
	private void move2Frame() {
		Intent i = new Intent();
		i.setClass(WelcomeActivity.this, AgFrame.class);
		startActivity(i);
		finish();
		
	}

	
	/**
	 * 跳转离线
	 */
	private void move2OffLine() {
		Intent i = new Intent();
		i.setClass(WelcomeActivity.this, ActOffLineList.class);
		startActivity(i);
		finish();
		
	}
    /**
     * 判断网络是否连接
     */
    public boolean isNetworkAvailable(Activity act) {
        // Returns true as soon as any entry from getAllNetworkInfo is CONNECTED. A null manager or
        // a null or empty array gives false.
        ConnectivityManager cm = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
