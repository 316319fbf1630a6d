/*
 * Sends GET and POST requests through the shared Volley queue. Each result goes to
 * BaseActivity.sendMsg as a Message whose what is the caller's backcode and whose obj is the
 * response text. Responses without the substring "status" are dropped with no message. Images are
 * loaded into an ImageView through the shared Volley ImageLoader.
 */
package com.mirilia.utils;

import android.os.Message;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
	
	public static void MyGetHttp(final String url,final int  backcode){
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Message msg = new Message();
				msg.obj = response;
				msg.what = backcode;
				if(response!=null&&response.indexOf("status")!=-1){
					BaseActivity.sendMsg(msg);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// GET failures report what -200 with a fixed error text rather than the caller's
				// backcode.
				Message msg = new Message();
				msg.obj = "网络或数据异常";
				msg.what = -200;
				BaseActivity.sendMsg(msg);
			}
		});
		MyApplication.mQueue.add(request);
	}
	
	public static void MyPostHttp(final String url,final HashMap<String, String> params,final int  backcode){
		StringRequest request = new  StringRequest(Request.Method.POST,url,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Message msg = new Message();
				msg.obj = response;
				msg.what = backcode;
				if(response!=null&&response.indexOf("status")!=-1){
					BaseActivity.sendMsg(msg);
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// POST failures, unlike GET failures, keep the caller's backcode. The receiver
				// must therefore tell the error text apart from a normal response.
				Message msg = new Message();
				msg.obj = "网络或数据异常";
				msg.what = backcode;
				BaseActivity.sendMsg(msg);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			};
		};
		MyApplication.mQueue.add(request);
	}
	
	
	public static void MyLoadImage(String imageUrl, ImageView imageView) {
		// The same placeholder drawable is shown while loading and on failure.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				R.drawable.moren_bg_b, R.drawable.moren_bg_b);
		MyApplication.imageLoader.get(imageUrl, listener);
	}
}
