/*
 * Resets the app's static state before each test, starts a new StubServer, stores its loopback
 * address through F.setPortIp, and stops the server afterwards. Subclasses drive activities with
 * the helpers: start builds one, view and started inspect it, and waitFor runs the main looper
 * until background work has posted its result. The nested providers and shadow let the photo steps
 * read real files.
 */
package com.draderel.lovepolling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.net.Uri;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.draderel.lovepolling.offline.OffLineDataManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/** Base of the app's tests: a fresh stand-in server and a logged-out app pointed at it through its own setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Reflection clears the OffLineDataManager singleton, so no instance from an earlier test
		// carries over.
		Field instance = OffLineDataManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Receivers of earlier tests' screens, never destroyed, would hear this test's broadcasts.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		// These F fields are static and outlive a test; the chained assignment empties all four.
		F.IP = F.Port = F.verify = F.currentData = "";
		F.userId = 0;
		F.hasModify = false;
		// Asked for port 0; the port actually bound is read back with port() for the app's setting
		// and for every request the tests send.
		server = StubServer.start(0);
		F.setPortIp(app(), "127.0.0.1", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
		// ImageLoader is a process-wide singleton; destroying it lets the next test's app
		// initialise it again.
		ImageLoader.getInstance().destroy();
	}

	protected static MApplication app() {
		return (MApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in on the server and stores the login as the login screen does. */
	protected void login(String user) throws Exception {
		// Posts the same form the login screen posts, always with password 123456, then stores the
		// userId and verify from the reply's data object with F.setLogin.
		Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/UserCenterApi/Login")
				.post(new FormBody.Builder().add("userName", user).add("password", "123456").build()).build();
		String body = new OkHttpClient().newCall(request).execute().body().string();
		JsonObject data = new Gson().fromJson(body, JsonObject.class).getAsJsonObject("data");
		F.setLogin(app(), data.get("userId").getAsInt(), data.get("verify").getAsString());
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static boolean waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each round first runs the tasks queued on the main looper, so replies that
			// background threads post there take effect before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				// The pause gives background threads time to work; an interrupt ends the wait as a
				// failure.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	protected static boolean waitForToast(String text) {
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity the given one started, or null. */
	protected static Intent started(Activity activity) {
		// Robolectric removes the intent it returns, so a second call for the same start gives
		// null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends View> T view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/** A loopback server that answers every request with reply(path), for replies the stand-in server never gives. */
	protected static HttpServer replying(Function<String, String> reply) throws IOException {
		// Port 0 lets the system pick a free loopback port, and backlog 0 takes the default.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", x -> {
			byte[] body = reply.apply(x.getRequestURI().getPath()).getBytes("UTF-8");
			// The length must be sent before the body is written; close ends the exchange.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		other.start();
		return other;
	}

	/** Draws the activity's window into target/screens/name.png. */
	protected static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero size, so a window not yet laid out still gets a 1x1
		// picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The device's media provider as far as a target-22 app's file:// camera output needs it: its scan call. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining members do nothing: no rows, no type, no inserts, and nothing deleted or
		 * updated.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The gallery: content://album/PATH opens the picture file at PATH and tells PATH as its DATA; content://drive/PATH tells none. */
	public static class Album extends MediaScan {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (!"album".equals(uri.getAuthority())) {
				// Only the album authority answers, so the same path under drive yields no DATA
				// column at all.
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opened read-only; a path with no file throws FileNotFoundException.
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/** The device's getBitmap, which reads the picture, for @Config(shadows = ...): Robolectric's makes a blank one for any uri. */
	@Implements(MediaStore.Images.Media.class)
	public static class ReadMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			try (InputStream in = resolver.openInputStream(uri)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					// A file that decodes to nothing is reported as an error rather than returned
					// as a null bitmap.
					throw new IOException("no picture at " + uri);
				}
				return bitmap;
			}
		}
	}

	/** Sets up the gallery and puts a 600x400 photo into it. */
	protected static File galleryPhoto() throws Exception {
		// Registered under both authorities, so one picture can be offered with or without a DATA
		// path.
		Robolectric.setupContentProvider(Album.class, "album");
		Robolectric.setupContentProvider(Album.class, "drive");
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}
}
