/*
 * Lays out two IndexImage views side by side in one horizontal row inside a vertical container.
 * getImageList hands them out, so a caller can bind icons and clicks to the left image (index 0)
 * and the right image (index 1).
 */
package com.dralefen.view.hall;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TwoGroupImageNew extends LinearLayout {
    LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams leftGapLayout = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    FrameLayout.LayoutParams imageLandLP;
    FrameLayout.LayoutParams imagePortLP;
    LinearLayout.LayoutParams rightGapLayoutLP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout layout1;
    IndexImage image1;
    IndexImage image2;

    float scalX = 0;
    float scalY = 0;

    /**
     * Both images have fill-parent width and weight 1, so the row's space is split evenly: 480
     * pixels gives 240 each. The weight is set after setLayoutParams but still applies, because
     * the view keeps the same params object.
     */
    public TwoGroupImageNew(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        layout1 = new LinearLayout(context);
        this.addView(layout1);
        image1 = new IndexImage(context);
        image1.setLayoutParams(rightGapLayoutLP);
        rightGapLayoutLP.weight = 1;

        image2 = new IndexImage(context);
        image2.setLayoutParams(leftGapLayout);
        leftGapLayout.weight = 1;
        layout1.addView(image1);
        layout1.addView(image2);
    }

    /**
     * Builds a new two-element list on each call, but the images in it are the same instances
     * every time.
     */
    public List<IndexImage> getImageList() {
        List<IndexImage> imageList = new ArrayList<IndexImage>();
        imageList.add(image1);
        imageList.add(image2);
        return imageList;
    }


    private int getIntForScalX(int value) {
        return (int) (value * scalX);
    }

    private int getIntForScalY(int value) {
        return (int) (value * scalY);
    }
}
