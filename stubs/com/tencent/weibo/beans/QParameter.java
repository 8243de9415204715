/*
 * Stand-in for the Tencent weibo SDK's request parameter (com.tencent.weibo.beans.QParameter).
 */
package com.tencent.weibo.beans;

public class QParameter {
	private String name;
	private String value;

	public QParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
