package cards.davno.frames.ui.single_frame.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.alexvasilkov.gestures.views.GestureImageView;

import io.reactivex.Single;

/**
 * Composes the picture to share: the user's photo as it is placed under the frame, and the frame.
 */
public class PictureCreateUtil {

    /**
     * The frame is shown fit-centred over the photo view, in a view of the same size. The result
     * has the frame's size and holds what the screen shows within the frame.
     */
    public static Single<Bitmap> create(GestureImageView ivPhoto, Bitmap frameBitmap) {
        return Single.fromCallable(() -> {
            int frameWidth = frameBitmap.getWidth();
            int frameHeight = frameBitmap.getHeight();
            float scale = Math.min((float) ivPhoto.getWidth() / frameWidth,
                    (float) ivPhoto.getHeight() / frameHeight);
            float left = (ivPhoto.getWidth() - frameWidth * scale) / 2;
            float top = (ivPhoto.getHeight() - frameHeight * scale) / 2;

            Bitmap picture = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            canvas.drawColor(Color.WHITE);

            Matrix photoMatrix = new Matrix();
            ivPhoto.getController().getState().get(photoMatrix);
            canvas.save();
            canvas.scale(1 / scale, 1 / scale);
            canvas.translate(-left, -top);
            canvas.concat(photoMatrix);
            ivPhoto.getDrawable().draw(canvas);
            canvas.restore();

            canvas.drawBitmap(frameBitmap, 0, 0, null);
            return picture;
        });
    }
}
