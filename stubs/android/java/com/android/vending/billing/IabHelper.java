/*
 * Stand-in for Google Play in-app billing, which no machine here can reach. Every purchase is
 * answered unpaid; only a test's own call to setAnswerPaidForTest makes it answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;

public class IabHelper {

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean purchased, String sku);
    }

    private static boolean answerPaid = false;

    /** For tests only: the app never calls it. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(answerPaid, sku);
    }
}
