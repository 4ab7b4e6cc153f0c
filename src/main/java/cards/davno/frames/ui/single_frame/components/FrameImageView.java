/*
 * An ImageView that paints white over every part of the view the drawable does not cover, giving
 * the image solid margins. After the normal draw it maps the drawable's bounds through the image
 * matrix, measures the image's on-screen size, and fills equal bars on both sides along each axis.
 * Nothing is drawn until a drawable is set.
 */
package cards.davno.frames.ui.single_frame.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import timber.log.Timber;

public class FrameImageView extends AppCompatImageView {

    private Rect leftField = new Rect();
    private Rect topField = new Rect();
    private Rect rightField = new Rect();
    private Rect bottomField = new Rect();
    /**
     * One white paint, set in every constructor, shared by all four bars.
     */
    private Paint paint = new Paint();

    public FrameImageView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.WHITE);
    }

    public FrameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Timber.tag("FieldTag").d("onDraw()");

        Drawable drawable = getDrawable();
        Timber.tag("FieldTag").d("drawable = " + drawable);

        if (drawable == null) {
            return;
        }

        // The bounds as the image matrix scales and places them, as in fit-center.
        RectF imageBounds = new RectF(drawable.getBounds());
        getImageMatrix().mapRect(imageBounds);

        int width = getWidth();
        int height = getHeight();

        int drawableWidth = Math.round(imageBounds.right - imageBounds.left);
        int drawableHeight = Math.round(imageBounds.bottom - imageBounds.top);

        // Integer halves of the leftover space. For example, a view 1000×800 showing an image
        // mapped to 1000×600 gives horPadding 0 and vPadding 100.
        int horPadding = (width - drawableWidth) / 2;
        int vPadding = (height - drawableHeight) / 2;

        Timber.tag("FieldTag").d("width = %d, height = %d", width, height);
        Timber.tag("FieldTag").d("drawableWidth = %d, drawableHeight = %d", drawableWidth, drawableHeight);
        Timber.tag("FieldTag").d("horPadding = %d, vPadding = %d", horPadding, vPadding);

        // A positive padding makes its bars one pixel thicker, so they reach one pixel over the
        // image edge. In the 1000×800 example the top bar spans rows 0–101 and the bottom bar rows
        // 699–800.
        int horOffset = horPadding > 0 ? 1 : 0;
        int vOffset = vPadding > 0 ? 1 : 0;

        // With a padding of 0 the side bars have zero width (left spans 0–0, right spans
        // width–width), so nothing shows along that axis.
        leftField.set(0, 0, horPadding + horOffset, height);
        topField.set(0, 0, width, vPadding + vOffset);
        rightField.set(width - horPadding - horOffset, 0, width, height);
        bottomField.set(0, height - vPadding - vOffset, width, height);

        canvas.drawRect(leftField, paint);
        canvas.drawRect(topField, paint);
        canvas.drawRect(rightField, paint);
        canvas.drawRect(bottomField, paint);
    }

}
