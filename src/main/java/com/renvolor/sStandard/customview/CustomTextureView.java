package com.renvolor.sStandard.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The texture a control view's pooled MediaPlayer draws on.
 */
public class CustomTextureView extends TextureView {

    /**
     * This two-argument constructor is the one used when the view is inflated from a layout.
     */
    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
