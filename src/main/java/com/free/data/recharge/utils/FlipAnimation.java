/*
 * A 500 ms linear animation that turns a view around its vertical axis like a flipping card. The
 * angle grows from 0 to 180 degrees. From the halfway point the back view is brought to the front
 * and the angle is shifted by -180, so the second half turns the back face into place. Both views
 * shrink slightly in the first frames and grow back in the last ones. The camera moves along z in
 * proportion to the angle.
 */
package com.free.data.recharge.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private Camera camera;
    private float centerX;
    private float centerY;
    /**
     * Always true, since nothing here changes it, so the angle is always negated.
     */
    private boolean reverse = true;
    private View frontView;
    private View backView;

    public FlipAnimation(View frontView, View backView) {
        this.frontView = frontView;
        this.backView = backView;
        setDuration(500);
        setFillAfter(false);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division: a width of 101 gives centerX 50.
        this.centerX = width / 2;
        this.centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The PI terms cancel, so degree is interpolatedTime * 180; at 0.25 it is 45.
        float degree = (float) (interpolatedTime * Math.PI * 180 / Math.PI);
        
        // The scale is set on the views themselves and stays after this frame: it drops to at
        // least 0.95 here and is raised back to interpolatedTime, reaching 1.0 on the final frame.
        if (interpolatedTime<=0.05f){
        	frontView.setScaleX(1-interpolatedTime);
        	frontView.setScaleY(1-interpolatedTime);
        	backView.setScaleX(1-interpolatedTime);
        	backView.setScaleY(1-interpolatedTime);
        }
        // From 0.5 on the angle is shifted, so t=0.75 gives 135 - 180 = -45 and the angle runs
        // from -90 back to 0. bringToFront runs on every frame from here, not just once.
        if (interpolatedTime >= 0.50f) {
            backView.bringToFront();
            ((View) backView.getParent()).requestLayout();
            ((View) backView.getParent()).invalidate();
            degree = -180 + degree;
        }
        if (interpolatedTime >=0.95f){
        	frontView.setScaleX(interpolatedTime);
        	frontView.setScaleY(interpolatedTime);
        	backView.setScaleX(interpolatedTime);
        	backView.setScaleY(interpolatedTime);
        }

        if (reverse) {
            degree = -degree;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        // The depth uses the absolute angle, so it peaks mid-flip: 90 degrees gives 180.
        camera.translate(0.0f, 0.0f, Math.abs(degree) * 2);
        camera.getMatrix(matrix);
        camera.rotateY(degree);
        // This second getMatrix overwrites the first, so the matrix holds both the translation and
        // the rotation.
        camera.getMatrix(matrix);
        camera.restore();
        // Translating by the center before and after makes the rotation pivot on the view's center
        // instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
