/*
 * Bundles a Status with optional data and an optional error, built only through the three
 * factories. Error states still carry the last known data, so callers can keep showing it.
 */
package cards.davno.frames.data.repository.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class Resource<T> {

    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final Throwable error;

    private Resource(Status status, @Nullable T data, @Nullable Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T>  success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T>  error(@Nullable T data, Throwable error) {
        return new Resource<>(Status.ERROR, data, error);
    }

    /**
     * Throws NullPointerException when data is null, for example a loading state created before
     * any cache existed.
     */
    @NonNull
    public T requireData() {
        //noinspection ConstantConditions
        return Objects.requireNonNull(data);
    }

    /**
     * Throws NullPointerException unless this came from error() with a non-null throwable.
     */
    @NonNull
    public Throwable requireError() {
        //noinspection ConstantConditions
        return Objects.requireNonNull(error);
    }
}
