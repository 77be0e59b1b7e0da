/*
 * Hosts the main screen: a header and three tabs, each backed by a fragment in fragments (index 0
 * is my tasks, 1 is task trace, 2 is remark). create adds only the first fragment. onClick hides
 * oldFragment and either shows the chosen fragment or adds it on first use, so each fragment is
 * created once and stays attached while hidden. currentId records the active tab so onResume can
 * redraw the highlight. Back presses go through a two-press exit that deletes three voice files
 * before finishing.
 */
package com.draderel.lovepolling.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.frag.FragMyTask;
import com.draderel.lovepolling.frag.FragRemark;
import com.draderel.lovepolling.frag.FragTaskTrace;
import com.draderel.lovepolling.widget.HeaderLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AgFrame extends BaseFragActivity implements View.OnClickListener {

	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;

	@ViewInject(R.id.tv_save)
	public TextView tv_save;

	@ViewInject(R.id.linear_my_task)
	private RelativeLayout linear_my_task;

	@ViewInject(R.id.linear_task_frace)
	private RelativeLayout linear_task_frace;

	@ViewInject(R.id.linear_remark)
	private RelativeLayout linear_remark;

	

	private FragmentManager fragmentManager;
	public List<Fragment> fragments;
	/**
	 * The fragment currently on screen. Every tab switch hides it first, so it must always point
	 * at a fragment that has already been added.
	 */
	Fragment oldFragment;
	/**
	 * The active tab as 1, 2 or 3, which is the fragments index plus one. It starts at 1 because
	 * create shows fragment 0.
	 */
	int currentId = 1;
	int oldID;
	int newID;
	
	/**
	 * These are assigned only in close, on the second back press, just before the files are
	 * deleted.
	 */
	public File file_voice_one;
	public File file_voice_two;
	public File file_voice_three;
	
	/**
	 * Text of the current tab's string resource, set by getInstanceByIndex and by onClick.
	 */
	public CharSequence Title;

	FragRemark fragRemark = new FragRemark();

	@ViewInject(R.id.ig_remark_blue)
	private ImageView ig_remark_blue;
	@ViewInject(R.id.ig_remark_gray)
	private ImageView ig_remark_gray;

	@ViewInject(R.id.ig_task_trace_bule)
	private ImageView ig_task_trace_bule;
	@ViewInject(R.id.ig_task_trace_gray)
	private ImageView ig_task_trace_gray;

	@ViewInject(R.id.ig_my_task_blue)
	private ImageView ig_my_task_blue;
	@ViewInject(R.id.ig_my_task_gray)
	private ImageView ig_my_task_gray;

	@ViewInject(R.id.ig_setting)
	private ImageView ig_setting;

	@ViewInject(R.id.tv_my_task)
	private TextView tv_my_task;
	@ViewInject(R.id.tv_task_trace)
	private TextView tv_task_trace;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;
	
	@ViewInject(R.id.tv_refresh)
	public TextView tv_refresh;

	@ViewInject(R.id.tv_refresh1)
	public TextView tv_refresh1;


	@Override
	protected void create(Bundle savedInstanceState) {
		setId("AgFrame");
		setContentView(R.layout.ag_frame);
		ViewUtils.inject(this);
		fragmentManager = getSupportFragmentManager();
		fragments = new ArrayList<Fragment>();
		fragments.add(new FragMyTask());
		fragments.add(new FragTaskTrace());
		fragments.add(new FragRemark());
		// Fragment 0 is added directly here rather than through onClick. oldFragment must
		// therefore be set here so the first tab switch has something to hide.
		oldID = R.id.linear_my_task;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.content, fragments.get(0));
		oldFragment = fragments.get(0);
		transaction.commit();

		view_head.setTitle(this, "我的任务");
		tv_my_task.setTextColor(Color.parseColor("#149eeb"));
		init();

	}

	public void init() {
		linear_my_task.setOnClickListener(this);
		linear_task_frace.setOnClickListener(this);
		linear_remark.setOnClickListener(this);
		ig_setting.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);
		tv_refresh1.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resets all three tabs to the grey icon and grey text, then lights only the tab named by
		// currentId. A currentId outside 1 to 3 leaves every tab grey. onClick starts with the
		// same reset-then-highlight steps.
		ig_my_task_blue.setVisibility(View.GONE);
		ig_remark_blue.setVisibility(View.GONE);
		ig_task_trace_bule.setVisibility(View.GONE);

		ig_my_task_gray.setVisibility(View.VISIBLE);
		ig_remark_gray.setVisibility(View.VISIBLE);
		ig_task_trace_gray.setVisibility(View.VISIBLE);

		tv_my_task.setTextColor(Color.parseColor("#9f9f9f"));
		tv_task_trace.setTextColor(Color.parseColor("#9f9f9f"));
		tv_remark.setTextColor(Color.parseColor("#9f9f9f"));

		if (1 == currentId) {
			ig_my_task_blue.setVisibility(View.VISIBLE);
			ig_my_task_gray.setVisibility(View.GONE);
			tv_my_task.setTextColor(Color.parseColor("#149eeb"));
		} else if (2 == currentId) {
			ig_task_trace_bule.setVisibility(View.VISIBLE);
			ig_task_trace_gray.setVisibility(View.GONE);
			tv_task_trace.setTextColor(Color.parseColor("#149eeb"));
		} else if (3 == currentId) {
			ig_remark_blue.setVisibility(View.VISIBLE);
			ig_remark_gray.setVisibility(View.GONE);
			tv_remark.setTextColor(Color.parseColor("#149eeb"));
		} 

	}

	/**
	 * Maps a tab container id to its fragment and sets Title to match. Any other id returns null
	 * and leaves Title unchanged.
	 */
	public Fragment getInstanceByIndex(int viewId) {
		Fragment fragment = null;

		switch (viewId) {

		case R.id.linear_my_task:
			fragment = fragments.get(0);
			Title = getText(R.string.frag_my_task);
			break;

		case R.id.linear_task_frace:
			fragment = fragments.get(1);
			Title = getText(R.string.frag_task_trace);
			break;

		case R.id.linear_remark:
			fragment = fragments.get(2);
			Title = getText(R.string.frag_remark);
			break;

		}
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// Clicks on ig_setting, tv_refresh and tv_refresh1 also pass through this reset. None of
		// them matches a tab case, so all tabs stay grey until onResume redraws them from
		// currentId.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		ig_my_task_blue.setVisibility(View.GONE);
		ig_remark_blue.setVisibility(View.GONE);
		ig_task_trace_bule.setVisibility(View.GONE);

		ig_my_task_gray.setVisibility(View.VISIBLE);
		ig_remark_gray.setVisibility(View.VISIBLE);
		ig_task_trace_gray.setVisibility(View.VISIBLE);

		tv_my_task.setTextColor(Color.parseColor("#9f9f9f"));
		tv_task_trace.setTextColor(Color.parseColor("#9f9f9f"));
		tv_remark.setTextColor(Color.parseColor("#9f9f9f"));
		Fragment fragment = null;
		switch (v.getId()) {
		case R.id.linear_my_task:

			currentId = 1;

			fragment = fragments.get(0);
			transaction.hide(oldFragment);
			// isAdded decides between show and add, so a fragment joins the container only the
			// first time it is selected and stays attached while hidden afterwards.
			if (fragment.isAdded()) {
				transaction.show(fragment);
			} else {
				transaction.add(R.id.content, fragment);
			}

			transaction.commit();
			oldFragment = fragment;

			view_head.setTitle(this, "我的任务");
			Title = getText(R.string.frag_my_task);
			// Each tab sets its own header buttons: my tasks shows tv_refresh1, task trace shows
			// tv_refresh, and remark shows tv_save. The other two are hidden in each case.
			tv_refresh.setVisibility(View.GONE);
			tv_refresh1.setVisibility(View.VISIBLE);
			tv_save.setVisibility(View.GONE);

			ig_my_task_blue.setVisibility(View.VISIBLE);
			ig_my_task_gray.setVisibility(View.GONE);
			tv_my_task.setTextColor(Color.parseColor("#149eeb"));

			break;

		case R.id.linear_task_frace:

			currentId = 2;

			fragment = fragments.get(1);
			transaction.hide(oldFragment);
			if (fragment.isAdded()) {
				transaction.show(fragment);
			} else {
				transaction.add(R.id.content, fragment);
			}

			transaction.commit();
			oldFragment = fragment;

			view_head.setTitle(this, "任务跟踪");
			Title = getText(R.string.frag_task_trace);
			tv_refresh.setVisibility(View.VISIBLE);
			tv_save.setVisibility(View.GONE);
			tv_refresh1.setVisibility(View.GONE);

			ig_task_trace_bule.setVisibility(View.VISIBLE);
			ig_task_trace_gray.setVisibility(View.GONE);
			tv_task_trace.setTextColor(Color.parseColor("#149eeb"));
			break;

		case R.id.linear_remark:
			// The remark tab requires a login, meaning a non-zero F.userId and a non-empty
			// F.verify. Otherwise no fragment is switched and currentId keeps its value, but the
			// tabs were already greyed above. The login screen is then opened.
			if (F.userId != 0 && !F.verify.equals("")) {
				currentId = 3;
				fragment = fragments.get(2);
				transaction.hide(oldFragment);
				if (fragment.isAdded()) {
					transaction.show(fragment);
				} else {
					transaction.add(R.id.content, fragment);
				}

				transaction.commit();
				oldFragment = fragment;

				view_head.setTitle(this, "反馈");
				Title = getText(R.string.frag_remark);
				tv_refresh.setVisibility(View.GONE);
				tv_save.setVisibility(View.VISIBLE);
				tv_refresh1.setVisibility(View.GONE);

				ig_remark_blue.setVisibility(View.VISIBLE);
				ig_remark_gray.setVisibility(View.GONE);
				tv_remark.setTextColor(Color.parseColor("#149eeb"));
			} else {
				F.showToast(this, "您尚未登录，请先登录");
				Intent intent = new Intent(this, ActLogin.class);
				startActivity(intent);
			}
			break;

		case R.id.ig_setting:
			Intent intent = new Intent(this, ActSetting.class);
			startActivity(intent);
			break;

		}
	}
	/**
	 * 退出相关定时器变量
	 */
	public static class ExitHelp {
		/**
		 * Static, so the flag is shared by every AgFrame instance and outlives the activity while
		 * the process runs. It is written from both the UI thread and the Timer thread.
		 */
		public static Boolean isExit = false;

		public static void setExit(boolean flag) {
			isExit = flag;
		}

		public static boolean getExit() {
			return isExit;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.close();// 调用双击退出函数
			// Returning true consumes the back key, so the default finish never runs. Other keys
			// return false without reaching the superclass.
			return true;
		}
		return false;

	}

	/**
	 * 双击退出函数
	 */
	public void close() {
		// The first press sets the flag and schedules a reset after 2000 ms. A second press inside
		// that window finds the flag set and exits. For example, presses at 0 ms and 1500 ms exit
		// the app, while presses at 0 ms and 2500 ms only show the toast twice.
		if (!ExitHelp.getExit()) {
			ExitHelp.setExit(true); // 准备退出
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					ExitHelp.setExit(false); // 取消退出
				}
			};

			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

			// A new Timer is created on each first press, and it runs its task on a background
			// thread.
			Timer timer = new Timer();

			timer.schedule(task, 2000);// 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			try {

				// Three fixed file names at the root of external storage are deleted on exit.
				// delete on a file that does not exist just returns false.
				file_voice_one = new File(Environment.getExternalStorageDirectory().getCanonicalFile()+"/myvoice1.amr");
				file_voice_two = new File(Environment.getExternalStorageDirectory().getCanonicalFile()+"/myvoice2.amr");
				file_voice_three = new File(Environment.getExternalStorageDirectory().getCanonicalFile()+"/myvoice3.amr");
			} catch (IOException e) {
				e.printStackTrace();
			}
			file_voice_one.delete();
			file_voice_two.delete();
			file_voice_three.delete();
			finish();
		}
	}
}
