package fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import task.TaskRunner;

/**
 * Base of the app's fragments: inflates the layout a subclass names, hands the view to
 * onViewCreated2, and loads data off the main thread (loadData there, onDataLoaded back on the
 * main thread).
 */
public abstract class FragmentBase extends Fragment {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected View rootView;

    /** The activity the fragment is attached to. */
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
    }

    /** The layout to inflate; 0 means the fragment has no view. */
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return null;
        }
        rootView = inflater.inflate(layoutId, container, false);
        onViewCreated2(rootView, inflater, savedInstanceState);
        onRefresh();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings may have changed while another screen was shown.
        onSettingsChanged();
    }

    /** Called once per new view, right after it is inflated. */
    protected void onViewCreated2(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    /** Called after the view is built, to apply the current look. */
    protected void onRefresh() {
    }

    /** Called on resume, to apply the current app settings. */
    public void onSettingsChanged() {
    }

    /**
     * Runs loadData on a background thread and passes its result to onDataLoaded on the main
     * thread, unless the view is gone by then. May be called from any thread.
     */
    public void reloadData() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadData();
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            onDataLoaded(data);
                        }
                    }
                });
            }
        });
    }

    /** Runs off the main thread; the result goes to onDataLoaded. */
    protected Object loadData() {
        return null;
    }

    /** Runs on the main thread with the result of loadData. */
    protected void onDataLoaded(Object data) {
    }

    /**
     * Full screen lets the view reach under the status bar; otherwise the view keeps clear of it.
     */
    protected void setFullScreen(View view, boolean fullScreen) {
        if (view == null) {
            return;
        }
        view.setFitsSystemWindows(!fullScreen);
        view.requestApplyInsets();
    }
}
