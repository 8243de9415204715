package com.elvator.haoyoujie.api.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tencent.weibo.beans.QParameter;

@RunWith(RobolectricTestRunner.class)
public class QQOAuthUtilsTest {

	/** The OAuth 1.0 specification's HMAC-SHA1 example (Appendix A.5), unordered on input. */
	@Test
	public void signsRequestsAsOAuthSpecifies() throws Exception {
		List<QParameter> p = new ArrayList<QParameter>();
		p.add(new QParameter("size", "original"));
		p.add(new QParameter("oauth_token", "nnch734d00sl2jdk"));
		p.add(new QParameter("oauth_consumer_key", "dpf43f3p2l4k3l03"));
		p.add(new QParameter("oauth_signature_method", "HMAC-SHA1"));
		p.add(new QParameter("oauth_timestamp", "1191242096"));
		p.add(new QParameter("oauth_nonce", "kllo9940pd9333jh"));
		p.add(new QParameter("oauth_version", "1.0"));
		p.add(new QParameter("file", "vacation.jpg"));
		String q = QQOAuthUtils.getInstance().getOauthParams("http://photos.example.net/photos",
				"GET", "kd94hf93k423kf44", "pfkkdhi9sl3r4s00", p);
		assertEquals("file=vacation.jpg&oauth_consumer_key=dpf43f3p2l4k3l03"
				+ "&oauth_nonce=kllo9940pd9333jh&oauth_signature_method=HMAC-SHA1"
				+ "&oauth_timestamp=1191242096&oauth_token=nnch734d00sl2jdk&oauth_version=1.0"
				+ "&size=original&oauth_signature=tR3%2BTy81lMeYAr%2FFid0kMTYa%2FWM%3D", q);
	}
}
