/*
 * Shows a paged HTML document fetched from Constants.URL_HELP. Each page's HTML is appended to one
 * buffer, and the whole buffer is rendered again in a TextView. onCreate requests page 1, and
 * HttpUtil reports back through urlRequestStart, urlRequestEnd and urlRequestException, which
 * track isLoading, advance index and store the total page count. A fling on the ScrollView, once
 * its visible bottom reaches the text's bottom, requests the next page. On failure, a
 * network-error panel appears whose refresh button re-sends the failed request kept in its tag.
 */
package com.dralefen;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralefen.net.HttpUtil;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ResponseResultVO;

public class TermsOfServiceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TermsOfServiceActivity";

    private TextView contentText;

    private View loading;
    private Button setting;
    private Button refresh;
    private GestureDetector mGestrue;
    private ScrollView mScroller;

    private boolean isLoading = false;
    /**
     * Page number for the next request; starts at 1 and advances only after a successful response.
     */
    private int index = 1;
    /**
     * Total page count from the latest response's totalCnt; it starts at 1 so the fling check
     * allows page 1.
     */
    private int count = 1;

    /**
     * Holds the HTML of every loaded page in order; it is only ever appended to.
     */
    private StringBuffer content = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        loading = findViewById(R.id.loading);
        contentText = (TextView) findViewById(R.id.context);
        setting = (Button) findViewById(R.id.network_err_setting);
        refresh = (Button) findViewById(R.id.network_err_refresh);
        mScroller = (ScrollView) findViewById(R.id.mscroll);
        // index is embedded as pn in the request body. The activity is passed for both trailing
        // arguments, and the responses arrive in the urlRequest* overrides below.
        HttpUtil.getInstance().doPost(Constants.URL_HELP, "{id=\"2\",pn=\"" + index + "\"}", this, this);
        mGestrue = new GestureDetector(this, new mGesture());
        mScroller.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every gesture callback below returns false, so the ScrollView keeps its normal
                // scrolling.
                return mGestrue.onTouchEvent(event);
            }
        });
    }

    private class mGesture implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Mlog.e(TAG, "---->onDown");
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Mlog.e(TAG, "---->onFling");
            Mlog.e(TAG, "ScaleY---->" + mScroller.getScrollY());
            Mlog.e(TAG, "Bottom---->" + mScroller.getTop());
            Mlog.e(TAG, "Bottom---->" + mScroller.getBottom());
            Mlog.e(TAG, "Bottom---->" + contentText.getBottom());
            // 滑到底部且还有下一页时加载下一页
            if ((mScroller.getBottom() - mScroller.getTop()) + mScroller.getScrollY() >= contentText.getBottom() && !isLoading && index <= count) {
                HttpUtil.getInstance().doPost(Constants.URL_HELP, "{id=\"2\",pn=\"" + index + "\"}", TermsOfServiceActivity.this, TermsOfServiceActivity.this);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Mlog.e(TAG, "---->onScroll");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

    @Override
    public void urlRequestStart(Object obj) {
        // Set before the response arrives so that flings cannot start a duplicate request.
        isLoading = true;
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            findViewById(R.id.network_err).setVisibility(View.GONE);
        }
    }

    @Override
    public void urlRequestEnd(CallBackResult result) {
        isLoading = false;
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        // A null obj leaves index and content unchanged, so the next fling asks for the same page
        // again.
        if (result.obj != null) {
            ResponseResultVO r = (ResponseResultVO) result.obj;
            count = r.totalCnt;
            content.append((String) r.obj);
            contentText.setText(Html.fromHtml(content.toString()));
            // index moves on only here, so a failed page is retried rather than skipped.
            index++;
        }
    }

    @Override
    public void urlRequestException(Object result) {
        isLoading = false;
        if (loading != null) {
            Mlog.d(TAG, "urlRequestException--->");
            loading.setVisibility(View.GONE);
            findViewById(R.id.network_err).setVisibility(View.VISIBLE);
            setting.setOnClickListener(this);
            refresh.setOnClickListener(this);
            // The failure object is stored on the refresh button so that onClick can re-send it.
            refresh.setTag(result);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Mlog.d(TAG, "onClick--->" + id);
        if (id == R.id.network_err_setting) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else if (id == R.id.network_err_refresh) {
            CallBackResult rt = (CallBackResult) view.getTag();
            // The stored url and param are re-posted unchanged, so the same page number is
            // requested again.
            HttpUtil.getInstance().doPost(rt.url, rt.param, this);
        }
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = getIntent();
        // The flag extra defaults to false when absent; only a launch with flag true makes back
        // simply finish this activity.
        if (mIntent != null && mIntent.getBooleanExtra("flag", false)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
