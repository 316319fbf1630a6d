package com.mirilia.json;

import com.mirilia.config.Config;
import com.mirilia.utils.HttpHelper;

public class HttpParse {

	/**
	 * 
	 * @param item
	 *            区分酒店 轮滑 等级
	 * @param attr
	 *            区分全部 国内 国际
	 * @param avalue
	 * @param keywords
	 *            关键字查询
	 * @param status
	 *            参数 0 默认 1人气最高 2点评最多 3评分最高
	 * @param provId
	 *            省份
	 * @param cityId
	 *            城市
	 * @param areaId
	 *            区域
	 * @param sort
	 *            多种
	 * @param maxlength
	 * @param pageNumber
	 */
	@SuppressWarnings("deprecation")
	public static void initData(String item, String attr, String avalue,
			String keywords, int status, String provId, String cityId,
			String areaId, String sort, int maxlength, int pageNumber) {
		// Each parameter is appended as key=value after a leading '/&'. Ints are written in
		// decimal, and a null String becomes the text 'null'.
		String params = "/&item=" + item + "&attr=" + attr + "&avalue="
				+ avalue + "&keywords=" + keywords + "&provId=" + provId
				+ "&cityId=" + cityId + "&areaId=" + areaId + "&sort=" + sort
				+ "&maxlength=" + maxlength + "&pageNumber=" + pageNumber;
		// Nothing is returned here. The request code passed last is handed to HttpHelper along
		// with the path and params.
		HttpHelper.MydoPostAsyn("app/business!queryList", params,
				Config.QUERYBUSINESSLIST_CODE);
	}

	/**
	 * 评论
	 */
	public static void initCommentData(String code, int maxlength,
			int pageNumber) {
		// Same '/&key=value' layout as initData, with only code and paging values.
		String params = "/&code=" + code + "&maxlength=" + maxlength
				+ "&pageNumber=" + pageNumber;
		HttpHelper.MydoPostAsyn("app/information!queryCommentList", params,
				Config.QUERYCOMMENTLIST_CODE);
	}

	/**
	 * 自由行,出行工具的基本数据
	 */
	public static void initSourceData(String item) {
		HttpHelper.MydoPostAsyn("app/common!queryList", "/&item=" + item,
				Config.SOURCE_CODE);
	}

}
