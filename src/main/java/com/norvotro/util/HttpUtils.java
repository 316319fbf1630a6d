/*
 * Forwards a POST to HttpHelper.doPostAsyn unchanged; CallBack adds no methods and only narrows
 * the type callers pass.
 */
package com.norvotro.util;

import com.mirilia.utils.HttpHelper;

/**
 * Same asynchronous POST as HttpHelper.doPostAsyn, which does the work.
 */
public class HttpUtils {

    public static interface CallBack extends HttpHelper.CallBack {
    }

    public static void doPostAsyn(String url, String params, CallBack callBack) {
        HttpHelper.doPostAsyn(url, params, callBack);
    }
}
