/*
 * Text view that draws face tokens, "/" plus a face name, as inline images looked up in
 * TextUtil.faceNameToDrawableId. The String overload of setText sends plain text through this
 * conversion.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.TextUtil;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示emotion控件
 */
public class IconTextView extends TextView {
	/**
	 * A slash followed by one to three CJK or Latin letters, ignoring case.
	 */
	public static Pattern EMOTION_PATTERN = Pattern.compile(
			"\\/[\u4E00-\u9FA5a-zA-Z]{1,3}", Pattern.CASE_INSENSITIVE);

	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconTextView(Context context) {
		super(context);
	}

	/**
	 * Only calls made with a String type pick this overload; CharSequence calls go to TextView as
	 * usual.
	 */
	public void setText(String text) {
		setHighLightText(this, text);
	}

	public void setHighLightText(TextView textView, String text) {
		// For null or empty text nothing is set, so the view keeps its old text.
		if (!TextUtils.isEmpty(text)) {
			Map<String, Integer> nameToId = TextUtil.faceNameToDrawableId;
			Set<String> names = nameToId.keySet();
			// Puts a space after every occurrence of each known name, so a match stops at the
			// name. For a name "ab", "/abc" becomes "/ab c" and matches "/ab".
			for (String faceName : names) {
				text = text.replace(faceName, faceName + " ");
			}

			final SpannableStringBuilder style = new SpannableStringBuilder(
					text);
			Matcher emotionMatcher = EMOTION_PATTERN.matcher(text);
			while (emotionMatcher.find()) {
				try {
					String exp	= emotionMatcher.group();
					// Drops the leading slash. An unknown name yields a null Integer, and unboxing
					// it throws. The catch below logs that and leaves the token as plain text.
					int resId = TextUtil.faceNameToDrawableId.get(exp.substring(1, exp.length()));
					if (resId > 0) {
						Drawable drawable = getResources().getDrawable(
								resId);
						// An ImageSpan needs bounds; here they are the drawable's own size.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						ImageSpan span = new ImageSpan(drawable,
								ImageSpan.ALIGN_BASELINE);
						// The image replaces the whole match, slash included. The exclusive flags
						// keep text typed at either edge out of the span.
						style.setSpan(span, emotionMatcher.start(),
								emotionMatcher.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					Log.e(e.getMessage());
				}
			}
			// The styled text goes to the view passed in, which need not be this one.
			textView.setText(style);
		}
	}
}
