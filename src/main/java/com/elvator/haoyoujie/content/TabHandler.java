/*
 * Callback with no arguments, for a shared button action.
 */
package com.elvator.haoyoujie.content;

/**
 * <strong>通用按钮事件<br>
 */
public interface TabHandler {
	public void handle();
}
