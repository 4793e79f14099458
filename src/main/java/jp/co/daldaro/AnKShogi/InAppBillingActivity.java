/*
 * Runs in-app subscription billing for an activity. startSetup must be called first: it rebuilds
 * the key, then creates, initializes and starts the BillingHelper with a setup listener.
 * queryInventory and subscribe then use that helper with the listener fields declared at the end
 * of the class. Activity results go to the helper first, and onDestroy disposes of it. Subclasses
 * react by overriding the empty hooks, and an expiry time in seconds can be saved to default
 * shared preferences.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.util.Date;

import jp.co.daldaro.AnKShogi.billing.BillingHelper;
import jp.co.daldaro.AnKShogi.billing.InventoryListener;
import jp.co.daldaro.AnKShogi.billing.Purchase;
import jp.co.daldaro.AnKShogi.billing.PurchaseListener;

public class InAppBillingActivity extends Activity {
	private final static String TAG = "InAppBillingActivity";
	protected boolean setupStarted = false;
	/**
	 * These hooks are empty by default, so a subclass overrides only the billing events it cares
	 * about.
	 */
	protected void onSetupComplete(){}
	protected void onPurchaseDone(){}
	protected void onPurchaseCancelled(){}
	protected void onSubscribeFailed(){}
	protected void onInventoryReady(){}

	public static void onStartup(){
		//初期化しない。
	}

	static void onShutdown(){
		//ベースでは何もしない。
	}

	/**
	 * subscribe always buys index 0, so the order of this array decides which product is offered.
	 */
	static final Sku[] skus = { new Sku("svr_shogi_1month", "subs") };
	static String base64Key = "MLKDIxI9Cw8jrM7OcfoMAAAEBQOBgw4PMLKDCwiAgwAB2v3pEH4dEgLb8M25LfWKsuiPeCYmjbTcm1rMfhbGzeE+ZApZ+m7ocg0PFvRmLW7xSMrmS9BNSkLFbnH1BiNxPf5uk9FP21tR8zvMklSc9QM6ch+PDH2meZ1lE8uaLPghPiNpp/JbvaHhgCw7y1INBAl4tkJNQ5muduOdR9mMwZn7rFsdgML5IOoHlVwGMXq0pgqZ1boZIdpfGFJTzAjVWhgbN1ROf49btNlqnIakL47V8ywPJqtwmZmAPhAwdLjpBUoK0xXgUd1CfZBKCiMIypfpgv4DJ1EPDklBsK42bEf1DR6qYDSu8YTALCxACTF3yb2P/F/JmCJfxnpIntor560BAgEB";
	BillingHelper billingHelper;

	// Logs an error and shows it in an alert
	final void logError(String msg) {
		Log.e(InAppBillingActivity.TAG, "**** InAppBillingActivity Error: " + msg);
		showAlert("Error: " + msg);
	}

	// Shows an alert message
	final void showAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	// Stores one month after the purchase time (in seconds) as the expiry date
	final boolean saveExpiryDate(final Purchase purchase) {
		purchase.getData();
		long purchaseTime = purchase.getPurchaseTime();
		Date date = new Date(purchaseTime);
		// Date normalizes month overflow, so Jan 31 becomes Mar 3 in a non-leap year and Dec 15
		// becomes Jan 15 of the next year.
		date.setMonth(date.getMonth() + 1);
		// The value is stored in seconds, not milliseconds, so readers of "expires_date" must
		// compare it against seconds.
		long expiresDate = date.getTime() / 1000L;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putLong("expires_date", expiresDate);
		editor.commit();
		return true;
	}

	final void showSetupError(String msg) {
		Log.e(InAppBillingActivity.TAG, "**** InAppBillingActivity Error: " + msg);
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(R.string.Alert_StartSetupInAppBillingError);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	//アプリ内課金処理のセットアップを開始する。
	protected final void startSetup(){
		//base64keyは公開鍵をXOR暗号化で保持している。
		byte[] bytes = Base64.decode(base64Key, 0);
		// Each byte is XORed with the already updated previous byte, giving a running XOR; for
		// example, {1,2,4} becomes {1,3,7}.
		for(int i=1;i<bytes.length;++i){
			bytes[i] = (byte)(bytes[i] ^ bytes[i-1]);
		}
		String StartSetupInAppBillingError = Base64.encodeToString(bytes,Base64.NO_WRAP);
		// The helper receives the rebuilt bytes re-encoded as unwrapped Base64.
		billingHelper = new BillingHelper(this, StartSetupInAppBillingError);
		billingHelper.initialize();
		billingHelper.startSetup(new SetupListenerImpl(this));
	}

	// Starts querying the owned items
	protected final boolean queryInventory() {
		try {
			// If billingHelper is null or the query throws, the exception is caught and the method
			// returns false.
			billingHelper.queryInventory(inventoryListener);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data ){
		// Results the helper does not claim go to the default Activity handling.
		if(!billingHelper.handleActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy(){
        super.onDestroy();
        try{
			if(billingHelper != null){
				billingHelper.dispose();
			}
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        // The field is cleared even when dispose throws.
        billingHelper = null;
	}

	// Enters the subscribe flow.
	protected final void subscribe() {
		if (!billingHelper.subscriptionsSupported()) {
			logError("Subscriptions not supported on your device yet. Sorry!");
			return;
		}
		final Sku sku = skus[0];
		// The developer payload passed here is an empty string.
		billingHelper.launchPurchaseFlow(this, sku.id,sku.type,
							purchaseListener,"");
	}

	/**
	 * Both listeners are built during construction and keep this activity for their callbacks.
	 */
	PurchaseListener purchaseListener = new PurchaseListenerImpl(this);
	InventoryListener inventoryListener = new InventoryListenerImpl(this);
}
