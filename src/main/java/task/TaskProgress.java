package task;

/**
 * Receives the progress a running TaskBody reports through TaskContext.updateProgress, on the
 * main thread.
 *
 * @param <P> the target given to TaskBuilder; null once it has been garbage collected
 * @param <V> the progress value type
 */
public interface TaskProgress<P, V> {
    @SuppressWarnings("unchecked")
    void onProgressUpdate(P target, V... values);
}
