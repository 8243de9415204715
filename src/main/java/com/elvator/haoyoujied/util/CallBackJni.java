package com.elvator.haoyoujied.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.elvator.haoyoujie.control.Task;
import com.elvator.haoyoujie.service.MessageService;

/**
 * What the IM client calls when a message arrives; hands it to MessageService's receive queue.
 * A text (kind 0) arrives as uuid + flag + text, the form MessageService sends: flag '1' is a read
 * receipt for the message with that uuid, anything else a text message. Other kinds (1/17 picture,
 * 4/20 voice) carry the local file path and the file's md5.
 */
public class CallBackJni {
	private static final int UUID_LENGTH = 36;

	public void RecvMsg(long senderUid, int msgOpt, long sendTime, byte[] msg, byte[] extra) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("sender_uid", Long.valueOf(senderUid));
		Task t;
		if (msgOpt == 0) {
			String s;
			try {
				s = new String(msg, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				s = new String(msg);
			}
			if (s.length() <= UUID_LENGTH) {
				Log.e("bad text message: " + s);
				return;
			}
			String uuid = s.substring(0, UUID_LENGTH);
			if (s.charAt(UUID_LENGTH) == '1') {
				param.put("text_msg", uuid);
				t = new Task(MessageService.RECEIVE_READED_ACTION, param);
			} else {
				param.put("msg_opt", Integer.valueOf(0));
				param.put("text_msg", s.substring(UUID_LENGTH + 1));
				param.put("send_time", Long.valueOf(sendTime));
				param.put("data", uuid);
				t = new Task(MessageService.RECEIVE_TEXT_MSG_ACTION, param);
			}
		} else {
			param.put("msg_opt", Integer.valueOf(msgOpt));
			param.put("text_msg", msg);
			param.put("send_time", Long.valueOf(sendTime));
			param.put("extra", extra);
			t = new Task(MessageService.RECEIVE_TEXT_MSG_ACTION, param);
		}
		t.setType(Task.TaskType.ReceiptMsg);
		MessageService.addTask(t);
	}
}
