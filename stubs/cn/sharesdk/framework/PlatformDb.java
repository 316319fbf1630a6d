// Stand-in for ShareSDK (a sign-in service): the signed-in account of one platform.
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;

	public String getUserId() {
		return userId;
	}
}
