package com.elvator.haoyoujied.util;

import java.util.HashMap;
import java.util.Map;

import com.elvator.haoyoujie.control.Task;
import com.elvator.haoyoujie.service.MessageService;

/**
 * What the IM client calls when it is put offline: type 0 logged in elsewhere, 1 connection lost,
 * 2 account problem (MessageService.imOffline).
 */
public class CallBackLoginOut {
	public void LoginOut(int type) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("data", Integer.valueOf(type));
		Task t = new Task(MessageService.KICK_OFFLINE_ACTION, param);
		t.setType(Task.TaskType.Other);
		MessageService.addTask(t);
	}
}
