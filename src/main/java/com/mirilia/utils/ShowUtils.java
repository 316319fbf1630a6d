/*
 * Opens the ShareSDK one-key share panel, either with the app's fixed share content from string
 * resources or with a title, link, text and image passed in by the caller. The constructor
 * initialises ShareSDK with the given context. Both share methods then use that context to read
 * resources and show the panel, so an instance must exist before anything is shared.
 */
package com.mirilia.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.mirilia.R;

public class ShowUtils {
	private Context mContext;
	public ShowUtils(Context context){
		mContext = context;
		ShareSDK.initSDK(mContext);
	}
	/**
	 * Title, text, image and link all come from string resources, and the comment is left empty.
	 */
	public void share() {
		 OnekeyShare oks = new OnekeyShare();
	        oks.disableSSOWhenAuthorize();
	 
	        // title标题，微信、QQ和QQ空间等平台使用
	        oks.setTitle(mContext.getString(R.string.share_title));
	        // titleUrl QQ和QQ空间跳转链接
	        oks.setTitleUrl(mContext.getString(R.string.share_url));
	        
	        // text是分享文本，所有平台都需要这个字段
	        oks.setText(mContext.getString(R.string.share_content));
	       
	 
	        oks.setImageUrl(mContext.getString(R.string.share_imageurl));
	        oks.setUrl(mContext.getString(R.string.share_url));
	        
	      // comment是我对这条分享的评论，仅在人人网和QQ空间使用
	      oks.setComment("");
	      // site是分享此内容的网站名称，仅在QQ空间使用
	      oks.setSite("陕西旅游");
	      // siteUrl是分享此内容的网站地址，仅在QQ空间使用
	      oks.setSiteUrl("陕西旅游");
	      
	      
	      // 启动分享GUI
	      oks.show(mContext);
	}
	
	public void share(final String share_title, final String share_url, final String share_content, String share_imageurl){
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
 
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(share_title);
 
        // The content is used both as the comment and, further down, as the shared text.
        oks.setComment(share_content);
        oks.setImageUrl(share_imageurl);
 
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(share_url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(share_content);
        oks.setUrl(share_url);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("陕西旅游");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("陕西旅游");
        
        //分享时回调的方法，按平台修改分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				System.out.println(platform.getName().toString());
				 if("WechatMoments".equals(platform.getName())){//微信朋友圈
					 if(share_content.length()>25){
						 paramsToShare.setTitle(share_content);
					 }else{
						 paramsToShare.setTitle(share_content);
					 }
					
				 }else if("WechatFavorite".equals(platform.getName())){//微信收藏
					 paramsToShare.setTitle(share_content);
				 }
			}
		});
        // 启动分享
        oks.show(mContext);
	}
}
