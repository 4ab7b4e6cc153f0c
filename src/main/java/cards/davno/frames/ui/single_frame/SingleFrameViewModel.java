/*
 * Backs the single-frame screen with three flows: the frame list, photo capture and photo picking.
 * Frames from the repository stream are converted to CacheableFrame, given to FrameCacheDelegate
 * and published. addFromCamera and addFromGallery publish intents for the view to launch, and the
 * view passes the result back to handleCameraResult or handleGalleryResult. Those methods decode a
 * Bitmap off the main thread and publish it. currentTempPhoto links the camera request to its
 * result and is carried across recreation through saveState and restoreState.
 * pictureDecodeDisposable holds only the latest decode, which is cancelled by a new pick or by
 * onCleared.
 */
package cards.davno.frames.ui.single_frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.v4.content.FileProvider;

import cards.davno.frames.R;
import cards.davno.frames.app.ThisApp;
import cards.davno.frames.data.converters.CacheableFrameConverter;
import cards.davno.frames.data.repository.FrameRepository;
import cards.davno.frames.data.repository.component.Resource;
import cards.davno.frames.model.CacheableFrame;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.base.presenter.BaseViewModel;
import cards.davno.frames.ui.single_frame.components.FrameCacheDelegate;
import cards.davno.frames.ui.single_frame.util.PictureUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SingleFrameViewModel extends BaseViewModel {

    /**
     * Built with the application context; it receives every converted list and is cancelled in
     * onCleared.
     */
    private FrameCacheDelegate frameCacheDelegate;

    private MutableLiveData<List<CacheableFrame>> obsFrameList = new MutableLiveData<>();
    private MutableLiveData<Intent> obsPhotoFromCamera = new MutableLiveData<>();
    private MutableLiveData<Intent> obsPhotoFromGallery = new MutableLiveData<>();
    private MutableLiveData<Bitmap> obsUserPicture = new MutableLiveData<>();

    /**
     * The photos subdirectory of the app cache dir, created in the constructor if missing. Camera
     * output files live here.
     */
    private File tempPhotoDir;
    /**
     * File the camera was told to write into. It is set by addFromCamera or restoreState and read
     * by handleCameraResult.
     */
    private File currentTempPhoto;
    private Disposable pictureDecodeDisposable;

    private final FrameRepository frameRepository = FrameRepository.getInstance();

    public SingleFrameViewModel() {
        frameCacheDelegate = new FrameCacheDelegate(ThisApp.context());
        tempPhotoDir = new File(ThisApp.context().getCacheDir(), "photos");
        if (!tempPhotoDir.exists()) {
            tempPhotoDir.mkdirs();
        }
        loadFrames();
    }

    public LiveData<List<CacheableFrame>> getFrames() {
        return obsFrameList;
    }

    public LiveData<Intent> photoFromCamera() {
        return obsPhotoFromCamera;
    }

    public LiveData<Intent> photoFromGallery() {
        return obsPhotoFromGallery;
    }

    public LiveData<Bitmap> getUserPicture() {
        return obsUserPicture;
    }

    private void loadFrames() {
        Disposable disposable = frameRepository.subscribeData()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleDataResult, this::processError);
        addDisposable(disposable);
    }

    /**
     * Unlike the list screen, an ERROR that carries data republishes it every time, and the
     * loading flag is never changed by this stream.
     */
    private void handleDataResult(Resource<List<Frame>> resource) {
        switch (resource.status) {
            case SUCCESS:
                onFramesLoad(resource.requireData());
                break;
            case ERROR:
                if (resource.data == null) {
                    processError(resource.requireError());
                } else {
                    onFramesLoad(resource.requireData());
                }
                break;
            case LOADING:
                if (resource.data != null) {
                    onFramesLoad(resource.requireData());
                }
                break;
        }
    }

    private void onFramesLoad(List<Frame> frames) {
        // The delegate receives the converted list before observers do, so caching starts for
        // exactly the list that gets displayed.
        List<CacheableFrame> cacheableFrames = CacheableFrameConverter.convert(frames);
        frameCacheDelegate.framesToCache(cacheableFrames);
        obsFrameList.setValue(cacheableFrames);
    }

    public void addFromCamera() {
        stopLastDecoding();
        final Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name embeds the current millisecond time, so successive captures normally get
        // distinct files in tempPhotoDir.
        currentTempPhoto = new File(tempPhotoDir, String.format("temp_photo_%d.jpg", System.currentTimeMillis()));
        // The camera app gets a content URI instead of a raw path. The authority must match a
        // FileProvider declared for this app, or getUriForFile throws.
        Uri outputUri = FileProvider.getUriForFile(ThisApp.context(),
                "wanted.photoframes", currentTempPhoto);
        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        obsPhotoFromCamera.setValue(photoCaptureIntent);
    }

    public void addFromGallery() {
        stopLastDecoding();
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        String chooserTitle = ThisApp.string(R.string.select_picture);
        Intent intent = Intent.createChooser(photoPickerIntent, chooserTitle);
        obsPhotoFromGallery.setValue(intent);
    }

    /**
     * Disposing the earlier decode keeps a slow, stale bitmap from overwriting the picture the
     * user picked next.
     */
    private void stopLastDecoding() {
        if (pictureDecodeDisposable != null && !pictureDecodeDisposable.isDisposed()) {
            pictureDecodeDisposable.dispose();
            pictureDecodeDisposable = null;
        }
    }

    /**
     * A cancelled or failed capture returns without touching the loading flag. The returned intent
     * is unused because EXTRA_OUTPUT made the camera write into currentTempPhoto.
     */
    public void handleCameraResult(Intent data, int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        startLoadingImage();
        // The decode subscription starts only after a 5 second delay and runs on the io scheduler;
        // the bitmap is delivered on the main thread.
        pictureDecodeDisposable = PictureUtil.decodeFromFile(currentTempPhoto)
                .delaySubscription(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    obsUserPicture.setValue(bitmap);
                    // Runs only after a successful decode, so the file just read is deleted along
                    // with any older captures.
                    clearTempPhotos();
                }, this::processError);
    }

    // clear all temp picture files
    private void clearTempPhotos() {
        // Every entry in the directory is removed regardless of name; the results of delete are
        // ignored.
        for (String path : tempPhotoDir.list()) {
            new File(tempPhotoDir.getPath(), path).delete();
        }
    }

    public void handleGalleryResult(Intent data, int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        startLoadingImage();
        // The picked image arrives as a content URI and is read through the content resolver
        // rather than as a file.
        Uri imageUri = data.getData();
        pictureDecodeDisposable = PictureUtil.decodeFromUri(ThisApp.context().getContentResolver(), imageUri)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    Timber.d("photo image width = " + bitmap.getWidth());
                    obsUserPicture.setValue(bitmap);
                }, this::processError);
    }

    private void startLoadingImage() {
        obsLoading.setValue(true);
    }

    private void processError(Throwable e) {
        obsError.setValue(e);
    }

    /**
     * Saving the path lets handleCameraResult still find the photo when the screen is rebuilt
     * while the camera app is in front; nothing is written if no capture was started.
     */
    public void saveState(Bundle outState) {
        if (currentTempPhoto != null) {
            outState.putString("currentTempPhoto", currentTempPhoto.getAbsolutePath());
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        // A null bundle means a first start, and currentTempPhoto keeps whatever value it already
        // has.
        if (savedInstanceState == null) {
            return;
        }
        String currentPhotoPath = savedInstanceState.getString("currentTempPhoto");
        if (currentPhotoPath != null) {
            currentTempPhoto = new File(currentPhotoPath);
        }
    }

    @Override
    protected void onCleared() {
        // Stops pending frame caching and picture decoding before the base class clears its
        // subscriptions.
        frameCacheDelegate.cancel();
        stopLastDecoding();
        super.onCleared();
    }
}
