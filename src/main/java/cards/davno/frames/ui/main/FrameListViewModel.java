/*
 * Loads the frame list for FrameListFragment and exposes it as LiveData, together with the
 * inherited loading and error LiveData. The constructor subscribes to the repository stream, and
 * each Resource is mapped onto these LiveData by status. frameList remembers what was last
 * published. That record stops cached data from replacing a newer list on error, and it keeps
 * errors hidden while frames exist. reloadFrames only triggers a repository reload and manages the
 * loading flag.
 */
package cards.davno.frames.ui.main;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cards.davno.frames.data.repository.FrameRepository;
import cards.davno.frames.data.repository.component.Resource;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.base.presenter.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FrameListViewModel extends BaseViewModel {

    /**
     * Last list handed to obsFrameList; null until the first publish. It is read by
     * handleDataResult and framesEmpty.
     */
    private List<Frame> frameList;
    private MutableLiveData<List<Frame>> obsFrameList = new MutableLiveData<>();

    private final FrameRepository frameRepository = FrameRepository.getInstance();

    public FrameListViewModel() {
        loadFrames();
    }

    public LiveData<List<Frame>> getFrames() {
        return obsFrameList;
    }

    private void loadFrames() {
        Disposable disposable = frameRepository.subscribeData(true)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleDataResult, this::handleFailure);
        addDisposable(disposable);
    }

    /**
     * On ERROR with cached data, the data is published only if nothing was shown yet. On LOADING,
     * the spinner shows only when there is no cached data; for example, LOADING with 10 cached
     * frames publishes those 10 frames and hides the spinner.
     */
    private void handleDataResult(Resource<List<Frame>> resource) {
        switch (resource.status) {
            case SUCCESS:
                obsLoading.setValue(false);
                onFramesLoad(resource.requireData());
                break;
            case ERROR:
                if (resource.data == null) {
                    handleFailure(resource.requireError());
                } else {
                    if (frameList == null) {
                        onFramesLoad(resource.data);
                    }
                }
                break;
            case LOADING:
                obsLoading.setValue(resource.data == null);
                if (resource.data != null) {
                    onFramesLoad(resource.requireData());
                }
                break;
        }
    }

    private void onFramesLoad(List<Frame> frames) {
        frameList = frames;
        obsFrameList.setValue(frames);
    }

    private boolean framesEmpty() {
        return frameList == null || frameList.isEmpty();
    }

    /**
     * The error reaches the fragment only when no frames have been published, or the last list was
     * empty, so an already visible list is never swapped for the refresh prompt.
     */
    private void handleFailure(Throwable e) {
        e.printStackTrace();
        obsLoading.setValue(false);
        if (framesEmpty()) {
            obsError.setValue(e);
        }
    }

    /**
     * Completion only clears the loading flag; this method publishes no frames itself.
     */
    public void reloadFrames() {
        obsLoading.setValue(true);
        Disposable listDisposable = frameRepository.reloadData()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> obsLoading.setValue(false), this::handleFailure);
        addDisposable(listDisposable);
    }
}
