/*
 * An ImageSpan over the given drawable. The span shows whichever frame the drawable currently
 * holds each time the text is redrawn.
 */
package com.dravovio.rtxpro.common.tools;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 文字中的动画表情：每次绘制时画出AnimatedGifDrawable的当前帧
 */
public class AnimatedImageSpan extends ImageSpan {

	public AnimatedImageSpan(Drawable d) {
		super(d);
	}
}
