/*
 * Runs an inventory query in the background. Any IabException is turned into the result it
 * carries, leaving the inventory null. The helper's async operation is then ended. If the helper
 * is not disposed and a listener exists, a RefreshCallbackTask is posted to the handler's thread.
 */
package com.example.android.trivialdrivesample.util;

import android.os.Handler;

import java.util.List;

class InventoryRefreshTask implements Runnable {
	final IabHelper helper;
	final boolean querySkuDetails;
	final List moreSkus;
	final List moreItemSkus;
	final IabHelper.QueryInventoryFinishedListener listener;
	final Handler handler;

	InventoryRefreshTask(IabHelper h, boolean q, List ad, List as, IabHelper.QueryInventoryFinishedListener l, Handler hl) {
		helper = h;
		querySkuDetails = q;
		moreSkus = ad;
		moreItemSkus = as;
		listener = l;
		handler = hl;
	}

	@Override
	public void run() {
		IabResult result = new IabResult(0, "Inventory refresh successful.");
		Inventory inv = null;

		try {
			inv = helper.queryInventory(querySkuDetails, moreSkus, moreItemSkus);
		} catch (IabException ex) {
			result = ex.getResult();
		}

		// Reached after both success and failure, so the async operation always ends before any
		// report.
		helper.endAsync();

		// Do report only if not disposed
		if (!helper.disposed && listener != null) {
			// Deliver the result on the handler's thread
			handler.post(new RefreshCallbackTask(this, result, inv));
		}
	}
}
