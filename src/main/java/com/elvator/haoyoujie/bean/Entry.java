package com.elvator.haoyoujie.bean;

/** A code and its name (province or city) as a drop-down shows them: the name is what shows. */
public class Entry {
	private String key;
	private String val;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	@Override
	public String toString() {
		// Adapters that show toString() display the name. A null val shows as "null".
		return val;
	}
}
