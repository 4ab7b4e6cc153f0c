/*
 * Publishes one piece of data as a stream of Resource states, fed by a cache and a remote source
 * that subclasses supply. A plain subscription gets the shared stream. A checking subscription
 * also emits loading, forwards the shared stream and starts a server load, and disposing it stops
 * both. Remote results go through updateData, which saves and publishes only data that differs
 * from the latest value. Failures publish an error carrying the latest value.
 */
package cards.davno.frames.data.repository.component;

import androidx.annotation.Nullable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import timber.log.Timber;

public abstract class NetworkBoundRepository<DataType> {

    /**
     * BehaviorSubject replays its last item, so each new subscriber first receives the current
     * state.
     */
    private Subject<Resource<DataType>> dataSubject = BehaviorSubject.create();

    private Flowable<Resource<DataType>> dataFlowable = dataSubject.toFlowable(BackpressureStrategy.LATEST);
    /**
     * The last accepted value, from the cache or the server. It is null until one exists and is
     * attached to loading and error states.
     */
    private DataType latestData;


    public NetworkBoundRepository() {
        init();

        latestData = fetchCachedData();
        Timber.tag("FramesTag").d("latestData: " + latestData);

        if (latestData != null) {
            dataSubject.onNext(Resource.success(latestData));
        }
    }

    public Flowable<Resource<DataType>> subscribeData() {
        return subscribeData(false);
    }

    public Flowable<Resource<DataType>> subscribeData(boolean checkLatestData) {
        Timber.tag("FramesTag").d("subscribeData(), checkRemoteUpdate: %s", checkLatestData);
        if (!checkLatestData) {
            return dataFlowable;
        }

        // Holds the forwarding and loading subscriptions made on subscribe, so disposing the
        // returned flowable cancels both.
        CompositeDisposable disposable = new CompositeDisposable();
        BehaviorSubject<Resource<DataType>> newSubject = BehaviorSubject.create();

        return newSubject
            .doOnDispose(disposable::dispose)
            .doOnSubscribe(d -> doOnSubscribe(newSubject, disposable))
            .doOnNext(d -> Timber.tag("FramesTag").d("doOnNext(): %s ", d.status))
            .toFlowable(BackpressureStrategy.LATEST);
    }

    public Completable reloadData() {
        return loadFromServer(dataSubject);
    }

    private void doOnSubscribe(BehaviorSubject<Resource<DataType>> newSubject, CompositeDisposable disposable) {
        // Loading is pushed into the shared subject before newSubject subscribes to it, so the
        // replay hands newSubject this loading state first; plain subscribers see it too.
        dataSubject.onNext(Resource.loading(latestData));

        disposable.add(dataSubject.subscribe(newSubject::onNext, newSubject::onError, newSubject::onComplete));
        // Errors are dropped here because doOnError has already published them as an error
        // Resource.
        disposable.add(
            loadFromServer(dataSubject)
                .subscribe(() -> { /* ignore */ }, error -> { /* ignore */ })
        );
    }

    private Completable loadFromServer(Subject<Resource<DataType>> dataSubject) {
        Timber.tag("FramesTag").d("loadFromServer()");
        return fetchRemoteData()
            .doOnNext(d -> {
                Timber.tag("FramesTag").d("loadFromServer(), doOnNext");
                // Unchanged data is published again, so the loading state that doOnSubscribe
                // published ends.
                if (isEqualsToLatestData(d)) {
                    dataSubject.onNext(Resource.success(latestData));
                }
                updateData(d);
            })
            .doOnError(d -> {
                Timber.tag("FramesTag").d("loadFromServer(), doOnError");
                dataSubject.onNext(Resource.error(latestData, d));
            })
            .ignoreElements();
    }

    public void updateData(DataType d) {
        if (isEqualsToLatestData(d)) {
            return;
        }
        latestData = d;
        saveData(latestData);
        dataSubject.onNext(Resource.success(latestData));
    }

    /**
     * With no latest value, any data counts as new, so isDataEqual is never called with a null
     * latest value.
     */
    private boolean isEqualsToLatestData(DataType data) {
        if (latestData == null) {
            return false;
        }
        return isDataEqual(data, latestData);
    }

    protected abstract void init();

    @Nullable
    protected abstract DataType fetchCachedData();

    protected abstract boolean isDataEqual(DataType data1, DataType data2);

    protected abstract Observable<DataType> fetchRemoteData();

    protected abstract void saveData(DataType data);

}
