/*
 * Network image view drawn inside a circle. Each draw rebuilds a circular clip centered in the
 * view, with half the shorter side as radius, lets the parent draw the image within it, then
 * restores the canvas.
 */
package com.selrovan.usersdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形网络图片（用户中心头像），图片由 Volley 的 ImageLoader 加载
 */
public class WidgetCircleImageView extends NetworkImageView {
    private final Path clipPath = new Path();

    public WidgetCircleImageView(Context context) {
        super(context);
    }

    public WidgetCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // For a 200 by 100 view the circle sits at 100,50 with radius 50, so the image is cut to
        // the largest centered circle.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
                Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
