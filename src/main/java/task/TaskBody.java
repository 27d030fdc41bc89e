package task;

/**
 * The work of a task built with TaskBuilder. It runs on a background thread.
 *
 * @param <P> the target given to TaskBuilder; null once it has been garbage collected
 * @param <A> the type of the arguments passed to execute
 * @param <R> the result handed to the TaskCallback
 */
public interface TaskBody<P, A, R> {
    R run(P target, TaskContext context, A... params);
}
