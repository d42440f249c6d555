/*
 * A view that draws a bitmap at its top-left corner and, when set, sizes its layout params to that
 * bitmap, so the view takes the image's exact pixel size.
 */
package su.privovex.android.poker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class Header extends View {

    public Bitmap bitmap;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final Canvas bitmapCanvas = new Canvas();

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * The bitmap must be non-null, and the view must already have layout params, such as from
     * being inflated into a parent.
     */
    public void set(Bitmap bitmap) {
        this.bitmap = bitmap;
        draw(bitmapCanvas);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width  = bitmap.getWidth();
        params.height = bitmap.getHeight();
        setLayoutParams(params);
    }

}
