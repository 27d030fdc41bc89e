package task;

/**
 * Receives a task's result on the main thread.
 *
 * @param <P> the target given to TaskBuilder; null once it has been garbage collected
 * @param <R> the result returned by the TaskBody
 */
public interface TaskCallback<P, R> {
    void onResult(P target, R result);
}
