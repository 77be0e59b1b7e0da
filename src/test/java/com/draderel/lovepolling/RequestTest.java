/*
 * Exercises BaseActivity.loadData through Probe, a screen whose only job is to keep the Son that
 * loadData passes to disposeMessage. The success test checks that the loading dialog is up while
 * the request runs and gone once the reply arrives. The failure test first points F.Port at a
 * closed port, then asks for an unknown path. It expects a toast for the first and an alert titled
 * with the server's status text for the second.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.draderel.lovepolling.act.BaseActivity;
import com.draderel.lovepolling.dialog.DialogLoading;
import com.mdx.mobile.http.Son;
import com.mdx.mobile.http.Updateone;
import com.mdx.mobile.http.json.Updateone2json;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** BaseActivity.loadData hands replies to disposeMessage under the loading dialog, failures to the error dialog. */
public class RequestTest extends AppTest {
	/** A screen that keeps the reply loadData hands it. */
	public static class Probe extends BaseActivity {
		/**
		 * Set when the reply arrives; tests poll it to know that the request has finished.
		 */
		Son son;

		/**
		 * The lifecycle hooks do nothing, so only loadData's own dialogs appear.
		 */
		@Override
		protected void create(Bundle savedInstanceState) {
		}

		@Override
		protected void saveInstanceState(Bundle outState) {
		}

		@Override
		protected void restoreInstanceState(Bundle savedInstanceState) {
		}

		@Override
		public void disposeMessage(Son son) {
			this.son = son;
		}
	}

	private static Updateone[] request(String method) {
		// A single JSON request for method with no parameters.
		return new Updateone[] { new Updateone2json(method, new String[][] {}) };
	}

	@Test
	public void replyReachesDisposeMessageUnderTheLoadingDialog() throws Exception {
		login("张三");
		F.setAutoPost();
		Probe probe = start(Probe.class, new Intent());
		probe.loadData(request("UserCenterApi/MyInfo"));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof DialogLoading && loading.isShowing());
		assertEquals("加载中", ((TextView) loading.findViewById(R.id.tv_loading)).getText().toString());
		assertTrue(waitFor(() -> probe.son != null));
		assertEquals("UserCenterApi/MyInfo", probe.son.mgetmethod);
		assertEquals("张三", ((JSONObject) probe.son.build).getJSONObject("data").getString("staffName"));
		assertFalse(loading.isShowing());
	}

	@Test
	public void failuresShowTheErrorDialog() throws Exception {
		Probe probe = start(Probe.class, new Intent());
		String port = F.Port;
		// Binding to port 0 gets a free port, and closing the socket at once leaves nothing
		// listening there, so the request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			F.Port = String.valueOf(closed.getLocalPort());
		}
		probe.loadData(request("UserCenterApi/MyInfo"));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(waitForToast("网络不稳定……"));
		assertFalse(loading.isShowing());
		// A connection failure shows only the toast, with no alert dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Any other failure, here the server's 404 for an unknown path, is shown with its status text.
		F.Port = port;
		probe.loadData(request("NoSuchApi"));
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(alert).getTitle().toString());
		assertEquals("Not Found", shadowOf(alert).getMessage().toString());
		assertFalse(loading.isShowing());
	}
}
