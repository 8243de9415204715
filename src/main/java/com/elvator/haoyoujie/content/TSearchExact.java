/*
 * Offers an exact search by two text fields, where focusing either field clears the other.
 * sendMess sends each field only when it is non-empty.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.SuperView;

public class TSearchExact extends SuperView implements TabMessage {
	EditText text_id, text_nick;

	public TSearchExact(Context context) {
		super(context, R.layout.t_search_exc);
	}

	@Override
	protected void initialComponent(Context context) {
		text_id = (EditText) findViewById(R.id.edit_exc_email);
		text_nick = (EditText) findViewById(R.id.edit_exc_nick);
		text_nick.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					text_id.getText().clear();
				}
			}
		});
		text_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					text_nick.getText().clear();
				}
			}
		});
	}

	@Override
	public Bundle sendMess() {
		Bundle m = new Bundle();
		// The edit_exc_email field is sent as uid and the nickname field as keyword. Empty fields
		// are omitted, so the Bundle can be empty.
		String email_str = text_id.getText().toString();
		String keyword_str = text_nick.getText().toString();
		if (!TextUtils.isEmpty(email_str))
			m.putString("uid", email_str);
		if (!TextUtils.isEmpty(keyword_str))
			m.putString("keyword", keyword_str);
		return m;
	}

}
