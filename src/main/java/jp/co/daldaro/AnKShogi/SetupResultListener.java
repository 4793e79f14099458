package jp.co.daldaro.AnKShogi;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;

class SetupResultListener implements IabHelper.OnIabSetupFinishedListener {
	final BillingActivity billingActivity;
	SetupResultListener(BillingActivity billingActivity) {
		this.billingActivity = billingActivity;
	}
	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			this.billingActivity.showSetupError("Problem setting up in-app billing: " + result);
			this.billingActivity.onSetupFailed();
			return;
		}
		this.billingActivity.onSetupSuccess();
	}
}
