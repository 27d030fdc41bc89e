/*
 * Adds or removes a fragment in the activity's container ResourceIdsE.resIdLowerL2, with an
 * optional pair of animations, committing each transaction at once.
 */
package app.browser;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.resids.ResourceIdsE;

public abstract class FragmentTransactions {
    public static void addFragment(AppCompatActivity appCompatActivity, Fragment fragment, String TAG, int enterAnim, int exitAnim) {
        FragmentTransaction beginTransaction = appCompatActivity.getSupportFragmentManager().beginTransaction();
        // -1 for either id means no custom animation; both ids must be set for any animation to
        // apply.
        if (enterAnim != -1 && exitAnim != -1) {
            beginTransaction.setCustomAnimations(enterAnim, exitAnim);
        }
        beginTransaction.add(ResourceIdsE.resIdLowerL2, fragment, TAG);
        // commit() is asynchronous, and it throws if called after the activity has saved its
        // state.
        beginTransaction.commit();
    }

    public static void removeFragment(AppCompatActivity appCompatActivity, Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction beginTransaction = appCompatActivity.getSupportFragmentManager().beginTransaction();
        if (enterAnim != -1 && exitAnim != -1) {
            beginTransaction.setCustomAnimations(enterAnim, exitAnim);
        }
        beginTransaction.remove(fragment);
        beginTransaction.commit();
    }
}
