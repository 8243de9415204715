/*
 * Stand-in for the Sina weibo SDK's access token (com.weibo.net.AccessToken); only its type is
 * used.
 */
package com.weibo.net;

public class AccessToken {
}
