/*
 * Checks the welcome pager, the frame's bottom tabs and title, its settings icon, and leaving with
 * two backs. Swipes use the pager's fake drag and are settled by advancing the main looper's
 * clock.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.draderel.lovepolling.act.ActLauch;
import com.draderel.lovepolling.act.ActLogin;
import com.draderel.lovepolling.act.ActSetting;
import com.draderel.lovepolling.act.AgFrame;
import com.draderel.lovepolling.act.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The welcome pager; the main frame's tabs, settings icon and double back. */
public class FrameTest extends AppTest {
	/** A finger swiping one page to the left, in two moves, then the pager settling. */
	private static void swipe(ViewPager pager) {
		assertTrue(pager.beginFakeDrag());
		// Two moves of half the width each drag one full page to the left.
		pager.fakeDragBy(-pager.getWidth() / 2f);
		pager.fakeDragBy(-pager.getWidth() / 2f);
		pager.endFakeDrag();
		// endFakeDrag starts the settle animation; a second of looper time lets it finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String title(AgFrame act) {
		return ((TextView) view(act, R.id.tv_title_center)).getText().toString();
	}

	@Test
	public void swipingPastTheLastWelcomePageOpensTheFrame() {
		ActLauch launcher = start(ActLauch.class, new Intent());
		assertTrue(waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null));
		WelcomeActivity act = start(WelcomeActivity.class, started(launcher));
		ViewPager pager = view(act, R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		swipe(pager);
		swipe(pager);
		// Three pages give indices 0 to 2, so two swipes land on the last.
		assertEquals(2, pager.getCurrentItem());
		assertNull("reaching the last page stays on it", started(act));
		// Only a swipe past the last page opens the frame and finishes the welcome screen.
		swipe(pager);
		assertEquals(AgFrame.class.getName(), started(act).getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void tabsAndSettings() throws Exception {
		AgFrame act = start(AgFrame.class, new Intent());
		assertEquals("我的任务", title(act));
		view(act, R.id.linear_task_frace).performClick();
		assertEquals("任务跟踪", title(act));
		assertEquals(View.VISIBLE, view(act, R.id.ig_task_trace_bule).getVisibility());

		view(act, R.id.linear_remark).performClick();
		// Without a login the feedback tab is refused with a toast and the login screen, and the
		// title stays on the tracking tab.
		assertEquals("您尚未登录，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(ActLogin.class.getName(), started(act).getComponent().getClassName());
		assertEquals("任务跟踪", title(act));
		// Once login() has stored a login, the same tap opens the feedback tab and its save
		// button.
		login("张三");
		view(act, R.id.linear_remark).performClick();
		assertEquals("反馈", title(act));
		assertEquals(View.VISIBLE, view(act, R.id.tv_save).getVisibility());

		view(act, R.id.ig_setting).performClick();
		assertEquals(ActSetting.class.getName(), started(act).getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		// The exit flag is static, so it is cleared before and after the test, keeping other tests
		// out of its state.
		AgFrame.ExitHelp.setExit(false);
		AgFrame act = start(AgFrame.class, new Intent());
		back(act);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 2300 ms passes the two-second window, so the next back counts as a first press again.
		Thread.sleep(2300);
		back(act);
		assertFalse("a second back after 2 s only warns again", act.isFinishing());
		back(act);
		assertTrue(act.isFinishing());
		AgFrame.ExitHelp.setExit(false);
	}

	private static void back(AgFrame act) {
		// true means the frame consumed the back key.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
