/*
 * Lets the user put a photo from the camera or gallery under a chosen frame image, pick frames
 * from a horizontal wheel, and share or save the combined picture. The view model supplies the
 * frame list, the camera and gallery intents, the decoded photo and the loading and error signals;
 * the fragment launches those intents through the host activity and routes their results back to
 * the view model. Choosing a frame in the wheel adapter calls loadFrame, which shows the frame
 * through Glide and discards any combined bitmap. A share button composes frame plus photo once,
 * caches the result in currentShareBitmap, and dispatches it by target; below API 24 a storage
 * permission request can pause the share, which resumes after the grant.
 */
package cards.davno.frames.ui.single_frame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProvider;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cards.davno.frames.R;
import cards.davno.frames.app.GlideApp;
import cards.davno.frames.app.GlideRequests;
import cards.davno.frames.app.ThisApp;
import cards.davno.frames.databinding.FragmentSingleFrameBinding;
import cards.davno.frames.model.CacheableFrame;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.base.fragment.BaseFragment;
import cards.davno.frames.ui.activity.MainActivity;
import cards.davno.frames.ui.single_frame.adater.FrameWheelAdapter;
import cards.davno.frames.ui.single_frame.components.DownloadDialog;
import cards.davno.frames.ui.single_frame.components.FrameLoadedListener;
import cards.davno.frames.ui.single_frame.components.FrameSentCounter;
import cards.davno.frames.ui.single_frame.components.PhotoSourceDialog;
import cards.davno.frames.ui.single_frame.util.PermissionsUtils;
import cards.davno.frames.ui.single_frame.util.PictureCreateUtil;
import cards.davno.frames.ui.single_frame.util.PictureUtil;
import cards.davno.frames.ui.single_frame.util.SharingAppUtils;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosted by MainActivity, which it uses for launching intents, the rate popup, permission requests
 * and back navigation.
 */
public class SingleFrameFragment extends BaseFragment<MainActivity> {

    /**
     * Argument key for the selected frame index, read in onCreate and rewritten by
     * setFramePosition so a recreated fragment starts at the last selection.
     */
    public static final String ARG_FRAME_POSITION = "frame_position";
    /**
     * Request codes that onRequestPermissionsResult and onActivityResult use to tell this
     * fragment's own requests apart from the download dialog's.
     */
    private static final int PERMISSIONS_REQ_CODE = 3722;
    private static final int REQUEST_CAMERA = 1745;
    private static final int REQUEST_GALLERY = 1746;

    /**
     * Index of the selected frame: read from the arguments, clamped to the list size in
     * checkPosition, then taken from the adapter each time a frame loads.
     */
    private int position;
    private SingleFrameViewModel viewModel;
    private FragmentSingleFrameBinding b;
    private FrameWheelAdapter frameWheelAdapter;
    private LinearLayoutManager layoutManager;
    private CacheableFrame currentFrame;
    /**
     * Combined frame-and-photo bitmap reused by every share target; null whenever the frame or the
     * photo position has changed since it was built.
     */
    private @Nullable Bitmap currentShareBitmap;
    private FrameSentCounter frameSentCounter;
    private DownloadDialog downloadDialog;
    /**
     * Share target remembered while a storage permission request is pending, so the share can
     * resume after the grant.
     */
    private Where currentWhereShare;
    /**
     * Spinning drawable used as the Glide placeholder while a frame image loads.
     */
    private CircularProgressDrawable frameProgress;
    private GlideRequests glideRequests;

    /**
     * Creates the fragment with the starting frame index in its arguments.
     */
    public static SingleFrameFragment newInstance(int position) {
        final Bundle bundle = new Bundle();
        bundle.putInt(ARG_FRAME_POSITION, position);
        final SingleFrameFragment fragment = new SingleFrameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs onCreateView to have run, since the adapter and layout manager are created there.
     * Scrolls the wheel so the chosen frame sits 3 pixels from the start edge.
     */
    public void setFramePosition(int framePosition) {
        frameWheelAdapter.setSelectFrame(framePosition);
        layoutManager.scrollToPositionWithOffset(framePosition, 3);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putInt(ARG_FRAME_POSITION, framePosition);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no stored index the wheel starts at the first frame.
            position = arguments.getInt(ARG_FRAME_POSITION, 0);
        }

        // NewInstanceFactory builds the view model with its no-argument constructor; scoping it to
        // this fragment keeps it across configuration changes.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(SingleFrameViewModel.class);
        // savedInstanceState is null on a first creation; restoreState pairs with saveState in
        // onSaveInstanceState.
        viewModel.restoreState(savedInstanceState);
        frameSentCounter = new FrameSentCounter(this);
        // The counter decides when the rate popup should check whether to prompt.
        frameSentCounter.setNeedCheckRateListener(() -> activity().getRatePopup().checkAppRate());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        b = DataBindingUtil.inflate(inflater, R.layout.fragment_single_frame, container, false);

        // Ties Glide requests to this fragment's lifecycle.
        glideRequests = GlideApp.with(this);
        Resources resources = getResources();

        frameProgress = new CircularProgressDrawable(requireContext());
        frameProgress.setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.ADD);
        frameProgress.setStrokeWidth(resources.getDimension(R.dimen.single_frame_progress_width));
        frameProgress.setCenterRadius(resources.getDimension(R.dimen.single_frame_progress_radius));
        // Started once here so the placeholder spins every time it is shown.
        frameProgress.start();

        PhotoSourceDialog sourceDialog = new PhotoSourceDialog(requireContext());
        sourceDialog.setOnPhotoSourceSelectedListener(this::onPhotoSourceSelected);
        b.layPickPhoto.setOnClickListener(v -> sourceDialog.show());
        b.layBack.setOnClickListener(v -> back());
        // A moved, zoomed or new photo makes the composed share bitmap stale.
        b.ivPhoto.getController().addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                currentShareBitmap = null;
            }

            @Override
            public void onStateReset(State oldState, State state) {
                currentShareBitmap = null;
            }
        });

        b.fabShare.setOnClickListener(v -> onShareButtonClick(Where.ANY_APP));
        b.fabDownload.setOnClickListener(v -> onShareButtonClick(Where.DOWNLOAD));
        b.fabFacebookShare.setOnClickListener(v -> onShareButtonClick(Where.FACEBOOK));
        b.fabMessengerShare.setOnClickListener(v -> onShareButtonClick(Where.MESSENGER));
        // The package lookups return null when the app is absent, so those share buttons are
        // hidden.
        if (!isFacebookInstalled()) b.fabFacebookShare.setVisibility(View.GONE);
        if (!isMessengerInstalled()) b.fabMessengerShare.setVisibility(View.GONE);

        frameWheelAdapter = new FrameWheelAdapter(requireContext());
        // Selecting a frame in the wheel loads it into the frame view.
        frameWheelAdapter.setOnFrameSelectListener(this::loadFrame);
        frameWheelAdapter.setOnFrameWheelUpdatedListener(this::onFramesUpdated);

        layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        b.rvFrames.setLayoutManager(layoutManager);
        b.rvFrames.setAdapter(frameWheelAdapter);

        subscribeToViewModel();
        return b.getRoot();
    }

    private void subscribeToViewModel() {
        // Observers use the view lifecycle, so they are dropped with the view and added again on
        // the next onCreateView. The adapter receives its own ArrayList copy of the frames.
        viewModel.getFrames().observe(getViewLifecycleOwner(), frames -> onFramesLoad(new ArrayList<>(frames)));
        viewModel.photoFromCamera().observe(getViewLifecycleOwner(), intent -> openActivityForResult(intent, REQUEST_CAMERA));
        viewModel.photoFromGallery().observe(getViewLifecycleOwner(), intent -> openActivityForResult(intent, REQUEST_GALLERY));
        viewModel.getUserPicture().observe(getViewLifecycleOwner(), this::addImage);
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> {
            // Only a true value matters; the progress overlay is hidden again by addImage or by an
            // error.
            if (loading) onStartLoadingImage();
        });
        // An error only hides the progress overlay; the previous photo, if any, stays on screen.
        viewModel.getError().observe(getViewLifecycleOwner(), error -> b.layPhotoProgress.setVisibility(View.GONE));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        viewModel.saveState(outState);
    }

    /**
     * Returns true when the press was used to close an open floating menu, so the caller should
     * not navigate back.
     */
    public boolean onBackPressed() {
        if (b.floatingMenu.isOpened()) {
            b.floatingMenu.close(true);
            return true;
        }
        return false;
    }

    /**
     * Each dialog choice makes the view model emit the matching intent, which the observers in
     * subscribeToViewModel launch.
     */
    private void onPhotoSourceSelected(PhotoSourceDialog.Source source) {
        switch (source) {
            case CAMERA:
                viewModel.addFromCamera();
                break;
            case GALLERY:
                viewModel.addFromGallery();
                break;
        }
    }

    private boolean isFacebookInstalled() {
        return SharingAppUtils.getFacebookPackage(requireContext()) != null;
    }

    private boolean isMessengerInstalled() {
        return SharingAppUtils.getMessengerPackage(requireContext()) != null;
    }

    public void onFramesLoad(List<Frame> frames) {
        // Clamps the stored index before the adapter uses it as the selection.
        checkPosition(frames.size());
        frameWheelAdapter.updateFrames(frames, position);
        b.rvFrames.scrollToPosition(position);
    }

    /**
     * Moves an index past the end onto the last frame: with position 7 and 5 frames it becomes 4;
     * an empty list gives -1.
     */
    private void checkPosition(int framesSize) {
        if (position > framesSize - 1) {
            position = framesSize - 1;
        }
    }

    /**
     * Scrolls the wheel to the index the adapter reports after it updates.
     */
    public void onFramesUpdated(int scrollTo, int framesCount) {
        b.rvFrames.scrollToPosition(scrollTo);
    }

    private void loadFrame(CacheableFrame frame) {
        // The combined bitmap belongs to the old frame, and clearing the view cancels a pending
        // load so a late result cannot replace the new frame.
        currentShareBitmap = null;
        glideRequests.clear(b.ivFrame);

        this.currentFrame = frame;
        position = frameWheelAdapter.getSelectedFrame();
        // A cached file loads from disk; otherwise the frame's remote image loads and the
        // FrameLoadedListener, given this frame, receives the load result.
        String cachedImagePath = frame.getCachedImagePath(requireContext());
        if (cachedImagePath != null) {
            glideRequests.asBitmap().placeholder(frameProgress).load(cachedImagePath)
                    .into(b.ivFrame);
        } else {
            glideRequests.asBitmap().placeholder(frameProgress).load(frame.getSuitableImage())
                    .listener(new FrameLoadedListener(requireContext(), currentFrame)).into(b.ivFrame);
        }
    }

    /**
     * Started from the host activity, so the activity receives the result first.
     */
    public void openActivityForResult(Intent intent, int requestCode) {
        activity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The download dialog's folder request goes straight to it; a recreated
        // fragment has no dialog, and drops it. The picked photos go to the view model, and any
        // other result to the superclass.
        if (requestCode == DownloadDialog.REQUEST_DIRECTORY) {
            // A folder result that arrives while this fragment has no dialog is dropped.
            if (downloadDialog != null) downloadDialog.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CAMERA) {
            viewModel.handleCameraResult(data, resultCode);
        } else if (requestCode == REQUEST_GALLERY) {
            viewModel.handleGalleryResult(data, resultCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStartLoadingImage() {
        b.layPhotoProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the gesture state for the new photo, which also clears the combined bitmap through
     * the state listener, then animates it in and enables dragging and zooming.
     */
    public void addImage(Bitmap bitmap) {
        b.ivPhoto.setVisibility(View.VISIBLE);
        b.ivPhoto.setImageBitmap(bitmap);
        b.ivPhoto.getController().resetState();
        b.ivPhoto.getPositionAnimator().enter(true);
        b.ivPhoto.getController().getSettings().enableGestures();
        b.layPhotoProgress.setVisibility(View.GONE);

        // The share menu is revealed once a photo exists.
        if (b.floatingMenu.getVisibility() == View.GONE) {
            b.floatingMenu.setVisibility(View.VISIBLE);
        }
    }

    private void back() {
        if (currentFrame != null) {
            // Reports the frame being left, if any, before navigating back.
            ThisApp.analytics().frameBack(currentFrame.getId());
        }
        activity().onBackPressed();
    }

    /**
     * True when no frame is selected or its image file is not in the cache yet.
     */
    private boolean frameNotAllowed(@Nullable CacheableFrame currentFrame) {
        return currentFrame == null || currentFrame.getCachedImageFile(requireContext()) == null;
    }

    @SuppressLint("CheckResult")
    private void onShareButtonClick(Where where) {
        // Closes the menu first so it does not stay open over a share chooser or dialog.
        b.floatingMenu.close(true);
        share(where);
    }

    @SuppressLint("CheckResult")
    private void share(Where where) {
        // пока файл фрейма не закэширован, не даем его отсылать
        if (frameNotAllowed(currentFrame)) {
            return;
        }

        // The composed frame-plus-photo bitmap is reused across share targets until loadFrame() or
        // a change of the photo clears it.
        if (currentShareBitmap != null) {
            continueShare(currentFrame, currentShareBitmap, where);
        } else {
            // frameNotAllowed has already confirmed that the cached file exists. Composition runs
            // through the returned stream, and the chosen target is captured for when it finishes.
            Bitmap bitmap = currentFrame.getCachedImage(requireContext());
            PictureCreateUtil.create(b.ivPhoto, bitmap).subscribe(composedBitmap -> {
                currentShareBitmap = composedBitmap;
                continueShare(currentFrame, currentShareBitmap, where);
            });
        }
    }

    /**
     * Routes the combined bitmap to the handler for the chosen target.
     */
    private void continueShare(Frame frame, Bitmap bitmap, Where where) {
        switch (where) {
            case ANY_APP:
                shareInSuitableApp(frame, bitmap);
                break;
            case DOWNLOAD:
                download(frame, bitmap);
                break;
            case FACEBOOK:
                shareOnFacebook(frame, bitmap);
                break;
            case MESSENGER:
                shareInMessenger(frame, bitmap);
                break;
        }
    }

    private void shareInSuitableApp(Frame frame, Bitmap bitmap) {
        // The share is reported before the permission check, so it is also reported when a request
        // is pending.
        ThisApp.analytics().frameShare(frame.getId());
        if (checkPermissions(Where.ANY_APP)) {
            frameSentCounter.requestedForSent();
            startActivity(prepareIntentForShare(frame.getName(), bitmap));
        }
    }

    /**
     * From API 24 the file is written to app storage and shared through FileProvider, so no
     * permission is needed. Below that it goes to the public Pictures folder, which needs
     * WRITE_EXTERNAL_STORAGE; when missing, the target is stored and false returned, and the share
     * resumes in checkPermissionsRequest.
     */
    private boolean checkPermissions(Where forWhat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        final List<String> permissions = PermissionsUtils.checkPermissions(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissions.size() > 0) {
            currentWhereShare = forWhat;
            PermissionsUtils.requestPermissions(activity(), permissions, PERMISSIONS_REQ_CODE);
            return false;
        }
        return true;
    }

    private void download(Frame frame, Bitmap bitmap) {
        // The dialog is built once and reused, and it reports downloads and closing to the sent
        // counter.
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(activity());
            downloadDialog.setOnFrameDownloadListener(frameSentCounter::frameDownloaded);
            downloadDialog.setOnDialogCloseListener(frameSentCounter::onDownloadDialogClosed);
        }
        // Unlike the other targets, no storage permission check happens here; the dialog has its
        // own permission request code.
        downloadDialog.setFrame(frame, bitmap);
        downloadDialog.show();

        ThisApp.analytics().frameDownload(frame.getId());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The download dialog's permission request goes to it, if this fragment has one.
        // PERMISSIONS_REQ_CODE is this fragment's own storage request for sharing.
        if (requestCode == DownloadDialog.REQUEST_PERMISSIONS) {
            if (downloadDialog != null) downloadDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == PERMISSIONS_REQ_CODE) {
            checkPermissionsRequest(permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * On a grant share runs again for the stored target, composing a new bitmap if the cached one
     * was cleared in the meantime.
     */
    private void checkPermissionsRequest(String[] permissions, int[] grantResults) {
        PermissionsUtils.checkRequest(permissions,
                grantResults,
                new PermissionsUtils.CheckRequestListener() {
                    @Override
                    public void permissionsGranted() {
                        // currentWhereShare is set in checkPermissions before the request is made,
                        // so it holds the target that was paused.
                        share(currentWhereShare);
                    }

                    @Override
                    public void permissionsNotGranted(List<String> deniedPermissions) {
                        Toast.makeText(ThisApp.context(),
                                R.string.toast_permissions_denied,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * Tries the main app package, then the lite package, and shows an install hint when neither
     * can take the intent. Analytics record which path succeeded.
     */
    private void shareOnFacebook(Frame frame, Bitmap bitmap) {
        if (! checkPermissions(Where.FACEBOOK)) return;
        frameSentCounter.requestedForSent();
        Intent intent = prepareIntentForShare(frame.getName(), bitmap);
        intent.setPackage("com.facebook.katana");

        try {
            startActivity(intent);
            ThisApp.analytics().frameShareOnFacebook(frame.getId());
        } catch (ActivityNotFoundException e) {
            intent.setPackage("com.facebook.lite");
            try {
                startActivity(intent);
                ThisApp.analytics().frameShareOnFacebookLite(frame.getId());
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(requireContext(), R.string.please_install_facebook, Toast.LENGTH_LONG).show();
                ThisApp.analytics().toastFacebookNotInstalled(frame.getId());
            }
        }
    }

    /**
     * Same fallback order as shareOnFacebook: main package, then lite package, then an install
     * hint.
     */
    private void shareInMessenger(Frame frame, Bitmap bitmap) {
        if (! checkPermissions(Where.MESSENGER)) return;
        frameSentCounter.requestedForSent();
        Intent intent =  prepareIntentForShare(frame.getName(), bitmap);
        intent.setPackage("com.facebook.orca");

        try {
            startActivity(intent);
            ThisApp.analytics().frameShareInMessenger(frame.getId());
        } catch (ActivityNotFoundException e) {
            intent.setPackage("com.facebook.mlite");
            try {
                startActivity(intent);
                ThisApp.analytics().frameShareInMessengerLite(frame.getId());
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(requireContext(), R.string.please_install_messenger, Toast.LENGTH_LONG).show();
                ThisApp.analytics().toastMessengerNotInstalled(frame.getId());
            }
        }
    }

    /**
     * Writes the bitmap to a file named after the frame, so a frame named Sea becomes Sea.jpg. On
     * API 24 and up it is exposed as a content URI through FileProvider's authority; below that it
     * is a plain file URI in the public Pictures folder.
     */
    private Intent prepareIntentForShare(String frameName, Bitmap bitmap) {
        String shareFileName = frameName + ".jpg";
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File tempSharePicture = PictureUtil.writeBitmapOnSD(bitmap,
                    activity().getFilesDir(), shareFileName);
            uri = FileProvider.getUriForFile(requireContext(),
                    "wanted.photoframes",
                    tempSharePicture);
        } else {
            uri = Uri.fromFile(PictureUtil.writeBitmapOnSD(bitmap,
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    shareFileName));
        }
        // ACTION_SEND with the image URI in EXTRA_STREAM and a JPEG type.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Share targets, one per share button; also stored to resume a share after the permission
     * request.
     */
    private enum Where {
        ANY_APP, DOWNLOAD, FACEBOOK, MESSENGER
    }

}
