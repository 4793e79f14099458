package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.Date;

public class BillingActivity extends Activity{
	static class ProductInfo {
		String sku;
		int period;
		boolean owned;
		String itemType;
		ProductInfo(String skuId, int period, String type) {
			this.sku = skuId;
			this.period = period;
			this.itemType = type;
		}
	}
	static final BillingActivity.ProductInfo[] products = new BillingActivity.ProductInfo[] {
		new BillingActivity.ProductInfo("svr_shogi_1month", 0, "subs"),
	};
	IabHelper billingHelper;
	static String encodedLicenseKey = "MLKDIxI9Cw8jrM7OcfoUKTMXZGKJks4SZJMVVwtSiyAA5w0qIS1aMeRn0U26UwWSlrlBtVHxbdHie2ySkhwIdaO+PQjJ+t6ydb1PIhGyDY2vGUuhQ2NDArJBobF0TlBzDz6ah0ML72iL3fhMvhPt0MB4fo+JGW9tsI8bG5ykWRtuUrAkg/FbwwMpkPv7a5ITYEd0lvJWE4yzdsToD7vErIr6aUhfjDP8EFfIfGyTWMc7folH7ovSPicsVVYBdLrKUijbV9DCp59ovBkmeRvcR45F5wtCLfiwgEgYSkDmsYlkONjN6bPrCf9HtDTTIoPGoldsko3UQ0VQUoaOrB40nFk8TN4kQGCz1IMFRMbSJZO6wy2Y/M/TgXJqdaiBewsp994ZLqTU";
	protected boolean hasActiveSubscription = false;
	IabHelper.QueryInventoryFinishedListener inventoryListener = new InventoryQueryListener(this);
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new PurchaseResultListener(this);

	long addOneMonth(long timeMilliSec) {
		Date date = new Date(timeMilliSec);
		date.setMonth(date.getMonth()+1);
		return date.getTime();
	}

	boolean verifyAndRecordPurchase(Purchase pinfo) {
		pinfo.a();
		long expiryTime = addOneMonth(pinfo.getPurchaseTime());
		saveExpiryDate(expiryTime / 1000L);
		return true;
	}

	void onBeforeSetup() {}

	public void refreshUi() {}

	protected void purchaseProduct(int productIndex) {
		if (!this.billingHelper.subscriptionsSupported()) {
			this.showAlert("Subscriptions not supported on your device yet. Sorry!");
			return;
		}
		BillingActivity.ProductInfo pi = BillingActivity.products[productIndex];
		this.setBusy(true);
		String payload = "";
		try {
			billingHelper.launchPurchaseFlow(this, pi.sku, pi.itemType, null, 10001, this.purchaseListener, payload);
		}
		catch (IabHelper.IabAsyncInProgressException e) {
			// nop
		}
	}

	protected void onPurchaseSuccess() {
	}

	void showAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	void setBusy(boolean isBusy) {}

	void saveExpiryDate(long expiryTimeSec) {
		SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
		spe.putLong("expires_date", expiryTimeSec);
		spe.commit();
	}

	void showSetupError(String message) {
		Log.e("InAppBillingActivity", "**** InAppBillingActivity Error: " + message);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.Alert_StartSetupInAppBillingError);
		dialog.setNeutralButton("OK", null);
		dialog.create().show();
	}

	protected void onSetupFailed() {
	}

	protected void onSetupSuccess() {
	}

	protected void onInventoryLoaded(Inventory inv) {
	}

	// must be overridden by subclasses
	protected void onInventoryFailed() {
		throw null;
	}

	/** 
	 * @return 成功した場合はtrue
	 */
	protected boolean startSetup() {
		boolean result = true;
		try {
			billingHelper.queryInventoryAsync(inventoryListener);
		}
		catch (Exception e) {
			// nop
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	// must be overridden by subclasses
	protected void onInventoryReady(Inventory inv) {
		throw null;
	}

	void logAndShowError(String message) {
		Log.e("InAppBillingActivity", "**** InAppBillingActivity Error: " + message);
		showAlert("Error: " + message);
	}

	protected void initBilling() {
		onBeforeSetup();
		// The billing stand-in takes the key as it is stored; it is not decoded.
		billingHelper = new IabHelper(this, BillingActivity.encodedLicenseKey);
		billingHelper.enableDebugLogging(false);
		// Catch the result.
		billingHelper.startSetup(new SetupResultListener(this));
	}

	String decodeKey(String encodedSrc) {
		byte[] bytes = Base64.decode(encodedSrc, Base64.DEFAULT);
		for (int j = 1; j < bytes.length; ++j) {
			bytes[j] = (byte)(bytes[j] ^ bytes[j-1]);
		}
		String result = Base64.encodeToString(bytes, Base64.NO_WRAP);
		return result;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.billingHelper == null || !this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (billingHelper != null) billingHelper.a();
		}
		catch (Exception e) {
			// nop
			e.printStackTrace();
		}
		billingHelper = null;
	}
}
