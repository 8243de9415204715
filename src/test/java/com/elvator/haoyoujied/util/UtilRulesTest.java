package com.elvator.haoyoujied.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elvator.haoyoujie.app.TimeCache;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void inputChecks() {
		assertTrue(StringUtil.isEmail("li.lei_1@mail.example.com"));
		assertFalse(StringUtil.isEmail("lilei@example"));
		assertFalse(StringUtil.isEmail("li lei@example.com"));
		assertFalse(StringUtil.isEmail("@example.com"));
		assertTrue(StringUtil.isNick("李雷_Lee2"));
		assertFalse(StringUtil.isNick("li-lei"));
		assertFalse(StringUtil.isNick(""));
	}

	@Test
	public void formats() {
		assertEquals("850米", StringUtil.formatDistance(850));
		assertEquals("1.5公里", StringUtil.formatDistance(1500));
		assertEquals("白羊座", StringUtil.date2Constellation(3, 1)); // April 1st, month is zero-based
		assertEquals("金牛座", StringUtil.date2Constellation(3, 20));
		assertEquals("摩羯座", StringUtil.date2Constellation(11, 25));
		assertEquals("摩羯座", DateUtil.calculateConstellation("1990-01-05"));
		assertEquals("广东", StringUtil.formatPro("广东省深圳市南山区科技园"));
		assertEquals("深圳", StringUtil.formatCity("广东省深圳市南山区科技园"));
		assertEquals("北京", StringUtil.formatPro("北京市朝阳区建国路"));
		assertEquals("朝阳", StringUtil.formatCity("北京市朝阳区建国路"));
		assertEquals("a<b> c", StringUtil.decode("a&lt;b&gt;&nbsp;c"));
		assertEquals("hi there", StringUtil.stripHtml(StringUtil.decode("&amp;lt;p&amp;gt;hi there&amp;lt;/p&amp;gt;")));
		assertEquals("1,2,3", StringUtils.ArrToString(new java.util.ArrayList<String>(java.util.Arrays.asList("1", "2", "3"))));
	}

	@Test
	public void agesFollowTheServerClock() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(2000, Calendar.JUNE, 15);
		TimeCache.getInstance().setServerTimestamp(c.getTimeInMillis() / 1000);
		assertEquals(2000, TimeCache.getInstance().getCurrentYear());
		assertEquals("20", StringUtil.formatAge(1980));
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -30);
		birth.add(Calendar.DAY_OF_MONTH, 1); // birthday tomorrow: still 29
		assertEquals(29, DateUtil.getAge(birth.getTime()));
		TimeCache.getInstance().setServerTimestamp(System.currentTimeMillis() / 1000);
	}

	@Test
	public void facesInTextBecomePictures() {
		String msg = "你好/微笑 /NO /无名";
		android.text.SpannableString s = TextUtil.decorateFaceInStr(new android.text.SpannableString(msg),
				RegexUtil.getStartAndEndIndex(msg, java.util.regex.Pattern.compile("\\/[\u4e00-\u9fa5a-zA-Z]{1,3}")),
				org.robolectric.RuntimeEnvironment.getApplication().getResources());
		android.text.style.ImageSpan[] spans = s.getSpans(0, s.length(), android.text.style.ImageSpan.class);
		assertEquals(2, spans.length); // "/无名" names no face and stays text
		assertEquals(2, s.getSpanStart(spans[0]));
		assertEquals("微笑", TextUtil.drawableIdToFaceName.get(String.valueOf(TextUtil.faceNameToDrawableId.get("微笑"))));
	}

	@Test
	public void requestResultsAreToldToTheUser() {
		android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		assertTrue(MessageUtils.resultToast(ctx, "{\"ret\":0}", "发送成功", "发送失败"));
		assertEquals("发送成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(MessageUtils.resultToast(ctx, "{\"ret\":3,\"msg\":\"请重新登录\"}", "发送成功", "发送失败"));
		assertEquals("发送失败:请重新登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(MessageUtils.resultToast(ctx, null, "发送成功", "发送失败"));
	}

	@Test
	public void digestsAndCipher() throws Exception {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getEncryptStringBy32("123456"));
		File f = File.createTempFile("voice", ".amr");
		FileOutputStream out = new FileOutputStream(f);
		out.write("123456".getBytes("UTF-8"));
		out.close();
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5.md5sum(f.getPath()));
		assertNull(Md5.md5sum(f.getPath() + ".missing"));

		String enc = DesUtils.encryptDES("聊天 text", "CHANGEME");
		assertNotEquals("聊天 text", enc);
		assertEquals("聊天 text", DesUtils.decryptDES(enc, "CHANGEME"));
		assertNotEquals("聊天 text", DesUtils.decryptDES(enc, "KEY_HERE"));
	}
}
