/*
 * Edits a text passed in the "data" extra and returns it to the caller, with a live counter out of
 * 120 whose count part is red. onTextChanged saves the changed text in temp, and afterTextChanged,
 * which TextWatcher calls after it for the same change, uses temp to enforce the limit. Save
 * returns RESULT_OK with the text put back into the launching intent; back returns
 * RESULT_CANCELED.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class EditTextAct extends BaseActivity implements TextWatcher,View.OnClickListener{
	EditText et_content;
	TextView tv_counter;
	/**
	 * Set by onTextChanged and read in afterTextChanged; it is never null there, because the
	 * watcher calls onTextChanged first.
	 */
	private CharSequence temp;
	private int selectionStart;
	private int selectionEnd;
	
	Button back,save;
	private TextView txt_content;
	/**
	 * Length limit for afterTextChanged; the counter strings write 120 separately.
	 */
	int num=120;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_job);
        et_content = (EditText)findViewById(R.id.content);
        tv_counter = (TextView)findViewById(R.id.textCounter);
        txt_content = (TextView)findViewById(R.id.ww_top_center);
        back = (Button)findViewById(R.id.btn_top_left);
        save = (Button)findViewById(R.id.btn_top_right);
        
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        
        et_content.addTextChangedListener(this);
        Intent it = this.getIntent();
        et_content.setText(it.getStringExtra("data"));
        // Places the cursor after the preloaded text.
        Selection.setSelection(et_content.getText(), 
        		et_content.getText().toString().length());
        String text = "0/120";
        SpannableStringBuilder style=new SpannableStringBuilder(text);
		// Colours only the digits before "/": in "0/120", only "0" is red.
		style.setSpan(new ForegroundColorSpan(Color.RED),0,text.indexOf("/"),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_counter.setText(style);
        // The title extra is read as an int and passed to setText(int), so it must be a string
        // resource id.
        txt_content.setText(it.getIntExtra("title", 0));
        
	}
	@Override
	public void afterTextChanged(Editable s) {
		int number = s.length();
		String builder = number+"/120";
       SpannableStringBuilder style=new SpannableStringBuilder(builder);
        style.setSpan(new ForegroundColorSpan(Color.RED),0,builder.indexOf("/"),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_counter.setText(style);
		  selectionStart = et_content.getSelectionStart();
          selectionEnd = et_content.getSelectionEnd();
          if (temp.length() > num) {
              // Removes the character just before the cursor: typing a 121st character at cursor
              // 121 deletes the range 120 to 121. setText runs the watcher again, but the text is
              // then at 120, so nothing more is deleted.
              s.delete((selectionStart-1), selectionEnd);
              int tempSelection = selectionEnd;
              et_content.setText(s);
              et_content.setSelection(tempSelection);
          }
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		 temp = s;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_top_left:
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		case R.id.btn_top_right:
			String str = et_content.getText().toString();
			// Text with only whitespace is rejected, but the text returned is not trimmed.
			if (str == null || str.trim().length() <=0) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}else {
				Intent it = this.getIntent();
				// Reuses the launching intent as the result, so its other extras go back to the
				// caller along with the new "data".
				it.putExtra("data", str);
				this.setResult(Activity.RESULT_OK, it);
				this.finish();
			}
		break;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
