/*
 * Shows a dialog that writes the current frame's bitmap as "<frame name>.jpg" into a directory the
 * user can change. Tapping the path opens a directory picker, and Save first checks for
 * external-storage write permission. Both results come back through the host activity, which must
 * forward onActivityResult and onRequestPermissionsResult using the two request codes. setFrame
 * must be called before saving. The write runs on a plain thread while a progress bar is shown.
 * Success and failure are passed back to the UI thread, which then shows either an "open image"
 * panel with a notice or a toast.
 */
package cards.davno.frames.ui.single_frame.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cards.davno.frames.R;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.notice.NoticeFactory;
import cards.davno.frames.ui.notice.NoticeManager;
import cards.davno.frames.ui.single_frame.util.PermissionsUtils;
import cards.davno.frames.ui.single_frame.util.PictureUtil;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.util.List;

public class DownloadDialog implements View.OnClickListener {

    /**
     * Request codes the host activity uses to route permission and picker results back to this
     * dialog.
     */
    public static final int REQUEST_PERMISSIONS = 1747;
    public static final int REQUEST_DIRECTORY = 1748;

    private ViewGroup layOpenImage;
    private AlertDialog dialog;
    private Activity activity;
    private Context context;
    private TextView tvImagePath;
    private TextView tvOpen;
    /**
     * Holds the chosen target directory as its text. save() reads the path from here, so this view
     * is the only record of the user's choice.
     */
    private TextView tvBitmapPath;
    private Frame frame;
    private Bitmap bitmap;
    private ViewGroup layContent;
    private OnFrameDownloadListener onFrameDownloadListener;
    private ProgressBar progressBar;
    private OnDialogCloseListener onDialogCloseListener;

    public void setOnFrameDownloadListener(OnFrameDownloadListener onFrameDownloadListener) {
        this.onFrameDownloadListener = onFrameDownloadListener;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener onDialogCloseListener) {
        this.onDialogCloseListener = onDialogCloseListener;
    }

    public void setFrame(Frame frame, Bitmap bitmap) {
        this.frame = frame;
        this.bitmap = bitmap;
    }

    /**
     * Each showing resets the dialog to the save form and hides the "open image" panel left from
     * an earlier save.
     */
    public void show() {

        if (!dialog.isShowing()) {

            layOpenImage.setVisibility(View.GONE);
            layContent.setVisibility(View.VISIBLE);

            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public DownloadDialog(Activity activity) {
        this.context = activity;
        this.activity = activity;

        createDialog();
    }

    private void createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because AlertDialog.Builder.setView attaches the view
        // itself.
        View rootView = inflater.inflate(R.layout.dialog_download, null);

        ViewGroup layBitmapPath = rootView.findViewById(R.id.layBitmapPath);
        tvBitmapPath = rootView.findViewById(R.id.tvBitmapPath);
        tvBitmapPath.setText(Environment.getExternalStorageDirectory().getPath());

        builder.setView(rootView);

        tvOpen = rootView.findViewById(R.id.tvOpen);
        tvImagePath = rootView.findViewById(R.id.tvImagePath);
        Button btnSave = rootView.findViewById(R.id.btnSave);
        Button btnCancel = rootView.findViewById(R.id.btnCancel);
        layContent = rootView.findViewById(R.id.layContent);
        layOpenImage = rootView.findViewById(R.id.layOpenImage);
        progressBar = rootView.findViewById(R.id.progressBar);

        // A dismiss listener fires on every close, whether from Cancel, openImage or a back press
        // once the dialog is cancelable.
        builder.setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));

        dialog = builder.create();

        layBitmapPath.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void onDismissed(DialogInterface dialogInterface) {
        if (onDialogCloseListener != null) {
            onDialogCloseListener.onDialogClosed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layBitmapPath:
                selectPath();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnSave:
                checkPermissionsAndSave();
                break;
        }
    }

    /**
     * Starts the picker in directory-only mode with no multi-select and no folder creation,
     * starting at the external storage root. Its answer arrives in onActivityResult.
     */
    private void selectPath() {

        Intent i = new Intent(context, FilePickerActivity.class);

        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

        activity.startActivityForResult(i, REQUEST_DIRECTORY);
    }

    /**
     * checkPermissions returns the permissions still missing. An empty list means the write can
     * start now; otherwise the save resumes in onRequestPermissionsResult once the user grants
     * access.
     */
    private void checkPermissionsAndSave() {

        List<String> permissions = PermissionsUtils.checkPermissions(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissions.size() > 0) {
            PermissionsUtils.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
        } else {
            save();
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        PermissionsUtils.checkRequest(permissions, grantResults,
                new PermissionsUtils.CheckRequestListener() {
                    @Override
                    public void permissionsGranted() {
                        save();
                    }

                    @Override
                    public void permissionsNotGranted(List<String> permissions) {
                        Toast.makeText(context, R.string.need_permissions_for_save,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void save() {
        try {
            String directoryPath = tvBitmapPath.getText().toString();
            saveImage(directoryPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveImage(final String directoryPath) {

        showProgress();

        new Thread(() -> processImageSavingInNewThread(directoryPath)).start();
    }

    /**
     * Turns off cancelling so the dialog cannot be dismissed while the worker thread still refers
     * to its views. Both the success and the error path turn it back on.
     */
    private void showProgress() {
        dialog.setCancelable(false);
        layContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs off the UI thread. There are three failure paths: a null file from writeBitmapOnSD
     * gives the generic saving message, an exception gives its localized message, and an
     * OutOfMemoryError gives the image-too-large message. All of them go through savingError.
     */
    private void processImageSavingInNewThread(String directoryPath) {

        try {
            File directory = new File(directoryPath);
            String name = frame.getName() + ".jpg";

            File file = PictureUtil.writeBitmapOnSD(bitmap, directory, name, true);
            if (file != null) {
                savingFinish(file);
            } else {
                savingError(context.getString(R.string.postcard_saving_error));
            }
        } catch (Exception er) {
            er.printStackTrace();
            savingError(er.getLocalizedMessage());
        } catch (OutOfMemoryError er) {
            er.printStackTrace();
            savingError(context.getString(R.string.too_large_image_size));
        }
    }

    /**
     * Every view change and listener call happens inside runOnUiThread, because the caller is the
     * worker thread.
     */
    private void savingFinish(File file) {

        activity.runOnUiThread(() -> {

            if (onFrameDownloadListener != null) {
                onFrameDownloadListener.onFrameDownloaded();
            }

            showOpenImageNotify(file);

            showOpenImagePopup(file);
        });
    }

    private void showOpenImageNotify(File file) {

        NoticeManager.notify(NoticeFactory.createFrameSavedNotice(context, file.getAbsolutePath()));
    }

    /**
     * Stays on the result panel instead of closing. The user can then open the file, which also
     * dismisses the dialog, or close the dialog by hand.
     */
    private void showOpenImagePopup(File file) {

        dialog.setCancelable(true);
        progressBar.setVisibility(View.GONE);

        String msg = context.getString(R.string.frame_saved, file.getAbsolutePath());
        tvImagePath.setText(msg);

        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImage(file);
            }
        });
        layOpenImage.setVisibility(View.VISIBLE);
    }

    private void openImage(File file) {
        openSavedPostcard(file, context);
        dismiss();
    }

    /**
     * Brings the save form back, so the user can pick another directory and try again.
     */
    private void savingError(final String errMsg) {
        activity.runOnUiThread(() -> {
            hideProgress();

            String msg = context.getString(R.string.error_pattern, errMsg);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        });
    }

    private void hideProgress() {
        dialog.setCancelable(true);
        progressBar.setVisibility(View.GONE);
        layContent.setVisibility(View.VISIBLE);
    }

    /**
     * Only the result code is checked. On OK, the first picked uri is turned into a File and its
     * absolute path becomes the new target directory.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            List<Uri> files = Utils.getSelectedFilesFromResult(data);
            File file = Utils.getFileForUri(files.get(0));
            tvBitmapPath.setText(file.getAbsolutePath());
        }
    }

    private void openSavedPostcard(File savedFile, Context context) {

        // Empty VM policy allows passing a file:// uri to another app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + savedFile.getAbsolutePath()), "image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(i);
    }

    public interface OnFrameDownloadListener {
        void onFrameDownloaded();
    }

    public interface OnDialogCloseListener {
        void onDialogClosed();
    }
}
