/*
 * Refresh callback that takes a type string selecting what to refresh.
 */
package com.elvator.haoyoujie.content;

/**
 * <strong>刷新所需接口<br>
 */
public interface TabSx {
	public void handle(String type);
}
