/*
 * Performs the app's blocking HTTP calls: a GET that returns text or a raw stream, a form POST,
 * and a multipart POST that re-encodes image files before uploading them. The GET and form POST
 * paths take their client from HttpConnManager and set the retry policy on it before each execute.
 * The text-returning paths then pass a 200 body through getJsonStringFromGZIP, which checks for
 * the gzip magic bytes, so plain bodies still decode. The multipart path builds its own
 * DefaultHttpClient and shuts it down afterwards. Failures inside each request block are logged
 * and yield null, as does any status other than 200.
 */
package com.elvator.haoyoujie.api;

import android.graphics.Bitmap;

import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class MyHttpClient {

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    private static final int HTTP_OK = 200;

    private static final String newName = "images.jpg";

    private static final MyHttpClient instance = new MyHttpClient();

    public static MyHttpClient getInstance() {
        return instance;
    }

    private MyHttpClient() {
    }

    public String httpGet(String url, String params) throws Exception {
        String responseData = null;

        if (params != null && !params.equals("")) {
            url = url + "?" + params;
        }
        if (url != null) {
            url = url.trim();
        }
        Log.e(url);

        HttpGet get = new HttpGet(url);

        try {
            // Asking for gzip is harmless if the server ignores it, because the decoder below also
            // accepts an uncompressed body.
            get.addHeader("Accept-Encoding", "gzip");
            get.addHeader("Cookie", "special-cookie=value");
            DefaultHttpClient httpClient = (DefaultHttpClient) HttpConnManager
                    .getHttpClient();
            httpClient.setHttpRequestRetryHandler(requestRetryHandler);

            HttpResponse resp = httpClient.execute(get);
            if (resp.getStatusLine().getStatusCode() == HTTP_OK) {
                responseData = getJsonStringFromGZIP(resp);
            } else {
                // On a non-200 status the connection is aborted without reading the body, and the
                // method returns null.
                get.abort();
            }
        } catch (Exception e) {
            // Exceptions raised by execute or by decoding stop here, so the caller gets null
            // rather than the declared exception.
            get.abort();
            Log.e(e.getMessage());
        }

        Log.e("doGet Data:" + responseData);

        return responseData;
    }

    /**
     * Unlike httpGet, this sends no gzip or cookie header and returns the live entity stream on
     * 200, which leaves reading and closing it to the caller.
     */
    public InputStream getInputStream(String url, String params) {
        InputStream response = null;

        if (params != null && !params.equals("")) {
            url = url + "?" + params;
        }
        if (url != null) {
            url = url.trim();
        }
        Log.e(url);

        HttpGet get = new HttpGet(url);

        try {
            DefaultHttpClient httpClient = (DefaultHttpClient) HttpConnManager
                    .getHttpClient();
            httpClient.setHttpRequestRetryHandler(requestRetryHandler);

            HttpResponse resp = httpClient.execute(get);
            if (resp.getStatusLine().getStatusCode() == HTTP_OK) {
                response = resp.getEntity().getContent();
            } else {
                get.abort();
            }
        } catch (Exception e) {
            get.abort();
            Log.e(e.getMessage());
        }

        return response;
    }

    /**
     * Retries happen only while fewer than three executions have run. A dropped connection is
     * retried, an SSL handshake failure never is, and any other error is retried only for requests
     * without an entity. For example, a GET that times out is retried after attempts 1 and 2, but
     * a form POST with the same error is not.
     */
    private HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {

        // 自定义的恢复策略
        public boolean retryRequest(IOException exception, int executionCount,
                HttpContext context) {
            // 设置恢复策略，发生异常时最多执行3次
            if (executionCount >= 3) {
                // 如果超过最大重试次数,那么就不要继续了
                return false;
            }
            if (exception instanceof NoHttpResponseException) {
                // 如果服务器丢掉了连接，那么就重试
                return true;
            }
            if (exception instanceof SSLHandshakeException) {
                // 不要重试SSL握手异常
                return false;
            }
            HttpRequest request = (HttpRequest) context
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                // 如果请求被认为是幂等的，那么就重试
                return true;
            }
            return false;
        }
    };

    private final int BUFFER = 8 * 1024;
    private final String CHARTSET = "UTF-8";

    /**
     * 将GZIP格式的数据包流转为json string
     * 
     * @param data
     * @return
     */
    private String getJsonStringFromGZIP(HttpResponse data) throws Exception {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedInputStream bis = null;
        String jsonString = null;

        try {
            is = data.getEntity().getContent();

            bis = new BufferedInputStream(is);

            // 检测是否使用了GZIP压缩，使用了则处理
            bis.mark(2);
            byte[] header = new byte[2];
            int result = bis.read(header);
            // Marking before the two-byte peek and resetting afterwards rewinds the buffer, so
            // whichever decoder follows still starts at the first byte.
            bis.reset();
            int headerData = getShort(header);
            // Bytes 0x1f, 0x8b combine to 0x1f00 | 0x8b = 0x1f8b, the gzip magic number. An empty
            // body makes read return -1 and takes the plain branch, and a one-byte body leaves
            // header[1] at 0, so it cannot match.
            if (result != -1 && headerData == 0x1f8b) {
                Log.d(" use GZIPInputStream  ");
                is = new GZIPInputStream(bis);
            } else {
                Log.d(" not use GZIPInputStream");
                is = bis;
            }

            isr = new InputStreamReader(is, CHARTSET);

            char[] data_str = new char[1024];
            int i = 0;
            StringBuffer sb = new StringBuffer();

            // Reads up to 1024 chars at a time until the end of the stream, always decoding as
            // UTF-8 whatever charset the response declares.
            while ((i = isr.read(data_str)) > 0) {
                sb.append(data_str, 0, i);
            }
            jsonString = sb.toString();
        } finally {
            // Each close has its own try, so a failing close is only logged and the remaining
            // streams are still closed.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e(e.getMessage());
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Log.e(e.getMessage());
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(e.getMessage());
                }
            }
        }

        Log.d("getJsonStringFromGZIP net output : " + jsonString);
        return jsonString;
    }

    /**
     * Combines two bytes big-endian. The second byte is masked to 0..255, so 0x8b adds 139 instead
     * of a negative value.
     */
    private int getShort(byte[] data) {
        return (data[0] << 8) | (data[1] & 0xff);
    }

    /**
     * The list must not be null, since it is iterated for logging before the try. The result
     * handling is the same 200-or-null rule as in httpGet.
     */
    public String httpPost(String url, List<BasicNameValuePair> listparameter)
            throws Exception {
        String strResult = null;
        HttpPost httpRequest = new HttpPost(url);
        HttpResponse httpResponse = null;

        for (BasicNameValuePair list_item : listparameter) {
            Log.e(list_item.getName() + ":" + list_item.getValue());
        }
        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(listparameter,
                    HTTP.UTF_8));
            httpRequest.addHeader("Accept-Encoding", "gzip");
            DefaultHttpClient httpClient = (DefaultHttpClient) HttpConnManager
                    .getHttpClient();
            httpClient.setHttpRequestRetryHandler(requestRetryHandler);
            httpResponse = httpClient.execute(httpRequest);

            if (httpResponse.getStatusLine().getStatusCode() == HTTP_OK) {
                strResult = getJsonStringFromGZIP(httpResponse);
            } else {
                httpRequest.abort();
            }
        } catch (Exception e) {
            httpRequest.abort();
            Log.e(e.getMessage());
        }

        Log.e("doPost Data:" + strResult);
        return strResult;
    }

    /**
     * post 文件上传
     * 
     * @param url
     * @param listparameter
     * @param files
     */
    public String httpPostWithFile(String url,
            List<BasicNameValuePair> listparameter, List<Parameter> files)
            throws Exception {
        // A new client is used here instead of the HttpConnManager one, so no retry handler
        // applies, and the finally block shuts it down after every call.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        String strResult = null;
        try {
            MultipartEntity mpEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            // Each Parameter gives the part name and a local file path. Paths that do not exist
            // are skipped silently.
            for (int i = 0; i < files.size(); i++) {
                Parameter p = files.get(i);
                String path = p.getValue();
                File f = new File(path);
                if (!f.exists())
                    continue;
                long length = f.length();
                // The value passed to saveBitmap2file is 60 by default, 40 for lengths strictly
                // between 1200 and 1800 MiB, and 20 above 1800 MiB. A length of exactly
                // 1024*1024*1800 bytes (1,887,436,800, still within int) matches neither test and
                // keeps 60.
                int size = 60;
                if (length < 1024 * 1024 * 1800
                        && length > 1024 * 1024 * 1200)
                    size = 40;
                else if (length > 1024 * 1024 * 1800)
                    size = 20;
                // 根据原文件大小选择压缩质量，文件越大质量越低，压缩后写入临时文件再上传
                Bitmap bit = FileUtils.decodeSampledBitmapFromResource(path,
                        2000, 2000);
                // The re-encoded copy goes to the temp directory, named by the current
                // millisecond, and that copy is uploaded, not the original file.
                long fileName = System.currentTimeMillis();
                path = FileUtils.getTmpDir() + File.separator + fileName;
                FileUtils.saveBitmap2file(bit, path, size);
                // Recycling right after saving frees the bitmap's pixel memory before the next
                // file is decoded.
                if (bit != null) {
                    bit.recycle();
                }

                File tmp = new File(path);
                Log.e("" + tmp.length());
                FileBody fbody = new FileBody(tmp);

                mpEntity.addPart(p.getName(), fbody);
                Log.e(p.getName() + ":" + p.getValue());
            }
            for (int i = 0; i < listparameter.size(); i++) {
                BasicNameValuePair bnv = listparameter.get(i);
                StringBody strBody = new StringBody(bnv.getValue(),
                        Charset.forName(HTTP.UTF_8)) {
                };
                mpEntity.addPart(bnv.getName(), strBody);
                Log.e(bnv.getName() + ":" + bnv.getValue());
            }

            Log.e("File Size:" + mpEntity.getContentLength() / 1000 + "kb");
            httpPost.setEntity(mpEntity);
            HttpResponse response = httpClient.execute(httpPost);

            // The reply is read with EntityUtils.toString rather than the gzip helper, and this
            // path sends no Accept-Encoding header.
            if (response.getStatusLine().getStatusCode() == HTTP_OK) {
                HttpEntity resEntity = response.getEntity();
                strResult = EntityUtils.toString(resEntity);
                Log.e(strResult);
                if (resEntity != null) {
                    resEntity.consumeContent();
                }
            } else {
                httpPost.abort();
            }
        } catch (Exception e) {
            if (httpPost != null) {
                httpPost.abort();
            }
            Log.e(e.getMessage());
        } finally {
            // shutdown the connection
            httpClient.getConnectionManager().shutdown();
        }

        return strResult;

    }
}
