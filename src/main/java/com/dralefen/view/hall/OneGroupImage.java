/*
 * A single full-width banner image: it takes match-parent width and wrap-content height, and
 * changeToLand or changeToPort swaps in a landscape or portrait size for its inner image.
 */
package com.dralefen.view.hall;

import android.content.Context;
import android.widget.FrameLayout;

public class OneGroupImage extends IndexImage {
    FrameLayout.LayoutParams layoutLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Field initializers run in declaration order before the constructor body, so these sizes come
     * from scalX and scalY as they stand at that point and are not recomputed later.
     */
    FrameLayout.LayoutParams imageLandLP = new FrameLayout.LayoutParams(getIntForScalY(400), getIntForScalY(200) - getIntForScalX(6));
    FrameLayout.LayoutParams imagePortLP = new FrameLayout.LayoutParams(getIntForScalX(480), getIntForScalX(234));
    float scalX = 0;
    float scalY = 0;

    public OneGroupImage(Context context) {
        super(context);
        this.setLayoutParams(layoutLP);
    }

    public void changeToLand() {
        this.setImageLayoutParams(imageLandLP);
    }

    public void changeToPort() {
        this.setImageLayoutParams(imagePortLP);
    }

    private int getIntForScalX(int value) {
        return (int) (value * scalX);
    }

    private int getIntForScalY(int value) {
        return (int) (value * scalY);
    }
}
