/*
 * Gallery that paints a row of page dots over its items and moves exactly one item per fling. draw
 * lets Gallery paint first, then overlays the dots, using the second bitmap for the selected
 * position. onFling turns each fling into a single D-pad key press instead of a momentum scroll.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import cn.solvario.sdk.util.DrawableLoader;

/**
 * 点分页的Gallery
 */
public class DotGallery extends Gallery {

    private Bitmap dotNormal;
    private Bitmap dotSelected;

    public DotGallery(Context context) {
        super(context);
        dotNormal = DrawableLoader.loadBitmap(context, "solvario_res/dot_normal.png");
        dotSelected = DrawableLoader.loadBitmap(context, "solvario_res/dot_selected.png");
    }

    /**
     * 判断滑动手势是向前滑动还是向后滑动, 在向前滑动时返回true, 否则返回false
     */
    private boolean isFlingForward(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawDots(canvas);
    }

    /**
     * 绘制分页点
     */
    private void drawDots(Canvas canvas) {
        // An adapter must be set before the first draw. Nothing is drawn when there are no items
        // or when either bitmap is null.
        int count = getAdapter().getCount();
        if (count <= 0 || dotNormal == null || dotSelected == null)
            return;
        int dispWidth = dotNormal.getWidth();
        int dispHeight = dotNormal.getHeight();
        int selectedIndex = getSelectedItemPosition();
        int trans = 10;
        // Centres the row. For example, 4 dots 12 px wide with 10 px gaps span 4*12+3*10 = 78 px,
        // so in a 300 px view the first dot starts at (300-78)/2 = 111. Dots sit 10 px above the
        // bottom edge.
        int offsetX = (getWidth() - (dispWidth * count + (count - 1) * trans))
                / 2;
        int offsetY = getHeight() - dispHeight - 10;
        for (int i = 0; i < count; ++i) {
            if (i != selectedIndex) {
                canvas.drawBitmap(dotNormal, offsetX, offsetY, null);
            } else {
                canvas.drawBitmap(dotSelected, offsetX, offsetY, null);
            }
            offsetX += dispWidth + trans;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        int keyCode;
        // A finger moving right sends DPAD_LEFT, bringing in the previous item.
        if (isFlingForward(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(keyCode, null);
        return true;
    }
}
