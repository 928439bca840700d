/*
 * Sends form-encoded POST requests off the UI thread and reports the outcome to a callback. The
 * public post builds the body from the map inside an AsyncTask, then repeatedly calls the private
 * post, which performs one request and returns a two-element array of status tag and payload; a
 * "302" tag feeds the Location value back in as the next URL. onPostExecute then calls onResponse
 * with the body for tag "1" or onFailure with the payload for any other tag, on the main thread.
 */
package com.sytara.tool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * 基于SSL的网络请求
 *
 */
@SuppressLint("NewApi")
@TargetApi(3)
public class HttpConnUtil {
	/**
	 * An empty or null url returns at once and no callback is ever called. A null params map gives
	 * an empty body.
	 */
	public static void post(final String url, final HashMap<String, String> params, final OnListener listener) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
	    AsyncTask<String, Object, String[]> posttask = new AsyncTask<String,  Object, String[]>() {

	        @SuppressLint("NewApi")
			@Override
	        protected String[] doInBackground(String... param) {
	        	Log.d("HttpConnUtil", "doInBackground");
	            StringBuilder sb = new StringBuilder();
	            if (params != null) {
		            for (String key : params.keySet()) {
		            	// Every pair starts with "&", giving a body like "&a=1&b=2"; keys and
		            	// values are URL-encoded as UTF-8 and map order is not fixed.
		            	sb.append("&");
		            	try {
		            		sb.append(URLEncoder.encode(key, "UTF-8"));
		            		sb.append("=");
		            		sb.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		            	} catch (UnsupportedEncodingException e) {
		            		e.printStackTrace();
		            	}
					}
	            }
	            // Seeding tag "" and the target url lets the loop treat the first request like a
	            // redirect: each pass posts the same body to result[1]. For example a 302 to
	            // another address followed by a 200 ends with tag "1" and the second response's
	            // body.
	            String[] result = new String[2];
	            result[0] = "";
     	        result[1] = url;

		        // 跟随302重定向直到得到最终结果
		        do {
		        	result = post(result[1], sb.toString());
		        }while("302".equals(result[0]));

	        	return result;
	        }
	          
			@Override
	        protected void onPostExecute(String[] result) {  
				super.onPostExecute(result);
				if (listener != null) {
					// Any tag but "1" goes to onFailure, so the listener sees there either
					// "responseCode:" plus the status or an exception message.
					if ("1".equals(result[0])) {
						listener.onResponse(result[1]);
					}
					else {
						listener.onFailure(result[1]);
					}
				}
				else {
					Log.e("HttpConnUtil", "listener==null");
				}
	        }  
	     };
	     posttask.execute("");
	}
	
	/**
	 * Makes one request and returns {tag, payload}: "1" with the body on 200, "302" with the
	 * Location header on 302, "2" with "responseCode:" and the code for any other status, "3" for
	 * a malformed URL and "4" for an I/O error, both with the exception message. Only status 302
	 * is followed; 301 or 303 come back as tag "2".
	 */
	private static String[] post(String url, String params) {
		String[] result = null;
		Log.e("url", url);
		Log.e("url_1", params);
		try {  
            //创建一个URL对象    
            URL httpUrl = new URL(url);    
            //使用HttpURLConnection打开连接     
            HttpURLConnection con = (HttpURLConnection) httpUrl.openConnection();
            //设置服务器请求方式
        	con.setRequestMethod("POST");
        	//设置service端编码方式，和表单中的一样即可
        	con.setRequestProperty("Charset", "UTF-8");
        	//设置超时时间
        	con.setConnectTimeout(10000); 
        	// Connect and read each wait at most 10000 ms; a timeout is an IOException and becomes
        	// tag "4".
        	con.setReadTimeout(10000);
        	//此2行代码，表示应用程序要向URLConnection写入并读取数据         
        	con.setDoOutput(true); 
        	con.setDoInput(true); 
        	try {
				// If the TLS factory cannot be built the request still goes out with the default
				// factory. A plain http address (or redirect to one) has no TLS to set.
				if (con instanceof HttpsURLConnection) {
					((HttpsURLConnection) con).setSSLSocketFactory(new TLSSocketFactory());
				}

			} catch (KeyManagementException e1) {
				e1.printStackTrace();
				Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}

            // The body must be written and the stream closed before getResponseCode, which sends
            // the request and waits for the status. After URL encoding the body is plain ASCII, so
            // the writer's default charset does not alter it.
            PrintWriter printWriter = new PrintWriter(con.getOutputStream());
            printWriter.write(params);
            printWriter.flush();
            printWriter.close();
        	//获得服务器返回的响应码
        	int code = con.getResponseCode();

        	if(HttpsURLConnection.HTTP_OK == code){
				//获得服务器响应的数据流
				InputStream iStream = con.getInputStream();
				//定义一个字节输出流，写数据的
		        ByteArrayOutputStream bao = new ByteArrayOutputStream();
		        //每次写入到byte[]的大小
		        byte[] buffer = new byte[1024*4];
		        // read returns -1 at end of stream, which ends the loop; the body is gathered in 4
		        // KB chunks.
		        int len = -1;
		        //从InputStream读取到buffer中，赋值给len，len代表读取到的大小，不大于0时代表全部读取完毕    
		        while((len = iStream.read(buffer))>0){  
		            //将buffer中的数据，写入到ByteArrayOutputStream缓存中    
		            bao.write(buffer, 0, len);  
		        }
		        iStream.close();
		        //分配内存空间  
		        byte[] data = bao.toByteArray();  
		        //返回字符串  
		        String re = new String(data);
		        // The body bytes were decoded with the platform default charset, not the Charset
		        // header sent with the request.
		        result = new String[2];
		        result[0] = "1";
		        result[1] = re;
			  }
			else if (HttpsURLConnection.HTTP_MOVED_TEMP == code) {
	            // The Location header is returned as is and becomes the next request's URL in the
	            // loop of the public post.
	            String newUrl = con.getHeaderField("Location");
				result = new String[2];
				result[0] = "302";
				result[1] = newUrl;
			}
	        else{  
		        //如果请求失败，返回响应码
	        	result = new String[2];
				result[0] = "2";
				result[1] = "responseCode:"+code;
		    }

        } catch (MalformedURLException e) {
        	e.printStackTrace();
        	result = new String[2];
			result[0] = "3";
			result[1] = e.getMessage();  
        } catch (IOException e) {
        	e.printStackTrace();  
        	result = new String[2];
			result[0] = "4";
			result[1] = e.getMessage();
        } 
		return result;
        
	}

	/**
	 * Called at most once per post, from onPostExecute on the main thread, with either the
	 * response body or a failure text.
	 */
	public interface OnListener {

		public void onResponse(String response);

		public void onFailure(String failinfo);

	}
}
