/*
 * Gives view models shared loading and error LiveData and a disposable container. Subclasses add
 * their Rx subscriptions, and all of them are disposed when the view model is cleared.
 */
package cards.davno.frames.ui.base.presenter;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the view models: loading and error states, and the subscriptions that end with the
 * view model.
 */
public abstract class BaseViewModel extends ViewModel {

    /**
     * Only subclasses can post values; observers get read-only LiveData from the getters.
     */
    protected MutableLiveData<Boolean> obsLoading = new MutableLiveData<>();
    protected MutableLiveData<Throwable> obsError = new MutableLiveData<>();

    private final CompositeDisposable disposables = new CompositeDisposable();

    public LiveData<Boolean> getLoading() {
        return obsLoading;
    }

    public LiveData<Throwable> getError() {
        return obsError;
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onCleared() {
        // Unlike clear, dispose also disposes at once anything added afterwards.
        disposables.dispose();
    }
}
