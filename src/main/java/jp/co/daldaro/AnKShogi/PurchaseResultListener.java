package jp.co.daldaro.AnKShogi;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;

class PurchaseResultListener implements IabHelper.OnIabPurchaseFinishedListener {
	final BillingActivity billingActivity;
	PurchaseResultListener(BillingActivity billingActivity) {
		this.billingActivity = billingActivity;
	}
	// Callback for when a purchase is finished
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			// handle errors here (no message for response -1005)
			if (result.getResponseCode() != -1005) {
				this.billingActivity.logAndShowError("Error purchasing: " + result);
			}
			this.billingActivity.setBusy(false);
			return;
		}
		if (!this.billingActivity.verifyAndRecordPurchase(purchase)) {
			this.billingActivity.logAndShowError("Error purchasing. Authenticity verification failed.");
			this.billingActivity.setBusy(false);
			return;
		}
		// purchase succeeded; a purchase of an unknown product is ignored
		for (int i = 0; i < BillingActivity.products.length; ++i) {
			if (purchase.getSku().equals(BillingActivity.products[i].sku)) {
				BillingActivity.products[i].owned = true;
				this.billingActivity.hasActiveSubscription = true;
				this.billingActivity.refreshUi();
				this.billingActivity.setBusy(false);
				this.billingActivity.onPurchaseSuccess();
				return;
			}
		}
	}
}
