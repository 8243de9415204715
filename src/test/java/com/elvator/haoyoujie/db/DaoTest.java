/*
 * Checks the local storage layer on Robolectric's application: messages and users in the database,
 * cached JSON answers and saved login values. Before each test, setUp clears DBHelper's static
 * instance, so each DAO opens its database through the new application context. The message test
 * follows one conversation from sender "1" to receiver "2". It covers how messages are stored and
 * paged, how a read status lowers the unread list, and how the per-user unread counter feeds the
 * chat list until deleting the sender's messages resets it.
 */
package com.elvator.haoyoujie.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.elvator.haoyoujie.bean.JsonCache;
import com.elvator.haoyoujie.bean.Message;
import com.elvator.haoyoujie.bean.User;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// DBHelper keeps one instance for the process; each test gets a fresh application.
		Field f = DBHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a message from "1" to "2", with the send time stored as the decimal text of the given
	 * millis (1000 becomes "1000").
	 */
	private Message msg(String uuid, String text, int status, long time) {
		Message m = new Message();
		m.setUuid(uuid);
		m.setSender("1");
		m.setReceiver("2");
		m.setTextMsg(text);
		m.setStatus(status);
		m.setSendTime(String.valueOf(time));
		return m;
	}

	@Test
	public void messagesAreStoredEncryptedPagedAndCountedAsUnread() {
		MessageDao dao = new MessageDao(ctx);
		dao.add(msg("a", "你好", 0, 1000));
		dao.add(msg("b", "second", 0, 2000));
		// Status 8 is left out of the paged list and of the total, so two of the three messages
		// count.
		dao.add(msg("c", "voice", 8, 3000));
		// the text column holds cipher text, read back as the text
		android.database.Cursor c = dao.db.rawQuery("select text_msg from t_message where _uuid=?", new String[] { "a" });
		c.moveToFirst();
		assertNotEquals("你好", c.getString(0));
		c.close();
		// Arguments are sender, receiver and page number; page 1 starts with the oldest message,
		// sent at 1000.
		List<Message> page = dao.query("1", "2", 1);
		assertEquals(2, page.size()); // status 8 (voice still downloading) is not listed
		assertEquals("你好", page.get(0).getTextMsg()); // oldest first on the first page
		assertEquals(2, dao.queryTotal("1", "2"));
		assertEquals(2, dao.queryMyUnRead("1", "2").size());

		// Only the uuid and the new status matter here: after the update, "a" no longer counts as
		// unread and "b" is the one left.
		Message read = msg("a", null, 3, 0);
		dao.updateReaded(read);
		assertEquals(3, dao.findByUuid("a").getStatus());
		assertEquals(1, dao.queryMyUnRead("1", "2").size());

		UserDao users = new UserDao(ctx);
		User u = new User();
		u.setUid("2");
		u.setNick("小明");
		u.setIconUrl("/h.jpg");
		// Each unreadPlus adds one to the stored counter, 0 to 1 to 2. The second addOrUpdate
		// changes the nick but not the counter.
		users.addOrUpdate(u);
		users.unreadPlus("2");
		users.unreadPlus("2");
		u.setNick("小明2");
		users.addOrUpdate(u); // keeps the stored unread count
		assertEquals(2, users.find("2").unread);
		// The unread count for "1" matches user "2"'s counter of 2, not the message statuses,
		// which by now leave only one unread.
		assertEquals(2, dao.queryUnreadCount("1"));
		List<Message> last = dao.queryLastChatList("1");
		assertEquals(1, last.size());
		assertEquals("小明2", last.get(0).getUserName());
		assertEquals(2, last.get(0).receiverUnread);

		// Deleting sender "1"'s messages also resets the partner's counter to 0.
		dao.delSenderMsg("1");
		assertEquals(0, users.find("2").unread);
		assertEquals(0, dao.queryTotal("1", "2"));
	}

	@Test
	public void loginParamsAreSavedEncryptedAndCleared() {
		SaveLoginParam.saveParam(ctx, "a@b.com", "secret");
		SaveLoginParam.saveUid(ctx, "7", "impwd");
		SaveLoginParam.saveSexFlag(ctx, "2");
		// The password is stored under the key "ps" in the "loginparam" preferences in a form that
		// differs from the plain text, yet getParam returns the plain text.
		assertNotEquals("secret", ctx.getSharedPreferences("loginparam", 0).getString("ps", null));
		String[] p = SaveLoginParam.getParam(ctx);
		assertEquals("a@b.com", p[0]);
		assertEquals("secret", p[1]);
		// Clearing removes the login pair and the uid, but the sex flag survives.
		SaveLoginParam.clearParam(ctx);
		assertNull(SaveLoginParam.getParam(ctx)[0]);
		assertNull(SaveLoginParam.getUid(ctx)[0]);
		assertEquals("2", SaveLoginParam.getSexFlag(ctx));
	}

	@Test
	public void jsonCacheKeepsOneAnswerPerUrl() {
		// Rows are keyed by URL: a second addOrUpdate for the same URL replaces the JSON, and an
		// unknown URL gives null.
		JsonCacheDao dao = new JsonCacheDao(ctx);
		JsonCache j = new JsonCache();
		j.setUrl("/api/x");
		j.setJson("{\"v\":1}");
		dao.addOrUpdate(j);
		j.setJson("{\"v\":2}");
		dao.addOrUpdate(j);
		assertEquals("{\"v\":2}", dao.find("/api/x").getJson());
		assertNull(dao.find("/api/y"));
		dao.clear();
		assertNull(dao.find("/api/x"));
	}
}
