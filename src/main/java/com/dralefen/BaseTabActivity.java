/*
 * Base activity whose onKeyDown returns false for the back key instead of passing it to the
 * default handling; every other key goes through BaseActivity.
 */
package com.dralefen;

import android.view.KeyEvent;

public class BaseTabActivity extends BaseActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
