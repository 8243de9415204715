/*
 * Two-method contract that screens implement so callers can set them up and refresh them.
 */
package com.elvator.haoyoujie.control;

/**
 * 
 * 微博类基础Activity
 *
 */
public interface ZujiWeiboActivity {
	public void refresh(Object... param);//刷新当前页面
	public void init();//初始化各监听器等
}
