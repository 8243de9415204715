/*
 * Runs two end-to-end flows for the signed-in user A against the API server's accounts and IM
 * relay. The first is chat with friend B; the second is A's visitor and system message lists. B's
 * side is played by plain HTTP posts to the relay's /im paths through im and imFile. A's side is
 * driven through NewHyjActivity, MyFriends, IM_Chat and TSysMessage under Robolectric. Each step
 * polls with TestServer.await until the screens or the server catch up. front sets the top task
 * that ActivityManager reports; the chat test changes it to steer whether B's message lands in the
 * chat or as a notification.
 */
package com.elvator.haoyoujie.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.Screens;
import com.elvator.haoyoujie.Start;
import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.bean.Message;
import com.elvator.haoyoujie.control.Task;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.DBHelper;
import com.elvator.haoyoujie.db.MessageDao;
import com.elvator.haoyoujie.gps.MLocation;
import com.elvator.haoyoujie.service.MessageService;
import com.elvator.haoyoujie.ui.IM_Chat;
import com.elvator.haoyoujie.ui.ImagePreview;
import com.elvator.haoyoujie.ui.ImageViewAct;
import com.elvator.haoyoujie.ui.NewHyjActivity;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

/** Jobs 12 and 13: friends, chat through MessageService, recent contacts; system messages, visitors. */
@RunWith(RobolectricTestRunner.class)
public class FriendsChatMessagesTest {
	/**
	 * The login password for every account here. The relay instead takes the IM password found in
	 * the login data.
	 */
	private static final String PWD = "secret9";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// DBHelper keeps one instance for the process; each test gets a fresh application.
		Field f = DBHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		app = RuntimeEnvironment.getApplication();
		// the new-message sound (raw/sf) as the media player here can play it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.sf)), new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/**
	 * The main screen logs A into IM; B's message raises the unread count on the side bar and shows
	 * in MyFriends' recent contacts; the contact opens the chat, which clears the count.
	 */
	@Test
	public void chatReachesTheOtherUserAndShowsInChatFriendsAndRecentContacts() throws Exception {
		JSONObject b = TestServer.account("chat.b@example.com", "小B", PWD);
		JSONObject a = TestServer.signIn(app, "chat.a@example.com", "小A", PWD);
		// A adds B with relation value "2", which puts B in A's friend list.
		WeiboContext.getInstance().add_friend(a.getString("token"), b.getString("uid"), "2");
		MLocation pos = new MLocation(); // where B's phone last reported itself
		pos.setLatitude(22.55);
		pos.setLongitude(113.93);
		// B's reported position lets A's friend row show a distance, which the 米/公里 pattern below
		// checks.
		WeiboContext.getInstance().set_position(pos, b.getString("token"));
		// tasks other tests queued (e.g. a logout) while no service ran are not this test's
		for (String q : new String[] { "otherQueue", "receiptMsgQueue", "sendMsgQueue", "progressQueue" }) {
			// These queues are static, so they outlive earlier tests run in the same process;
			// reflection reaches them to empty them.
			Field f = MessageService.class.getDeclaredField(q);
			f.setAccessible(true);
			((java.util.Collection<?>) f.get(null)).clear();
		}
		// Only create() runs, so the service lives for the rest of the test with its queues
		// emptied just above.
		Robolectric.buildService(MessageService.class).create();
		NewHyjActivity main = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		front(NewHyjActivity.class); // what the system reports as the screen in front
		// B sends nothing until UserData reports A's IM login.
		TestServer.await(() -> UserData.getInstance().isImIsLogin());

		// B's IM client sends A a text: uuid, "0", text
		im("/im/send", b, "to=" + a.getString("uid") + "&kind=0&text="
				+ URLEncoder.encode(UUID.randomUUID() + "0你好，小A", "UTF-8"));
		// Side bar item (1, 2) is the friends entry. Its texts are the label plus an unread count,
		// e.g. ["好友","1"] after one message, and just ["好友"] once it is read.
		View friendsItem = Start.sideBarOf(main).getItemView(1, 2);
		TestServer.await(() -> Screens.texts(friendsItem).equals(java.util.Arrays.asList("好友", "1")));
		Screens.tap(friendsItem);
		MyFriends friends = (MyFriends) main.getCurrentView();
		ListView friendList = ((PullToRefreshListView) friends.findViewById(R.id.listView_friend)).getRefreshableView();
		TestServer.await(() -> texts(friendList).contains("小B"));
		// At least one row text must end in a distance unit followed by "|", e.g. "120米|".
		assertTrue(texts(friendList).toString(), texts(friendList).stream().anyMatch(t -> t.matches(".*(米|公里)\\|")));
		// Tab 1 of MyFriends is the recent contacts list.
		friends.onNavigationBarClick(1, null, null);
		ListView contacts = (ListView) friends.findViewById(R.id.last_contact_list);
		// The contact row shows B's nick, the last text and an unread count of 1.
		TestServer.await(() -> texts(contacts).containsAll(java.util.Arrays.asList("小B", "你好，小A", "1")));

		// rowView lays the list out so that performItemClick gets a real row view.
		contacts.performItemClick(rowView(contacts, 0), 0, 0);
		// IM_Chat is reported as the top screen before the chat opens.
		front(IM_Chat.class);
		IM_Chat chat = (IM_Chat) Screens.open(shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) chat.findViewById(R.id.im_listview);
		// Reading the chat clears the count, so the friends entry drops back to its label alone.
		TestServer.await(() -> texts(list).contains("你好，小A")
				&& Screens.texts(friendsItem).equals(java.util.Arrays.asList("好友")));

		((EditText) chat.findViewById(R.id.et_content)).setText("收到，小B");
		chat.findViewById(R.id.btn_submit_im).performClick();
		// Waits for both the sent text and the 送达 label to show.
		TestServer.await(() -> texts(list).contains("收到，小B") && texts(list).contains("送达"));
		List<String> got = new ArrayList<String>();
		// got keeps growing across polls, so a message seen in any earlier poll still counts.
		// Relay texts are a uuid, then the kind digit, then the text, hence the match on "0收到，小B".
		TestServer.await(() -> {
			JSONArray l = new JSONObject(im("/im/recv", b, "")).getJSONArray("data");
			for (int i = 0; i < l.length(); i++)
				got.add(l.getJSONObject(i).getString("text"));
			return got.stream().anyMatch(t -> t.endsWith("0收到，小B"));
		});

		// B sends a photo: a placeholder until tapped, then fetched (md5 checked); a second tap opens it
		byte[] pic = "一张照片".getBytes("UTF-8");
		// Kind 1 is the photo here. The list then holds four items, with the photo at position 3.
		imFile(b, a.getString("uid"), 1, "p.jpg", pic);
		TestServer.await(() -> list.getAdapter().getCount() == 4);
		// The first tap fetches the photo; the wait ends when its message status reads 6.
		list.getAdapter().getView(3, null, list).findViewById(R.id.tl_chat).performClick();
		TestServer.await(() -> ((Message) list.getAdapter().getItem(3)).getStatus() == 6);
		// A second tap on a freshly built row starts ImageViewAct. Its "data" extra is a path to
		// the same bytes B sent.
		list.getAdapter().getView(3, null, list).findViewById(R.id.tl_chat).performClick();
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageViewAct.class.getName(), viewer.getComponent().getClassName());
		assertArrayEquals(pic, Files.readAllBytes(Paths.get(viewer.getStringExtra("data"))));
		// and a 3-second voice message, fetched at once and shown with its length
		imFile(b, a.getString("uid"), 4, "3_v.amr", "声音".getBytes("UTF-8"));
		// The voice row is awaited with the "3''" label; its file name starts with 3.
		TestServer.await(() -> texts(list).contains("3''"));

		// A sends a photo (as ImagePreview hands it back): uploaded, B's client fetches it by its md5
		File mine = File.createTempFile("mine", ".jpg");
		Files.write(mine.toPath(), "我的照片".getBytes("UTF-8"));
		Intent preview = new Intent(chat, ImagePreview.class);
		// Starting ImagePreview for CODE_OK and then handing back RESULT_OK with a file path gives
		// IM_Chat the picture without ImagePreview running.
		chat.startActivityForResult(preview, IM_Chat.CODE_OK);
		shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("data", mine.getPath()));
		// The last adapter item is A's photo; the wait ends when its status reads 6.
		TestServer.await(() -> ((Message) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getStatus() == 6);
		List<JSONObject> inbox = new ArrayList<JSONObject>();
		// Only kind-1 entries from B's inbox are kept. The first one's text must be the file name,
		// and fetching its md5 must return the file's content.
		TestServer.await(() -> {
			JSONArray l = new JSONObject(im("/im/recv", b, "")).getJSONArray("data");
			for (int i = 0; i < l.length(); i++)
				if (l.getJSONObject(i).getInt("kind") == 1)
					inbox.add(l.getJSONObject(i));
			return !inbox.isEmpty();
		});
		assertEquals(mine.getName(), inbox.get(0).getString("text"));
		assertEquals("我的照片", im("/im/file", b, "md5=" + inbox.get(0).getString("md5")));

		// B blocks A: the relay refuses A's next message, which shows as failed
		WeiboContext.getInstance().add_friend(b.getString("token"), a.getString("uid"), "3");
		((EditText) chat.findViewById(R.id.et_content)).setText("还在吗");
		chat.findViewById(R.id.btn_submit_im).performClick();
		// The refused message must show with the 失败 label.
		TestServer.await(() -> texts(list).contains("还在吗") && texts(list).contains("失败"));

		// with another screen in front, B's next message comes as a notification that opens the chat
		front(ImageViewAct.class);
		im("/im/send", b, "to=" + a.getString("uid") + "&kind=0&text=" + URLEncoder.encode(UUID.randomUUID() + "0在吗", "UTF-8"));
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification id is B's uid read as an int.
		int id = Integer.parseInt(b.getString("uid"));
		TestServer.await(() -> nm.getNotification(id) != null);
		// The ticker has the form "nick:text".
		assertEquals("小B:在吗", nm.getNotification(id).tickerText.toString());
		assertEquals(IM_Chat.class.getName(),
				shadowOf(nm.getNotification(id).contentIntent).getSavedIntent().getComponent().getClassName());

		// back in the recent contacts (refreshed on leaving the chat) the conversation is deleted
		chat.findViewById(R.id.btn_top_left).performClick();
		// Leaving the chat refreshes the contacts, which then show the newest text.
		TestServer.await(() -> texts(contacts).contains("在吗"));
		// btn_del switches the list to edit mode; item_oper on row 0 then deletes that
		// conversation.
		friends.findViewById(R.id.btn_del).performClick();
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.item_oper).performClick();
		// The list hides once it is empty, and MessageDao confirms the stored chat list for A is
		// empty too.
		TestServer.await(() -> contacts.getVisibility() == View.GONE);
		assertTrue(new MessageDao(app).queryLastChatList(a.getString("uid")).isEmpty());

		// Queues a logout task of type Other with MessageService. A later test that runs the chat
		// flow empties such queued tasks before starting its service.
		task(MessageService.LOGOUT_ACTION, Task.TaskType.Other);
	}

	@Test
	public void systemMessagesAndVisitorsShowAndDelete() throws Exception {
		JSONObject b = TestServer.account("msg.b@example.com", "访客B", PWD);
		JSONObject a = TestServer.signIn(app, "msg.a@example.com", "主人A", PWD);
		// B visits A's profile and adds A as a friend. These become A's visitor entry and a system
		// message.
		WeiboContext.getInstance().addVisitor(b.getString("token"), a.getString("uid"));
		WeiboContext.getInstance().add_friend(b.getString("token"), a.getString("uid"), "2");

		NewHyjActivity main = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		// Side bar item (1, 4) opens the TSysMessage view.
		Screens.tap(Start.sideBarOf(main).getItemView(1, 4));
		TSysMessage screen = (TSysMessage) main.getCurrentView();
		ListView visitors = ((PullToRefreshListView) screen.findViewById(R.id.listView_vistors)).getRefreshableView();
		TestServer.await(() -> texts(visitors).containsAll(java.util.Arrays.asList("访客B", "查看了你的个人资料")));
		deleteFirst(screen, visitors);
		TestServer.await(() -> !texts(visitors).contains("访客B"));
		// The server's own visitor list for A must no longer include B.
		assertFalse(WeiboContext.getInstance().Get_Vistors("0", "10", a.getString("uid")).contains("访客B"));

		// Tab 1 is the official and system message list.
		screen.onNavigationBarClick(1, null, null);
		ListView sys = ((PullToRefreshListView) screen.findViewById(R.id.listView_official)).getRefreshableView();
		TestServer.await(() -> texts(sys).containsAll(java.util.Arrays.asList("访客B", "添加了您为好友")));
		deleteFirst(screen, sys);
		TestServer.await(() -> !texts(sys).contains("访客B"));
		// The server's message list for A must no longer include B.
		assertFalse(WeiboContext.getInstance().GetPrivateList(a.getString("token"), "1", "0").contains("访客B"));
	}

	/** 删除 (edit mode), tick the first row, 删除 again and confirm. */
	private void deleteFirst(TSysMessage screen, ListView list) throws Exception {
		TextView del = (TextView) screen.findViewById(R.id.btn_del);
		del.performClick();
		// Position 1 is the first data row, because the pull header takes position 0.
		list.performItemClick(rowView(list, 1), 1, 1);
		del.performClick();
		// Confirms the deletion in the dialog the second click opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void front(Class<?> activity) {
		// A single running task whose top activity is the given class, which is what
		// ActivityManager then reports to the app.
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	private static void task(int id, Task.TaskType type) {
		// The task carries an empty parameter map, and its type is set before it is queued.
		Task t = new Task(id, new HashMap<String, Object>());
		t.setType(type);
		MessageService.addTask(t);
	}

	private static View rowView(ListView list, int pos) {
		// The list has no child views until it is measured and laid out, here at 480×800 px.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Maps an adapter position to a child index: position 1 with the first visible position 0
		// gives child 1.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** The texts of every row the list's adapter draws. */
	private static List<String> texts(ListView list) {
		List<String> out = new ArrayList<String>();
		// getView with a null convert view builds every row anew, including rows that would be off
		// screen.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** B's IM client sending a photo or voice file: the form fields and the file part. */
	private static void imFile(JSONObject user, String to, int kind, String name, byte[] file) throws Exception {
		StringBuilder md5 = new StringBuilder();
		// Hex MD5 of the file, two lowercase digits per byte (e.g. 0x0a → "0a"), 32 characters in
		// all.
		for (byte x : MessageDigest.getInstance("MD5").digest(file))
			md5.append(String.format("%02x", x));
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start().url() + "/im/send").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
		StringBuilder sb = new StringBuilder();
		// Field names and values alternate, so the loop below steps by two.
		String[] f = { "uid", user.getString("uid"), "pwd", user.getString("password"), "to", to, "kind", "" + kind,
				"text", name, "md5", md5.toString() };
		for (int i = 0; i < f.length; i += 2)
			sb.append("--XX\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n");
		// The file part always carries filename p.jpg; the real name travels in the text field.
		sb.append("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\n");
		OutputStream os = c.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.write(file);
		// The closing boundary ends the multipart body.
		os.write("\r\n--XX--\r\n".getBytes("UTF-8"));
		os.close();
		// The relay must answer 200.
		assertEquals(200, c.getResponseCode());
	}

	/** What the other user's IM client sends to the relay. */
	private static String im(String path, JSONObject user, String fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start().url() + path).openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		// The form sends uid, the URL-encoded IM password from the login data, then the caller's
		// fields.
		os.write(("uid=" + user.getString("uid") + "&pwd=" + URLEncoder.encode(user.getString("password"), "UTF-8")
				+ "&" + fields).getBytes("UTF-8"));
		os.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		// /im/file answers with the raw file content rather than JSON, so it skips the ret check.
		if (path.equals("/im/file"))
			return bo.toString("UTF-8");
		// Every other path must answer with ret 0.
		assertEquals(0, new JSONObject(bo.toString("UTF-8")).getInt("ret"));
		return bo.toString("UTF-8");
	}
}
