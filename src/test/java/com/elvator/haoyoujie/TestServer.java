package com.elvator.haoyoujie;

import android.content.Context;
import android.os.AsyncTask;

import com.elvator.haoyoujie.app.TimeCache;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServer;

/**
 * Shared test helper: the stand-in API server in-process on a free port, with the API setting
 * (system property api.server) pointed at it, and accounts signed in the way the app does.
 */
public final class TestServer {

	private static ApiServer server;

	private TestServer() {
	}

	/** Starts the server once and points the setting at it. */
	public static synchronized ApiServer start() {
		try {
			if (server == null)
				server = ApiServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("api.server", server.url());
		return server;
	}

	/**
	 * Logs the account in through WeiboContext, registering it first when the e-mail is new.
	 * Returns the login answer's data: token, uid, nick, name, password (the IM password).
	 */
	public static JSONObject account(String email, String nick, String pwd) throws Exception {
		start();
		WeiboContext wc = WeiboContext.getInstance();
		JSONObject res = new JSONObject(wc.login(email, pwd));
		if (res.getInt("ret") != 0)
			res = new JSONObject(wc.regist(nick, pwd, null, "1", "1990", "1", "1", null, null,
					null, email, null, null, null, null, null, null, null, null, null));
		TimeCache.getInstance().setServerTimestamp(res.getLong("timestamp"));
		return res.getJSONObject("data");
	}

	/**
	 * account(), then saves what LoginActivity saves after a login (token, uid, IM password, the
	 * encrypted name and password, UserData), so screens start signed in. Returns the data.
	 */
	public static JSONObject signIn(Context con, String email, String nick, String pwd)
			throws Exception {
		// tasks of earlier tests' screens write UserData when they end: let them end first
		AsyncTask<Void, Void, Void> mark = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}
		};
		mark.execute();
		await(() -> mark.getStatus() == AsyncTask.Status.FINISHED);
		JSONObject data = account(email, nick, pwd);
		UserData u = UserData.getInstance();
		u.token = data.getString("token");
		u.hyj_token = data.getString("haoyoujie_token");
		u.nick = data.getString("nick");
		u.name = data.getString("name");
		u.loginImPwd = data.optString("password");
		u.uid = data.getString("uid");
		SaveLoginParam.saveToken(con, u.token);
		SaveLoginParam.saveUid(con, u.uid, u.loginImPwd);
		SaveLoginParam.saveParam(con, email, pwd);
		return data;
	}

	/**
	 * Points the API setting at a loopback server that answers every request with an HTML error
	 * page (status 200, as a proxy's page comes); start() points it back.
	 */
	public static void answerWithAnErrorPage() throws Exception {
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", x -> {
			byte[] b = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		page.start();
		System.setProperty("api.server", "http://" + page.getAddress().getHostString() + ":" + page.getAddress().getPort());
	}

	/**
	 * Waits for background work (AsyncTasks, threads posting to the main looper): idles the main
	 * looper until done answers true, for at most 10 seconds, then fails.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("still waiting after 10 s");
			Thread.sleep(20);
		}
	}
}
