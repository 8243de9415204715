/*
 * Stand-in for the Sina weibo SDK's sign-in listener (com.weibo.net.WeiboDialogListener).
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);
}
