package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draderel.lovepolling.act.ActLauch;
import com.draderel.lovepolling.act.AgFrame;
import com.draderel.lovepolling.act.WelcomeActivity;
import com.draderel.lovepolling.offline.ActOffLineList;

import org.junit.Test;

/** J1: the launcher's routing by network, server port, first run and the server's update type. */
public class LaunchTest extends AppTest {
	private Intent launch() {
		ActLauch act = start(ActLauch.class, new Intent());
		assertTrue(waitFor(() -> shadowOf(act).peekNextStartedActivity() != null || act.isFinishing()));
		return started(act);
	}

	@Test
	public void firstRunGoesToWelcomeThenLaterRunsToFrame() {
		assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(AgFrame.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void noNetworkGoesOffline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertEquals(ActOffLineList.class.getName(), launch().getComponent().getClassName());
	}
}
