/*
 * Base for content pages with activity-like lifecycle hooks: getView inflates the stored layout
 * resource with the stored context, onCreate marks the page as created, and onResume focuses the
 * inflated view. urlRequest posts through HttpUtil with the page itself as callback, so subclasses
 * override the empty request hooks to receive results.
 */
package com.dralefen.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.vo.CallBackResult;

/**
 * PagerViews继承的类： 具有类似Activity生命周期的方法
 */
public class PagerBaseView implements IUrlRequestCallBack {

    protected View view;
    protected int resid = -1;
    public boolean isInit = false;

    protected Context context;

    public PagerBaseView() {

    }

    public PagerBaseView(Context context, int res) {
        this.context = context;
        resid = res;
    }

    @Override
    public void urlRequestStart(Object result) {

    }

    @Override
    public void urlRequestEnd(CallBackResult result) {

    }

    @Override
    public void urlRequestException(Object result) {

    }

    /**
     * 网络请求的方法
     *
     * @param url
     * @param param
     */
    public void urlRequest(String url, String param) {
        if (!TextUtils.isEmpty(url)) {
            HttpUtil.getInstance().doPost(url, param, this);
        }
    }

    /**
     * 生命周期函数： 初始化
     */
    public void onCreate() {
        // The host activity reads isInit so that it calls onCreate only on a page's first
        // selection.
        isInit = true;
    }

    /**
     * 获取View
     *
     * @return
     */
    public View getView() {
        view = LayoutInflater.from(context).inflate(resid, null);
        return view;
    }

    /**
     * 生命周期函数： resume
     */
    public void onResume() {
        // getView must have run first, because view is set only there.
        view.requestFocus();
    }

    /**
     * 生命周期函数： pause
     */
    public void onPause() {

    }

    /**
     * 生命周期函数： destroy
     */
    public void onDestroy() {

    }

}
