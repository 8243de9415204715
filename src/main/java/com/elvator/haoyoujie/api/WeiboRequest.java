/*
 * Turns a URL, an HTTP method and parameter lists into a call on MyHttpClient, which blocks, or on
 * AsyncHttpClient, which reports back through AsyncHandler. In syncRequest, GET sends listParam as
 * a query string, signed through OAuth when a key pair is given. Other methods post
 * listParam_post, as multipart when listFile is non-empty. asyncRequest passes the joined
 * listParam for every method.
 */
package com.elvator.haoyoujie.api;

import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/* Immutable */
public class WeiboRequest {
    public String syncRequest(String url, String httpMethod, OauthKey pOauth,
            List<Parameter> listParam, List<BasicNameValuePair> listParam_post,
            List<Parameter> listFile) throws Exception {
        String result = null;
        OAuth oauth = new OAuth();
        StringBuffer sbQueryString = new StringBuffer(); // OAuth的签名过程会对 http query string 进行解析，再计算
                                                         // oauth的签名值，这里将返回这个query string
        String oauthUrl = url;
        String queryString = null;

        // A null or empty URL returns null before any host rewrite or signing.
        if (url == null || url.equals("")) {
            return null;
        }
        // The API host written in the callers is the server the one setting names.
        url = url.replace("http://open.haoyoujie.com", WeiboContext.host());
        // The OAuth call supplies the URL to request and writes the query string into
        // sbQueryString. That pair is used only for GET, since the POST branches always send url
        // and listParam_post.
        if (pOauth != null) { // 需要oauth
            oauthUrl = oauth.getOauthUrl(url, httpMethod, pOauth.customKey,
                    pOauth.customSecrect, pOauth.tokenKey,
                    pOauth.tokenSecrect, pOauth.verify, pOauth.callbackUrl,
                    listParam, sbQueryString);

            queryString = sbQueryString.toString();
        } else { // 不需要 oauth
            queryString = normalizeRequestParameters(listParam);
        }

        Log.e("url:" + url);

        MyHttpClient http = MyHttpClient.getInstance();
        if ("GET".equals(httpMethod)) {
            if (pOauth != null) { // 需要 oauth
                result = http.httpGet(oauthUrl,
                        queryString);
            } else { // 不需要 oauth
                result = http.httpGet(url, queryString);
            }
        } else {

            if (listFile != null && listFile.size() != 0) {
                result = http.httpPostWithFile(url, listParam_post, listFile);
            } else {
                result = http.httpPost(url, listParam_post);
            }

        }

        return result;
    }

    public boolean asyncRequest(String url, String httpMethod, OauthKey pOauth,
            List<Parameter> listParam, List<Parameter> listFile,
            AsyncHandler asyncHandler, Object cookie) {
        // Unlike syncRequest, no host rewrite happens here, and the joined listParam is passed for
        // GET and POST alike.
        String queryString = normalizeRequestParameters(listParam);
        AsyncHttpClient http = new AsyncHttpClient();
        if ("GET".equals(httpMethod)) {
            return http.httpGet(url, queryString, asyncHandler, cookie);

        } else {
            if (listFile != null && listFile.size() != 0) {
                return http.httpPostWithFile(url, queryString, listFile,
                        asyncHandler, cookie);
            } else {
                return http.httpPost(url, queryString, asyncHandler, cookie);
            }
        }
    }


    /**
     * Joins pairs as name=value separated by '&' without URL encoding. For example, [(a,1),(b,2)]
     * gives "a=1&b=2", and an empty list gives "", which httpGet treats as no query. The list must
     * not be null.
     */
    public static String normalizeRequestParameters(List<Parameter> parameters) {
        final StringBuffer sb = new StringBuffer();
        final int size = parameters.size();
        for (int i = 0; i < size; ++i) {
            Parameter p = parameters.get(i);
            sb.append(p.mName).append("=").append((p.mValue));
            if (i < size - 1) {
                sb.append("&");
            }
        }
        return sb.toString();
    }
}


/*
 * 这个类有2个方法，分别是 同步request和异步request: 同步是指 : request方法返回后，就已经得到了服务器的数据包
 * 异步是指 : request方法返回后，也许还没有得到服务器的数据包。
 * 当有了server返回的数据包时，应用程序将通过 AsyncHandler 的 onCompleted 方法得到结果
 */
