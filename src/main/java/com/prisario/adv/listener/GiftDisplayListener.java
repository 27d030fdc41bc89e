package com.prisario.adv.listener;

/** What became of a gift screen: shown, not shown (with the reason), or closed. */
public interface GiftDisplayListener {
    void onDisplayed();

    void onDisplayFailed(String reason);

    void onClosed();
}
