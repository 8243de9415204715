/*
 * Implemented by views that hand back a Bundle on request.
 */
package com.elvator.haoyoujie.content;

import android.os.Bundle;

/**
 * 发送Bundle所需实现接口
 */
public  interface TabMessage {
	public Bundle sendMess();
}
