/*
 * Builds the invite-friend view: tapping its send button opens the device's SMS composer with an
 * invitation message that includes the current user's nickname.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.SuperView;

/**
 * ClassName: TInviteFriend <br/>
 * Description 邀请好友 <br/>
 */
public class TInviteFriend extends SuperView {

	private Button btn_send;

	public TInviteFriend(Context context) {
		super(context, R.layout.t_invitefriend);// 委托去初始化
	}

	@Override
	protected void initialComponent(Context context) {
		btn_send = (Button) findViewById(R.id.btn_send_sms);
		btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // An empty "smsto:" address leaves the recipient for the user to choose in the
				 // SMS app.
				 Uri smsToUri = Uri.parse("smsto:"); //联系人地址   
				 String msg="我用手机玩好友街，结识了许多周边有趣的朋友，你也来一起体验吧!我的昵称是："+UserData.getInstance().nick+"，记得加我噢!下载地址http://download.example";
				 Intent mIntent = new Intent(Intent.ACTION_SENDTO,smsToUri);   
				 
				 // The message text is passed as the "sms_body" extra so the composer shows it
				 // pre-filled.
				 mIntent.putExtra("sms_body", msg);   
				 getContext().startActivity(mIntent);   
			}
		});

		super.initialComponent(context);
	}
}
