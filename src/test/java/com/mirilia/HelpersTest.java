/*
 * Tests HttpHelper and login against an HttpServer the test starts itself on a free local port,
 * then PullToRefreshLayout driven by synthetic drags. The server records every request as "METHOD
 * path body" and answers with whatever status and reply the test last set. The app's requests name
 * its own host, so the JVM proxy properties send them to this server, and these properties are
 * cleared after every test. The status and reply fields are volatile because the test thread
 * changes them while the server's thread reads them.
 */
package com.mirilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.LoginingActivity;
import com.mirilia.activity.RegisterActivity;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;
import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.util.AppSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** HttpHelper against a server of the test's own, pull-to-refresh, and settings that outlive a screen. */
public class HelpersTest extends AppTest {

	private HttpServer server;
	/** "METHOD path body" of each request the server got. */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Volatile because the handler reads the status and reply on the server's own thread.
	 */
	private volatile int status = 200;
	private volatile String reply = "{\"status\":\"success\"}";

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				// The whole request body is read to its end before the reply is sent.
				for (int n; (n = in.read(b)) != -1;) {
					body.write(b, 0, n);
				}
				// getPath leaves out any query string, so only the path and the form body are
				// recorded.
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body.toString("UTF-8"));
				byte[] out = reply.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				// The declared length matches the reply bytes exactly, and the headers must be
				// sent before the body is written.
				ex.sendResponseHeaders(status, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				// Closing the response body ends the exchange.
				os.close();
			}
		});
		server.start();
		// MydoPostAsyn always names the app's own host; the test's server takes its requests as a proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		// Clearing the proxy keeps later tests from sending requests to a server that has stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private static String toastText() {
		// The app's toasts use a custom view, so the text is read from its toast_message view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}

	private LoginingActivity logIn(String password) {
		LoginingActivity login = Robolectric.buildActivity(LoginingActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText("13800000009");
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.logn_btn).performClick();
		return login;
	}

	@Test
	public void postReachesNewestScreenWithCallersCode() throws Exception {
		reply = "{\"status\":\"success\",\"data\":{\"id\":\"u9\",\"phone\":\"13800000009\",\"nick\":\"游客\",\"logoimg\":\"upload/head/u9.jpg\"}}";
		// A RegisterActivity is open before the login screen, so the login reply must reach the
		// screen started after it.
		Robolectric.buildActivity(RegisterActivity.class).setup();
		final LoginingActivity login = logIn("西安123456");
		waitFor(() -> login.isFinishing());

		// the typed password goes into the form body URL-encoded
		assertTrue(requests.contains("POST /app/account!loginApp phone=13800000009&password=%E8%A5%BF%E5%AE%89123456"));
		assertEquals("登录成功！", toastText());
		// The user id stored is the id field of the reply's data object.
		assertEquals("u9", AppSettings.getPrefString(RuntimeEnvironment.getApplication(), "userid", ""));
		// The stored phone fills a new login screen.
		LoginingActivity again = Robolectric.buildActivity(LoginingActivity.class).setup().get();
		assertEquals("13800000009", ((EditText) again.findViewById(R.id.phone)).getText().toString());
	}

	@Test
	public void failuresGiveAFailedReply() throws Exception {
		// A 500 status makes the login show the general failure toast and keeps the screen open.
		status = 500;
		final LoginingActivity login = logIn("123456");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络或数据异常", toastText());
		assertFalse(login.isFinishing());

		// A full url: the reply comes once, a refused connection gives a failed reply.
		status = 200;
		reply = "{\"status\":\"success\",\"totalNum\":0,\"data\":[]}";
		final AtomicInteger calls = new AtomicInteger();
		final List<String> results = new ArrayList<String>();
		HttpHelper.CallBack callBack = new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				calls.incrementAndGet();
				results.add(result);
			}
		};
		String own = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/business!queryTuanList";
		// The params start with "&", and the recorded body shows that this "&" is dropped and that
		// the value is sent as plain UTF-8, not percent-encoded as in the login form.
		HttpHelper.doPostAsyn(own, "&keywords=西安", callBack);
		waitFor(() -> calls.get() == 1);
		assertEquals(reply, results.get(0));
		assertTrue(requests.contains("POST /app/business!queryTuanList keywords=西安"));

		// Binding a ServerSocket and closing it again gives a port where nothing listens, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		HttpHelper.doPostAsyn("http://127.0.0.1:" + port + "/app/x", "/&a=b", callBack);
		waitFor(() -> calls.get() == 2);
		// The failed reply parses to state "0".
		HashMap<String, String> state = ParseDatas.parseNetDataState(results.get(1));
		assertEquals("0", state.get("state"));
		// The sleep followed by a main-looper idle gives a second delivery time to arrive, and the
		// count must still be 2.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, calls.get());
	}

	private static void drag(View view, float fromY, float toY) {
		// One ACTION_DOWN, twenty moves 10 ms apart and ACTION_UP at 220 ms. Each move covers a
		// twentieth of the way, so 50 to 400 moves 17.5 px per step and ends at 400 on step 20.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesAndPullUpAtTheEndLoadsMore() throws Exception {
		// A plain Activity shows the shared refresh layout, so only PullToRefreshLayout's own
		// behaviour is tested.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		screen.setContentView(R.layout.public_refresh_listview);
		PullToRefreshLayout layout = (PullToRefreshLayout) screen.findViewById(R.id.refresh_view);
		ListView list = (ListView) screen.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("行 " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1, rows));
		final List<String> calls = new ArrayList<String>();
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout l) {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout l) {
				calls.add("more");
			}
		});
		// Idling lets the layout pass run so the header and footer text views exist and are
		// placed.
		shadowOf(Looper.getMainLooper()).idle();
		TextView head = (TextView) screen.findViewById(R.id.tishi_tv);
		TextView foot = (TextView) screen.findViewById(R.id.loadstate_tv);

		drag(layout, 50, 400);
		assertEquals(Collections.singletonList("refresh"), calls);
		assertEquals("正在刷新…", head.getText().toString());
		// While refreshing, the header pushes the list down; after refreshFinish and two seconds
		// of idling the header hides again and the list top returns to 0.
		assertTrue(list.getTop() > 0);
		layout.refreshFinish(PullToRefreshLayout.SUCCEED);
		assertEquals("刷新成功", head.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, list.getTop());
		assertEquals("下拉刷新", head.getText().toString());

		// Not at the end: the list scrolls, nothing loads.
		drag(layout, 400, 50);
		assertEquals(1, calls.size());
		// Selecting the last of the 40 rows puts the list at its end, so the next upward drag
		// counts as pull-up.
		list.setSelection(rows.size() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(layout, 400, 50);
		assertEquals("more", calls.get(1));
		assertEquals("正在加载…", foot.getText().toString());
		// FAIL shows the failure text, and the footer hides again after two seconds of idling.
		layout.loadmoreFinish(PullToRefreshLayout.FAIL);
		assertEquals("加载失败", foot.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, list.getTop());
	}
}
