/*
 * Drives the main screen's frame list: loadFrames subscribes to the repository stream, keeps each
 * successful list in frameList and shows it, then asks the server for a fresh list. A server reply
 * of "ok" is converted to Frame objects off the main thread and written back to FrameRepository;
 * other replies and errors reach the screen only while no frames are held. Screen calls are
 * guarded by screenReady(), and the repository subscription lasts until the lifecycle's
 * ON_DESTROY.
 */
package cards.davno.frames.ui.main.presenter;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import cards.davno.frames.data.converters.FrameConverter;
import cards.davno.frames.data.net.Api;
import cards.davno.frames.data.net.response.FrameItem;
import cards.davno.frames.data.net.response.FramesResponse;
import cards.davno.frames.data.repository.FrameRepository;
import cards.davno.frames.data.repository.component.Status;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.base.presenter.Presenter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Presenter for the main screen. It keeps the latest frame list from FrameRepository, asks the server
 * for updates, and calls the screen only while screenReady() holds.
 */
public class MainPresenter extends Presenter<MainScreen> implements LifecycleObserver {

    /**
     * Set only by loadFrames and disposed in onScreenDestroyed, so loadFrames is expected to run
     * before the lifecycle is destroyed.
     */
    private Disposable framesDisposable;

    /**
     * Null until the first SUCCESS arrives; framesEmpty treats null the same as an empty list.
     */
    private List<Frame> frameList;

    public MainPresenter(MainScreen screen, Lifecycle lifecycle) {
        super(screen, lifecycle);

        // Registering here is what makes the ON_DESTROY handler below fire.
        lifecycle.addObserver(this);
    }

    public void loadFrames() {
        Timber.tag("FramesTag").d("onScreenCreated()");

        // The field holds the subscription that ON_DESTROY disposes.
        framesDisposable = FrameRepository.getInstance().subscribeData()
                .filter(resource -> resource.status == Status.SUCCESS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resource -> {
                    // Only SUCCESS resources pass the filter above, and this runs on the main
                    // thread, so frameList is written only there.
                    List<Frame> frames = resource.requireData();
                    Timber.tag("FramesTag").d("onNext(), frames size = " + frames.size());
                    frameList = frames;
                    onFramesLoad(frameList);
                });
    }

    private void onFramesLoad(List<Frame> frames) {
        if (screenReady()) {
            screen.onFramesLoad(frames);
        }
        // Runs whether or not the screen is ready, so each repository delivery starts another
        // server check.
        checkFramesUpdate();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onScreenDestroyed() {
        framesDisposable.dispose();
    }

    @SuppressLint("CheckResult")
    public void checkFramesUpdate() {
        // The loading state appears only when nothing is shown yet, e.g. frameList is still null
        // on first load; with frames already shown, the refresh runs silently.
        if (framesEmpty() && screenReady()) {
            screen.onStartLoad();
        }

        Api.serverApi()
                .getFrames("wanted.photoframes")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleFailure);
    }

    private boolean framesEmpty() {
        return frameList == null || frameList.isEmpty();
    }

    private void handleResponse(FramesResponse response) {
        // The result is compared case-sensitively with "ok"; any other value becomes an Exception
        // and is handled like a network failure.
        if (response.getResponseResult().equals("ok")) {
            onSuccessResponse(response.getFrames());
        }
        else {
            handleFailure(new Exception("result: " + response.getResponseResult()));
        }
    }

    @SuppressLint("CheckResult")
    private void onSuccessResponse(final List<FrameItem> framesResponse) {
        // Conversion runs on the io scheduler, and the converted list reaches FrameRepository on the
        // main thread.
        Single.fromCallable(() -> framesResponse)
                .map(frameItems -> {
                    List<Frame> frames = new ArrayList<>(frameItems.size());
                    for (FrameItem frameItem : frameItems) {
                        Frame frame = FrameConverter.convert(frameItem);
                        frames.add(frame);
                    }
                    return frames;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(frames -> {
                    FrameRepository.getInstance().updateData(frames);
                });
    }

    private void handleFailure(Throwable t) {
        // With an older list already shown, a failed refresh leaves it in place and reports
        // nothing.
        if (framesEmpty() && screenReady()) {
            screen.onFramesLoadError(t);
        }
    }
}
