package com.elvator.haoyoujie.api.examples;

/**
 * Types the request methods of QWeiboSyncApi take.
 */
public class QWeiboType {

	/** The format the server answers in (the "format" parameter: xml or json). */
	public enum ResultType {
		/**
		 * The only two answer formats the requests can ask for.
		 */
		ResultType_Xml, ResultType_Json
	}
}
