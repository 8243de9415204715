/*
 * Lets the user send the text typed into a question field to the server as a complaint and reports
 * the outcome with a toast. A click on the submit control starts a ComplaintTask, which makes the
 * network call off the UI thread and then reads the JSON reply on the UI thread.
 */
package com.elvator.haoyoujie.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONException;
import org.json.JSONObject;

public class TComplaint extends SuperView {

	private EditText edit_con;
	private TextView text_submit;
	private ProgressDialog pd;
	public TComplaint(Context context) {
		super(context, R.layout.complaint);
	}
	@Override
	protected void initialComponent(Context context) {
		super.initialComponent(context);
		text_submit=(TextView) findViewById(R.id.btn_save);
		edit_con=(EditText) findViewById(R.id.edit_question);
		// One progress dialog is built here and reused for every submission;
		// ComplaintTask.onPostExecute dismisses it whether or not the request worked.
		pd=new ProgressDialog(getContext());
		pd.setMessage("请稍候……");
		text_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String question=edit_con.getText().toString();
				if(!TextUtils.isEmpty(question)){
					pd.show();
				}
				new ComplaintTask().execute(question);
			}
		});

	}
	class ComplaintTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Returns the raw response body; onPostExecute treats a null or empty body as a failed
			// request.
			String res=WeiboContext.getInstance().SetComplaint(params[0]);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(TextUtils.isEmpty(result)){
				Toast.makeText(getContext(), R.string.retry_info,1000).show();
			}else {
				try {
					JSONObject obj=new JSONObject(result);
					// A "ret" of 0 means success and any other value shows the retry message; if
					// "ret" or "msg" is missing, the JSONException is only logged and no toast
					// appears.
					int ret=obj.getInt("ret");
					Log.e("ret"+ret+", MSG:"+obj.getString("msg"));
					if(ret==0){
						Toast.makeText(getContext(), R.string.complaint_sucess,Toast.LENGTH_SHORT).show();

					}else {
						Toast.makeText(getContext(), R.string.retry_info,Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
			}
		}

	}
}
