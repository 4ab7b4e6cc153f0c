/*
 * Models one frame as the app uses it: a preview plus two sizes of image. The choice between the
 * sizes rests on a screen size that all frames share. setupScreenSize must run with an activity
 * before getSuitableImage; otherwise both sizes read as zero and the smaller image is always
 * chosen. Equality and hashing cover all six fields.
 */
package cards.davno.frames.model;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.Objects;

/**
 * A frame of the server list: a preview for the lists and two sizes of the frame image.
 */
public class Frame {

    /**
     * These fields are static, so one measurement serves every Frame.
     */
    private static int screenWidth;
    private static int screenHeight;

    protected int id;
    protected String name;
    protected int priority;
    protected String preview;
    protected String image;
    protected String bigImage;

    public Frame() {
    }

    public Frame(int id, String name, int priority, String preview, String image, String bigImage) {
        this.id = id;
        this.name = name;
        this.priority = priority;
        this.preview = preview;
        this.image = image;
        this.bigImage = bigImage;
    }

    public static void setupScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    /**
     * Example: a 1440x2560 screen has a shorter side of 1440 and gets bigImage. A 1080x1920 screen
     * has exactly 1080, which is not over the limit, so it gets image.
     */
    public String getSuitableImage() {
        // A screen whose shorter side is over 1080 px is large and gets the big image.
        return Math.min(screenWidth, screenHeight) > 1080 ? bigImage : image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Frame)) return false;
        Frame frame = (Frame) o;
        return id == frame.id && priority == frame.priority && Objects.equals(name, frame.name)
                && Objects.equals(preview, frame.preview) && Objects.equals(image, frame.image)
                && Objects.equals(bigImage, frame.bigImage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, priority, preview, image, bigImage);
    }
}
