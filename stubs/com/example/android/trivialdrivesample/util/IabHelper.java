// Stand-in for the billing library's IabHelper: no store behind it. Setup succeeds, inventory queries return the purchases it holds (none unless a test adds one), and the purchase flow always fails.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /** Thrown when an operation starts while another asynchronous one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    // Purchases the stand-in holds; only a test's own call adds one.
    private static final List<Purchase> heldPurchases = new ArrayList<Purchase>();

    /** For tests only: the next inventory queries report this purchase. */
    public static void addPurchase(Purchase purchase) {
        synchronized (heldPurchases) {
            heldPurchases.add(purchase);
        }
    }

    /** For tests only: forgets every purchase added. */
    public static void clearPurchases() {
        synchronized (heldPurchases) {
            heldPurchases.clear();
        }
    }

    // Handed over as the caller gives it; the stand-in verifies no signature and never reads it.
    final String signatureBase64;
    boolean debugLog;
    boolean setupDone;
    boolean disposed;
    String asyncOperation;

    public IabHelper(Context ctx, String base64PublicKey) {
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        setupDone = true;
        logDebug("Setup done.");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    /** Releases the helper (dispose); no callback is delivered afterwards. */
    public void a() {
        logDebug("Disposing.");
        setupDone = false;
        disposed = true;
    }

    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return true;
    }

    /** There is no store to buy from: the listener always gets a failure and no purchase. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
            int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "No billing service to buy " + sku + " from.");
        flagEndAsync();
        logDebug(result.toString());
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /** No purchase flow is ever pending, so no activity result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Inventory queryInventory(boolean querySkuDetails, List moreItemSkus, List moreSubsSkus) throws IabException {
        if (disposed || !setupDone) {
            throw new IabException(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        }
        Inventory inv = new Inventory();
        synchronized (heldPurchases) {
            for (Purchase p : heldPurchases) {
                inv.addPurchase(p);
                if (querySkuDetails) {
                    inv.addSkuDetails(new SkuDetails(p.getItemType(), p.getSku()));
                }
            }
        }
        return inv;
    }

    /** Queries on a worker thread and reports on the calling thread's looper. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new InventoryRefreshTask(this, true, null, null, listener, new Handler())).start();
    }

    public void endAsync() {
        flagEndAsync();
    }

    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IAB helper was disposed.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform " + operation + ".");
        }
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d("IabHelper", msg);
        }
    }

    /** Text for a response code: store codes 0..8, helper codes -1001..-1010. */
    public static String getResponseDescription(int code) {
        String[] store = {"OK", "User canceled", "Service unavailable", "Billing unavailable",
                "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};
        String[] helper = {"Remote exception", "Bad response", "Purchase signature verification failed",
                "Send intent failed", "User cancelled", "Unknown purchase response", "Missing token",
                "Unknown error", "Subscriptions not available", "Invalid consumption attempt"};
        if (code >= 0 && code < store.length) {
            return code + ":" + store[code];
        }
        if (code <= -1001 && code > -1001 - helper.length) {
            return code + ":" + helper[-1001 - code];
        }
        return code + ":Unknown response";
    }
}
