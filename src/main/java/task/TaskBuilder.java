package task;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds a task that runs its TaskBody on the background pool and hands the result to its
 * TaskCallback on the main thread. The target is held weakly, so a task never keeps an activity
 * or fragment alive; the body and the callback receive null once it is gone.
 *
 * <pre>
 * TaskBuilder.create(activity).setBody(body).setCallback(callback).execute(args);
 * </pre>
 */
public class TaskBuilder<P, A, R> {

    private static final ExecutorService SINGLE_THREAD = Executors.newSingleThreadExecutor();

    private final WeakReference<Object> target;
    private TaskBody<P, A, R> body;
    private TaskCallback<? super P, ? super R> callback;
    private TaskProgress<? super P, Integer> progress;

    private TaskBuilder(Object target) {
        this.target = new WeakReference<>(target);
    }

    public static TaskBuilder<Object, Object, Object> create(Object target) {
        return new TaskBuilder<>(target);
    }

    public static TaskBuilder<Object, Object, Object> with(Object target) {
        return create(target);
    }

    public static TaskBuilder<Object, Object, Object> of(Object target) {
        return create(target);
    }

    /** Sets the background work; its type parameters decide the target, argument and result types. */
    @SuppressWarnings("unchecked")
    public <T, V, S> TaskBuilder<T, V, S> setBody(TaskBody<T, V, S> body) {
        TaskBuilder<T, V, S> typed = (TaskBuilder<T, V, S>) (TaskBuilder<?, ?, ?>) this;
        typed.body = body;
        return typed;
    }

    public <T, V, S> TaskBuilder<T, V, S> setTaskBody(TaskBody<T, V, S> body) {
        return setBody(body);
    }

    public <T, V, S> TaskBuilder<T, V, S> setTask(TaskBody<T, V, S> body) {
        return setBody(body);
    }

    public <T, V, S> TaskBuilder<T, V, S> body(TaskBody<T, V, S> body) {
        return setBody(body);
    }

    public <T, V, S> TaskBuilder<T, V, S> background(TaskBody<T, V, S> body) {
        return setBody(body);
    }

    public <T, V, S> TaskBuilder<T, V, S> doInBackground(TaskBody<T, V, S> body) {
        return setBody(body);
    }

    public TaskBuilder<P, A, R> setCallback(TaskCallback<? super P, ? super R> callback) {
        this.callback = callback;
        return this;
    }

    public TaskBuilder<P, A, R> callback(TaskCallback<? super P, ? super R> callback) {
        return setCallback(callback);
    }

    /** Sets the listener of the progress the body reports through TaskContext.updateProgress. */
    public TaskBuilder<P, A, R> progress(TaskProgress<? super P, Integer> progress) {
        this.progress = progress;
        return this;
    }

    public TaskBuilder<P, A, R> onPostExecute(TaskCallback<? super P, ? super R> callback) {
        return setCallback(callback);
    }

    /**
     * Runs the body with these arguments on the background pool, then posts its result to the
     * callback on the main thread.
     */
    @SafeVarargs
    public final void execute(A... params) {
        start(TaskRunner::execute, params);
    }

    /**
     * Like execute, but on a single background thread shared by all such tasks, so they run one
     * at a time in the order they were started.
     */
    @SafeVarargs
    public final void executeSingle(A... params) {
        start(SINGLE_THREAD, params);
    }

    private void start(Executor executor, final A[] params) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final TaskContext context = new TaskContext(mainHandler,
                progress == null ? null : value -> progress.onProgressUpdate(target(), value));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final R result = body.run(target(), context, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(target(), result);
                        }
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private P target() {
        return (P) target.get();
    }
}
