package com.elvator.haoyoujie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.WeiboContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The checks PublishWeiboAct makes before it posts. */
@RunWith(RobolectricTestRunner.class)
public class PublishWeiboActTest {

	private PublishWeiboAct act;
	private EditText content;

	@Before
	public void setUp() throws Exception {
		TestServer.signIn(RuntimeEnvironment.getApplication(), "pub@t.cn", "小发", "pw");
		act = Robolectric.buildActivity(PublishWeiboAct.class).setup().get();
		content = (EditText) act.findViewById(R.id.content);
	}

	@Test
	public void postsTheTextToTheServer() throws Exception {
		content.setText("今天去爬山/h001");
		act.findViewById(R.id.btn_top_right).performClick();
		TestServer.await(act::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		String mine = WeiboContext.getInstance().getMyWeibo(UserData.getInstance().token, 0, 0, 10,
				0, null, 0, 1, 0, 0);
		assertTrue(mine, mine.contains("今天去爬山/h001"));
	}

	@Test
	public void emptyTextWithoutPhotoIsRefused() {
		content.setText("   ");
		act.findViewById(R.id.btn_top_right).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}

	@Test
	public void textStopsAt140AndTheCounterFollows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 140; i++)
			sb.append('字');
		content.setText(sb);
		content.setSelection(140);
		assertEquals("140/140", ((TextView) act.findViewById(R.id.tv_counter)).getText().toString());
		content.getText().append("多");
		assertEquals(sb.toString(), content.getText().toString());
		assertEquals("140/140", ((TextView) act.findViewById(R.id.tv_counter)).getText().toString());
	}
}
