package com.elvator.haoyoujied.util;

import java.util.HashMap;
import java.util.Map;

import com.elvator.haoyoujie.control.Task;
import com.elvator.haoyoujie.service.MessageService;

/**
 * What the IM client calls while it fetches a file: progress 0 at the start, percentages, 100 when
 * done, 200 on a timeout; the file is named by its md5.
 */
public class CallBackProg {
	public void Progress(byte[] md5, int progress) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("data", new String(md5));
		param.put("extra", Integer.valueOf(progress));
		Task t = new Task(MessageService.PROGRESS_ACTION, param);
		t.setType(Task.TaskType.Progress);
		MessageService.addTask(t);
	}
}
