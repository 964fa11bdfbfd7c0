// Stand-in for the AdColony SDK's per-request options (the dialogs around a video ad).
package com.adcolony.sdk;

public class AdColonyAdOptions {
    boolean confirmationDialog;
    boolean resultsDialog;

    public void enableConfirmationDialog(boolean enable) {
        confirmationDialog = enable;
    }

    public void enableResultsDialog(boolean enable) {
        resultsDialog = enable;
    }
}
