/*
 * Wraps an AlertDialog listing the entries of R.array.photo_sources and reports the tapped entry
 * as a Source value to an optional listener. Index 0 maps to CAMERA and index 1 to GALLERY, so the
 * array must keep that order. Any other index is ignored.
 */
package cards.davno.frames.ui.single_frame.components;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import cards.davno.frames.R;

public class PhotoSourceDialog {

    private Context context;
    private AlertDialog dialog;

    private OnPhotoSourceSelectedListener onPhotoSourceSelectedListener;

    public void setOnPhotoSourceSelectedListener(OnPhotoSourceSelectedListener onPhotoSourceSelectedListener) {
        this.onPhotoSourceSelectedListener = onPhotoSourceSelectedListener;
    }

    public PhotoSourceDialog(Context context) {
        this.context = context;

        // The dialog is built once here and reused by every show and dismiss.
        createDialog();
    }

    private void createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A list dialog built with setItems closes by itself after a tap, so the handler only
        // passes on the choice.
        builder.setItems(R.array.photo_sources, (di, selectedItemIndex) -> {

            switch (selectedItemIndex) {
                case 0:
                    onCameraSelect();
                    break;
                case 1:
                    onGallerySelect();
                    break;
            }
        });

        dialog = builder.create();
    }

    private void onCameraSelect() {
        if (onPhotoSourceSelectedListener != null) {
            onPhotoSourceSelectedListener.onPhotoSourceSelected(PhotoSourceDialog.Source.CAMERA);
        }
    }

    private void onGallerySelect() {
        if (onPhotoSourceSelectedListener != null) {
            onPhotoSourceSelectedListener.onPhotoSourceSelected(PhotoSourceDialog.Source.GALLERY);
        }
    }

    /**
     * The isShowing guards make repeated show or dismiss calls harmless.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public enum Source {
        CAMERA, GALLERY
    }

    public interface OnPhotoSourceSelectedListener {
        void onPhotoSourceSelected(Source source);
    }
}
