/*
 * Lists the three states a Resource can report: loading, success and error.
 */
package cards.davno.frames.data.repository.component;

public enum Status {
    LOADING,
    SUCCESS,
    ERROR
}
