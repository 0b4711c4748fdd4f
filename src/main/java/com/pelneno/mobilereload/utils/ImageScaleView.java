/*
 * Image view that scales its drawable to cover the frame and anchors it to the top or the bottom.
 * The anchor comes from the CustomImageScaleView attribute. setFrame rebuilds the image matrix on
 * every layout before the frame is applied.
 */
package com.pelneno.mobilereload.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelneno.mobilereload.R;

public class ImageScaleView extends ImageView {

    /**
     * The integer values match the attribute's values; fromValue falls back to TOP_CENTER for any
     * unknown integer.
     */
    private enum MatrixCropType {
        TOP_CENTER(0),
        BOTTOM_CENTER(1);

        private int mValue;

        MatrixCropType(int value) {
            mValue = value;
        }

        public static MatrixCropType fromValue (int value) {
            for (MatrixCropType type : MatrixCropType.values()) {
                if (type.mValue == value) {
                    return type;
                }
            }

            return TOP_CENTER;
        }
    }
    private MatrixCropType mMatrixType = MatrixCropType.TOP_CENTER;

    public ImageScaleView(Context context) {
        this(context, null);
    }

    public ImageScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.CustomImageScaleView, 0, 0);

            try {
                // Reads index 0 of the styleable with a default of 0, i.e. TOP_CENTER; the finally
                // block recycles the TypedArray even if reading throws.
                mMatrixType = MatrixCropType.fromValue(typedArray.getInteger(0, 0));
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() != null){
            float scale;

            float viewWidth = r - l;
            float viewHeight = b - t;
            float drawableWidth = getDrawable().getIntrinsicWidth();
            float drawableHeight = getDrawable().getIntrinsicHeight();

            // Only scale up when the view is larger than the drawable in some dimension
            if (viewWidth <= drawableWidth && viewHeight <= drawableHeight) {
                scale = 1.0f;
            } else {
                // E.g. a 300x200 view and a 100x100 drawable give scale max(3, 2) = 3, so the
                // image is 300x300, dy = 200 - 300 = -100 and dx = 0.
                scale = Math.max(viewWidth / drawableWidth,viewHeight / drawableHeight);
            }

            float dy = viewHeight - drawableHeight * scale;


            // dx is one third of the horizontal slack; it is negative when the scaled image is
            // wider than the view.
            float dx = (viewWidth - drawableWidth * scale) / 3;
            Matrix matrix = getImageMatrix();
            matrix.setScale(scale,scale, 0, 0);
            switch (mMatrixType) {
                case  TOP_CENTER:
                    matrix.postTranslate(dx, 0);
                    break;
                case BOTTOM_CENTER:
                    // BOTTOM_CENTER shifts the image by dy, so in the example above it moves up
                    // 100 pixels and its bottom edge meets the view's bottom.
                    matrix.postTranslate(dx, dy);
                    break;
                default :
            }

            setImageMatrix(matrix);
        }

        return super.setFrame(l, t, r, b);
    }
}
