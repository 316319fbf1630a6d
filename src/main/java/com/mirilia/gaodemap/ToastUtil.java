/*
 * Shows long toasts for plain text, for a string resource, or for a map service result code.
 * showerror toasts codes 11, 12 and 14 directly. Every other listed code throws an AMapException,
 * and the catch block toasts its message, so each listed code ends in one long toast. A code with
 * no case falls through the switch and shows nothing.
 */
package com.mirilia.gaodemap;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {

	public static void show(Context mContext, String text){
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}
	
	public static void show(Context mContext, int resId){
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Throwing and catching inside the same method sends those codes down the same toast path as
	 * the direct cases, and the exception never reaches the caller.
	 */
	public static void showerror(Context mContext,int rCode){
		try {
			switch (rCode) {
			// Cases 11, 12 and 14 show their toast and break without throwing.
			case 11:
				Toast.makeText(mContext, "两次单次上传的间隔低于 5 秒", Toast.LENGTH_LONG).show();
				break;
			case 12:
				Toast.makeText(mContext, "Uploadinfo 对象为空", Toast.LENGTH_LONG).show();
				break;
			case 13:
				throw new AMapException("USERID非法");
			case 14:
				Toast.makeText(mContext, "Point 为空，或与前次上传的相同", Toast.LENGTH_LONG).show();
				break;
			case 15:
				throw new AMapException("已开启自动上传");
			case 16:
				throw new AMapException("未开通附近功能");
			case 21:
				throw new AMapException("IO 操作异常 - IOException");
			case 22:
				throw new AMapException("socket 连接异常 - SocketException");
			case 23:
				throw new AMapException("socket 连接超时 - SocketTimeoutException");
			case 24:
				throw new AMapException("无效的参数 - IllegalArgumentException");
			case 25:
				throw new AMapException("空指针异常 - NullPointException");
			case 26:
				throw new AMapException("url异常 - MalformedURLException");
			case 27:
				throw new AMapException("未知主机 - UnKnowHostException");
			case 28:
				throw new AMapException("服务器连接失败 - UnknownServiceException");
			case 29:
				throw new AMapException("协议解析错误 - ProtocolException");
			case 30:
				throw new AMapException("http连接失败 - ConnectionException");
			case 31:
				throw new AMapException("未知的错误");
			case 32:
				throw new AMapException("key鉴权失败");
			case 33:
				throw new AMapException("服务返回信息失败");
			case 34:
				throw new AMapException("服务不存在或服务正在维护中");
			case 35:
				throw new AMapException("请求次数超过配额");
			case 36:
				throw new AMapException("请求错误");
			case 37:
				throw new AMapException("短串分享异常失败");
			case 39:
				throw new AMapException("请求key与绑定平台不符");
			case 43:
				throw new AMapException("路线计算失败");
			case 44:
				throw new AMapException("步行路径规划超出范围");
			case 45:
				throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
			case 46:
				throw new AMapException("未包含团购深度信息");
			case 60:
				throw new AMapException("用户MD5安全码未通过");
			case 1001:
				throw new AMapException("签名错误");
			case 1901:
				throw new AMapException("短串分享认证失败");
			case 2000:
				throw new AMapException("检索的tableid不存在，请检查是否配置");
			case 2001:
				throw new AMapException("检索的id不存在，请检查输入是否正确");
			}
		} catch (Exception e) {

			// Any exception raised in the try block, including one from a direct toast, ends here
			// and is shown as its message instead of propagating.
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
