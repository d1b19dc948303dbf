/*
 * Wraps the given view in a material ripple layout: a grey ripple at 20% opacity, drawn over the
 * content, shown on hover, with clicks delivered without delay.
 */
package com.quadevio.aijiaxiaomei.util;

import android.graphics.Color;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;

/**
 * Ripple效果工具类
 */
public class RippleUtil {
    public static void init(View via) {
        MaterialRippleLayout.on(via)
                .rippleColor(Color.parseColor("#585858"))
                .rippleAlpha(0.2f)
                .rippleDelayClick(false)
                .rippleOverlay(true)
                .rippleHover(true)
                .create();
    }
}
