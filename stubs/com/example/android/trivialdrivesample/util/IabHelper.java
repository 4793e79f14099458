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
    // The codes this stand-in gives, and the one PurchaseResultListener checks.
    private static final int DONE = 0;
    private static final int NO_STORE = -1004;
    private static final int BUYER_STOPPED = -1005;
    private static final int NOT_READY = -1008;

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
            throw new IllegalStateException("The billing stand-in was set up before.");
        }
        setupDone = true;
        logDebug("Set up; no store behind it.");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(DONE, "Billing stand-in ready."));
        }
    }

    /** Releases the helper (dispose); no callback is delivered afterwards. */
    public void a() {
        logDebug("Released.");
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
        checkSetupDone("A purchase");
        flagStartAsync("A purchase");
        IabResult result = new IabResult(NO_STORE, "Nothing can be bought here: no store is connected (product " + sku + ").");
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
            throw new IabException(NOT_READY, "The billing stand-in is not set up or was released.");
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
        checkSetupDone("An inventory query");
        flagStartAsync("An inventory query");
        new Thread(new InventoryRefreshTask(this, true, null, null, listener, new Handler())).start();
    }

    public void endAsync() {
        flagEndAsync();
    }

    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException(operation + " has to wait; still running: " + asyncOperation + ".");
        }
        asyncOperation = operation;
    }

    synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("The billing stand-in was released.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException(operation + " needs the billing stand-in to be set up first.");
        }
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d("IabHelper", msg);
        }
    }

    /** Words for the codes above; any other code is given by its number alone. */
    public static String getResponseDescription(int code) {
        switch (code) {
        case DONE:
            return code + ":done";
        case NO_STORE:
            return code + ":no store to buy from";
        case BUYER_STOPPED:
            return code + ":the buyer stopped the purchase";
        case NOT_READY:
            return code + ":billing is not ready";
        default:
            return String.valueOf(code);
        }
    }
}
