/*
 * Checks the FragmentBase lifecycle with a subclass that records each call and the thread it ran
 * on. Adding the fragment inflates the subclass layout and calls onViewCreated2 once with the
 * root, which also becomes rootView and the fragment's view. reloadData then runs loadData off the
 * main thread and hands its result to onDataLoaded on the main thread.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentBaseTest {

    /**
     * Counts calls and stores the view, data and threads it was given, for the test to check
     * afterwards.
     */
    public static class ListFragment extends FragmentBase {
        int viewCreatedCalls;
        View createdView;
        Thread loadThread;
        Object delivered;
        Thread deliverThread;

        @Override
        protected int getLayoutId() {
            // The root of this platform layout is a TextView with id text1, which is why the test
            // finds text1 on the root itself and checks its class.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onViewCreated2(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
            viewCreatedCalls++;
            createdView = rootView;
        }

        @Override
        protected Object loadData() {
            loadThread = Thread.currentThread();
            return "rows";
        }

        @Override
        protected void onDataLoaded(Object data) {
            delivered = data;
            deliverThread = Thread.currentThread();
        }
    }

    @Test
    public void inflatesSubclassLayoutAndLoadsOffMainThread() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        // commitNow runs the transaction at once, so the view exists before the checks below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(1, fragment.viewCreatedCalls);
        assertSame(fragment.getView(), fragment.createdView);
        assertSame(fragment.rootView, fragment.createdView);
        // findViewById on a view returns that view when its own id matches.
        assertNotNull(fragment.createdView.findViewById(android.R.id.text1));
        assertEquals(TextView.class, fragment.createdView.getClass());

        fragment.reloadData();
        // Waits up to 5 s of real time, draining the main looper every 10 ms so the posted
        // delivery can run.
        long end = System.currentTimeMillis() + 5000;
        while (fragment.delivered == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("rows", fragment.delivered);
        assertSame(Looper.getMainLooper().getThread(), fragment.deliverThread);
        assertNotNull(fragment.loadThread);
        // The load ran, and on a thread other than the main one.
        assertNotSame(Looper.getMainLooper().getThread(), fragment.loadThread);
    }
}
