package app.browser;

import android.content.Context;

import util.AppContextHolder;

/**
 * Whether the user has accepted the app's privacy policy. The policy is accepted on the splash
 * screen, which records it in AppContextHolder for the running app.
 */
public final class PrivacyState {

    private PrivacyState() {
    }

    /**
     * Returns true once the policy has been accepted. The context and the policy name are not
     * needed for that: the app has a single policy, so every name ("" included) answers the same.
     */
    public static boolean isAccepted(Context context, String policy) {
        return AppContextHolder.getInstance().isPolicyAccepted();
    }
}
