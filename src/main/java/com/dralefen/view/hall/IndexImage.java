/*
 * Stacks three children in one FrameLayout: a content image, an overlay image whose background
 * reacts to press state, and a text label anchored bottom-right. The screen width is read once in
 * the constructor and used to size the content image by a ratio. A touch down plays a fade-in from
 * 30% opacity, and the touch is not consumed, so the click and long-click handlers that follow
 * still run.
 */
package com.dralefen.view.hall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralefen.R;

public class IndexImage extends FrameLayout implements View.OnTouchListener {
    /**
     * Holds the content picture set by setImageBitmap and setImageResource.
     */
    DGImageView belowImage;
    /**
     * Drawn above the content; its selector background gives the pressed look and can be swapped
     * with setPressedRes.
     */
    DGImageView aboveImage;
    int ScreenWidth;
    Context context;
    TextView text;
    private int type;
    boolean showBuleBackground = false;
    private boolean useDefault = true;
    private boolean hasReflectionImage;

    public IndexImage(Context context) {
        super(context);
        this.context = context;

        aboveImage = new DGImageView(context);
        aboveImage.setScaleType(ImageView.ScaleType.FIT_XY);

        aboveImage.setBackgroundResource(R.drawable.navigate_tab_bt_bg_selector);

        aboveImage.setVisibility(View.VISIBLE);

        belowImage = new DGImageView(context);
        belowImage.setScaleType(ImageView.ScaleType.FIT_XY);

        text = new TextView(context);
        text.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        text.setTextColor(Color.BLACK);
        text.setVisibility(View.GONE);
        text.setPadding(0, 0, 8, 0);

        // FrameLayout draws later children on top, so the label sits over the overlay and the
        // overlay over the content.
        addView(belowImage);
        addView(aboveImage);

        addView(text);
        setLongClickable(true);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        ScreenWidth = dm.widthPixels;

        this.setOnTouchListener(this);

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean hasReflectionImage() {
        return hasReflectionImage;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public void setHasReflectionImage(boolean hasReflectionImage) {
        this.hasReflectionImage = hasReflectionImage;
    }

    public void setImageBitmap(Bitmap bitmap) {
        belowImage.setImageBitmap(bitmap);
    }

    /**
     * Width is ScreenWidth / ratio and the height keeps the source aspect using integer division.
     * Example: screen 1080, source 640x320, ratio 2 gives width 540 and height (1080*320/640)/2 =
     * 270. An originW or ratio of 0 throws ArithmeticException.
     */
    public void setBitmapLayoutParams(int originW, int originH, int ratio) {
        belowImage.setLayoutParams(new LayoutParams(ScreenWidth / ratio,
                (ScreenWidth * originH / originW) / ratio));
    }

    public void setImageLayoutParams(FrameLayout.LayoutParams params) {
        belowImage.setLayoutParams(params);
        aboveImage.setLayoutParams(params);
        text.setLayoutParams(params);
    }

    public void setImageResource(int resId) {
        belowImage.setImageResource(resId);
    }

    public void setPressedRes(int resId) {
        aboveImage.setBackgroundResource(resId);
    }

    public void setText(String str) {
        text.setText(str);
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    public void showBuleBackground() {
        showBuleBackground = true;
    }

    /**
     * Passing true shows the label; false leaves it as it was.
     */
    public void showText(boolean showText) {
        if (showText)
            text.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            AlphaAnimation myAnimation = new AlphaAnimation(0.3F, 1.0F);
            myAnimation.setDuration(700);

            this.setAnimation(myAnimation);
            myAnimation.start();

        }
        // Returning false leaves the event unconsumed, so click and long-click handling continue.
        return false;
    }
}
