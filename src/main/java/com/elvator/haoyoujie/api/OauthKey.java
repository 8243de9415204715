package com.elvator.haoyoujie.api;

/**
 * 用来封装oauth的key对
 */
public class OauthKey {
	/**
	 * Plain holder whose fields all start as null. syncRequest reads them directly when it is
	 * given a key object.
	 */
	public String customKey = null;
	public String customSecrect = null;
	public String tokenKey = null;
	public String tokenSecrect = null;
	
	/** 用户获取 accesss token时，服务器返回的用来识别用户身份的字符串 */
	public String verify = null;	 
	/** 用户获取 request token时，传递给服务器的回调地址 */
	public String callbackUrl = null;
}


/*  文件使用说明：
 *  
 *  tokenKey , tokenSecrect 是 oauth授权结束后，得到的用于客户端和服务器通信时的识别字符串
 *  这些参数通过 WeiboRequest.syncRequest 的第三个参数传入，该参数为 null 时不做 oauth 签名
 *  
 */
