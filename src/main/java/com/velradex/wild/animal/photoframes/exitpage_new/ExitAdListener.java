/*
 * Callback pair for when an exit ad is shown and when it is dismissed.
 */
package com.velradex.wild.animal.photoframes.exitpage_new;

public interface ExitAdListener {
    void onAdShown();
    void onAdDismissed();
}
