/*
 * A VideoView with no added behaviour; its two-argument constructor is the one layout inflation
 * calls, so it can be declared in XML.
 */
package com.renvolor.sStandard.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The splash screen's video view.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
