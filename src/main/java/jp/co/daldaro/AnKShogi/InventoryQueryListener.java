package jp.co.daldaro.AnKShogi;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
	final BillingActivity billingActivity;
	InventoryQueryListener(BillingActivity billingActivity) {
		this.billingActivity = billingActivity;
	}
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		if (result.isFailure()) {
			this.billingActivity.logAndShowError("Failed to query inventory: " + result);
			this.billingActivity.onInventoryFailed();
			return;
		}
		this.billingActivity.hasActiveSubscription = false;
		for (int i = 0; i < BillingActivity.products.length; ++i) {
			BillingActivity.ProductInfo pi = BillingActivity.products[i];
			Purchase purchase = inv.getPurchase(pi.sku);
			pi.owned = (purchase != null && this.billingActivity.verifyAndRecordPurchase(purchase));
			if (pi.owned) {
				this.billingActivity.hasActiveSubscription = true;
			}
		}
		this.billingActivity.refreshUi();
		this.billingActivity.setBusy(false);
		this.billingActivity.onInventoryReady(inv);
	}
}
