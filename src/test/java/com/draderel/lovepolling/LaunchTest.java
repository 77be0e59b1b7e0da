/*
 * Starts the launcher under different conditions and checks where it goes: the welcome pages, the
 * frame, the offline list, or an update dialog chosen by the version the server reports.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.draderel.lovepolling.act.ActLauch;
import com.draderel.lovepolling.act.AgFrame;
import com.draderel.lovepolling.act.WelcomeActivity;
import com.draderel.lovepolling.dialog.DialogChooseUpdate;
import com.draderel.lovepolling.dialog.DialogForceUpdate;
import com.draderel.lovepolling.offline.ActOffLineList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's routing by network, server port, first run and the server's update type. */
public class LaunchTest extends AppTest {
	private Intent launch() {
		ActLauch act = start(ActLauch.class, new Intent());
		// Waits until the launcher has started another screen or has finished; started then
		// returns that intent or null.
		assertTrue(waitFor(() -> shadowOf(act).peekNextStartedActivity() != null || act.isFinishing()));
		return started(act);
	}

	@Test
	public void firstRunGoesToWelcomeThenLaterRunsToFrame() {
		assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
		// A second launch in the same test goes to the frame, so the first launch recorded that
		// the first run was over.
		assertEquals(AgFrame.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void noNetworkGoesOffline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Every network the manager knows is marked disconnected.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertEquals(ActOffLineList.class.getName(), launch().getComponent().getClassName());
	}

	private static Dialog dialogOf(Class<? extends Dialog> type) {
		// Waits for the latest dialog to be of the given type, not just any dialog.
		assertTrue(waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void majorUpdateForcesTheUpdate() {
		server.latestVersion("2.0");
		ActLauch act = start(ActLauch.class, new Intent());
		Dialog dialog = dialogOf(DialogForceUpdate.class);
		assertTrue(dialog.isShowing());
		assertEquals("是否立即更新？", ((TextView) dialog.findViewById(R.id.force_update_maininfo)).getText().toString());
		// The forced dialog hides its cancel button, and the launcher starts nothing while it
		// shows.
		assertEquals(View.GONE, dialog.findViewById(R.id.force_id_update_cancel).getVisibility());
		assertNull(started(act));
	}

	@Test
	public void updateDialogsMadeFromATypeAloneOpen() {
		ActLauch act = start(ActLauch.class, new Intent());
		// Built from an update type alone, both dialogs still fill in their message, and the
		// update-now clicks complete without throwing.
		Dialog force = new DialogForceUpdate(act, 1), choose = new DialogChooseUpdate(act, 2);
		assertEquals("是否立即更新？", ((TextView) force.findViewById(R.id.force_update_maininfo)).getText().toString());
		assertEquals("是否立即更新？", ((TextView) choose.findViewById(R.id.choose_update_maininfo)).getText().toString());
		force.findViewById(R.id.force_id_update_now).performClick();
		choose.findViewById(R.id.choose_id_update_now).performClick();
	}

	@Test
	public void optionalUpdateLaterMovesOnAndNowOpensTheUrlAndFinishes() {
		server.latestVersion("1.1");
		ActLauch act = start(ActLauch.class, new Intent());
		// Later dismisses the optional update, and routing goes on to the welcome pages as on a
		// first run.
		dialogOf(DialogChooseUpdate.class).findViewById(R.id.choose_id_update_later).performClick();
		assertEquals(WelcomeActivity.class.getName(), started(act).getComponent().getClassName());

		ActLauch again = start(ActLauch.class, new Intent());
		// A second launcher in the same test; waiting until a dialog is showing keeps the earlier
		// dialog from being taken.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
		dialogOf(DialogChooseUpdate.class).findViewById(R.id.choose_id_update_now).performClick();
		Intent view = started(again);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The apk url is built from the server's address and the version it reported, 1.1.
		assertEquals("http://127.0.0.1:" + server.port() + "/Upload/app/lovepolling-1.1.apk", view.getDataString());
		assertTrue(waitFor(again::isFinishing));
	}
}
