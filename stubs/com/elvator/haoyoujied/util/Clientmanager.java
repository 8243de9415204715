/*
 * Stand-in for the native IM client library (JNI) behind Clientmanager, which can't be had: a small
 * working replacement with the members MessageService calls. It relays through the stand-in API
 * server's message endpoints (/im/login, send, recv, file), polls for incoming messages and
 * reports them to CallBackJni, file progress to CallBackProg and a lost connection or a refused
 * login to CallBackLoginOut.
 */
package com.elvator.haoyoujied.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Clientmanager {
	/** Text of the last error, filled by ImProxyGetLastError. */
	public byte[] pszmsgBuff = new byte[0];

	private CallBackJni callBackJni;
	private CallBackLoginOut callBackLoginOut;
	private CallBackProg callBackProg;
	private String downloadDir;
	private String base, uid, pwd, port;
	private String lastError = "";
	private volatile Thread poller;

	public int IMInitClient(CallBackJni jni, CallBackLoginOut loginOut, CallBackProg prog, byte[] path) {
		callBackJni = jni;
		callBackLoginOut = loginOut;
		callBackProg = prog;
		downloadDir = new String(path);
		return 0;
	}

	/** host is the server's base URL (the API server setting) or a bare host name used with port. */
	public int LoginServer(String host, String uid, String pwd, String port, int type) {
		this.base = host.startsWith("http") ? host : "http://" + host + ":" + port;
		this.uid = uid;
		this.pwd = pwd;
		this.port = port;
		try {
			JSONObject res = call("/im/login", auth(), null);
			if (res.getInt("ret") != 0) {
				lastError = res.optString("msg");
				return -1;
			}
		} catch (Exception e) {
			lastError = String.valueOf(e);
			return -1;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				poll(Thread.currentThread());
			}
		}, "im-poll-" + uid);
		t.setDaemon(true);
		poller = t;
		t.start();
		return 0;
	}

	public int ReLoginServer() {
		LogoutServer();
		return base == null ? -1 : LoginServer(base, uid, pwd, port, 1);
	}

	public int LogoutServer() {
		Thread t = poller;
		poller = null;
		if (t == null) {
			return 0;
		}
		t.interrupt();
		return 0;
	}

	public int ImProxyGetLastError(int size) {
		byte[] b = lastError.getBytes();
		pszmsgBuff = b.length > size ? java.util.Arrays.copyOf(b, size) : b;
		return pszmsgBuff.length;
	}

	/** kind 0 sends text; other kinds send the file at the path text, reporting its upload to CallBackProg. */
	public int SendMsgToFriend(long friendUid, int kind, String text) {
		try {
			String body = auth() + "&to=" + friendUid + "&kind=" + kind;
			String md5 = null;
			byte[] data = null;
			if (kind == 0) {
				body += "&text=" + enc(text);
			} else {
				data = read(new FileInputStream(text));
				md5 = md5(data);
				body += "&text=" + enc(new File(text).getName()) + "&md5=" + md5;
			}
			JSONObject res = call("/im/send", body, data);
			if (res.getInt("ret") != 0) {
				lastError = res.optString("msg");
				return -1;
			}
			if (md5 != null && callBackProg != null) {
				callBackProg.Progress(md5.getBytes(), 100);
			}
			return 0;
		} catch (Exception e) {
			lastError = String.valueOf(e);
			return -1;
		}
	}

	/**
	 * Fetches the file with this md5 into the local path fileName on a thread of its own, reporting
	 * 0, 100 or 200 (failed) to CallBackProg. Returns 1 when the file is already there.
	 */
	public int ImUserGetFile(long senderUid, int sendTime, int kind, final byte[] md5, final byte[] fileName) {
		final File f = new File(new String(fileName));
		if (f.exists()) {
			return 1;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				callBackProg.Progress(md5, 0);
				try {
					byte[] data = fetch("/im/file", auth() + "&md5=" + enc(new String(md5)));
					f.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(f);
					os.write(data);
					os.close();
					callBackProg.Progress(md5, 100);
				} catch (Exception e) {
					lastError = String.valueOf(e);
					callBackProg.Progress(md5, 200);
				}
			}
		}).start();
		return 0;
	}

	private void poll(Thread self) {
		while (poller == self) {
			try {
				JSONObject res = call("/im/recv", auth(), null);
				if (res.getInt("ret") != 0) {
					// the login is refused now (the password was changed elsewhere)
					if (poller == self) {
						poller = null;
						callBackLoginOut.LoginOut(0);
					}
					return;
				}
				JSONArray info = res.getJSONArray("data");
				for (int i = 0; i < info.length(); i++) {
					JSONObject m = info.getJSONObject(i);
					int kind = m.getInt("kind");
					String text = m.getString("text");
					long from = m.getLong("from");
					long sendTime = m.getLong("send_time") / 1000;
					if (kind == 0) {
						callBackJni.RecvMsg(from, 0, sendTime, text.getBytes("UTF-8"), null);
					} else {
						String path = downloadDir + File.separator + text;
						callBackJni.RecvMsg(from, kind, sendTime, path.getBytes(), m.getString("md5").getBytes());
					}
				}
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				lastError = String.valueOf(e);
				if (poller == self) {
					poller = null;
					callBackLoginOut.LoginOut(1);
				}
				return;
			}
		}
	}

	private String auth() throws Exception {
		return "uid=" + enc(uid) + "&pwd=" + enc(pwd);
	}

	/** POSTs the form fields, with file (if not null) as the multipart part "file"; returns the JSON answer. */
	private JSONObject call(String path, String fields, byte[] file) throws Exception {
		return new JSONObject(new String(post(path, fields, file), "UTF-8"));
	}

	private byte[] fetch(String path, String fields) throws Exception {
		return post(path, fields, null);
	}

	private byte[] post(String path, String fields, byte[] file) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (file == null) {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			body.write(fields.getBytes("UTF-8"));
		} else {
			String b = "----im" + System.nanoTime();
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			for (String kv : fields.split("&")) {
				String[] p = kv.split("=", 2);
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
						+ URLDecoder.decode(p[1], "UTF-8") + "\r\n").getBytes("UTF-8"));
			}
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(file);
			body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		}
		OutputStream os = c.getOutputStream();
		os.write(body.toByteArray());
		os.close();
		int code = c.getResponseCode();
		if (code >= 400) {
			c.disconnect();
			throw new java.io.IOException("HTTP " + code);
		}
		byte[] data = read(c.getInputStream());
		c.disconnect();
		return data;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
