/*
 * Every operation except the constructor needs startSetup to have bound the service: its
 * connection callback stores the service and sets mSetupDone, which checkSetupDone requires.
 * dispose ends the helper for good. A purchase is split between launchPurchaseFlow, which
 * remembers the request code and listener, and handleActivityResult, which clears them and checks
 * the result. queryInventoryAsync and consumeAsync each run on a new thread and post their outcome
 * to the main thread through mHandler. verifyPurchase decides which purchases count, both in a
 * purchase result and in the inventory.
 */
package com.ixreto.bazaar.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the app store's in-app billing service (API version 3): binds to it, launches the
 * store's purchase screen, reads the owned purchases and consumes them. Every purchase the store
 * reports must carry a valid RSA signature by the app's public key, or it is not reported as bought.
 */
public class IabHelper {
	// the store's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * handleActivityResult also produces this code itself, when the screen is cancelled while the
	 * bundle says OK.
	 */
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	// this helper's own codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	// how the store offers its billing service, and the keys of its answers
	public static final String BIND_ACTION = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
	public static final String STORE_PACKAGE = "com.farsitel.bazaar";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so listener calls made from the worker threads are delivered on
	 * the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	/**
	 * Set only while a bind is in place. dispose unbinds only when it is non-null.
	 */
	private ServiceConnection mServiceConn;
	private boolean mSetupDone;
	private boolean mDisposed;
	/**
	 * Set by launchPurchaseFlow and matched by handleActivityResult. The listener is cleared
	 * before it is called, so each purchase result is delivered once.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the application context is kept, so the helper does not keep the activity it was
		// built from.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Binds to the store's billing service and checks that it supports in-app purchases. The
	 * listener hears of the outcome, on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// Setup may run once per helper. A second call throws instead of binding again.
		if (mSetupDone)
			throw new IllegalStateException("IAB helper is already set up.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored, so a disposed helper never
				// reports setup.
				if (mDisposed)
					return;
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Setup counts as done only if the store answers OK for API version 3 in-app
					// items for this package.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing support."));
						return;
					}
					mSetupDone = true;
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}
		};
		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(STORE_PACKAGE);
		// If no service answers the intent, or binding fails, the listener hears
		// BILLING_UNAVAILABLE right away within this call. Otherwise the outcome comes later from
		// onServiceConnected.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds from the store's service. The helper can't be used afterwards.
	 */
	public void dispose() {
		// Unbinding only when a connection exists lets dispose run after a failed setup. After
		// dispose, every checked operation throws IllegalStateException.
		mSetupDone = false;
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mDisposed = true;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Opens the store's purchase screen for sku from act; its result must be handed to
	 * handleActivityResult. An item the user owns already is reported with that purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			// For ITEM_ALREADY_OWNED the owned purchase is looked up. If it is found, it is
			// reported with that code; if not, the code falls through to the failure branch. An
			// IabException from the lookup reaches the general catch and is reported as
			// SEND_INTENT_FAILED.
			if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				Purchase owned = queryPurchases().getPurchase(sku);
				if (owned != null) {
					listener.onIabPurchaseFinished(new IabResult(response, "Item already owned."), owned);
					return;
				}
			}
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Saved before the screen opens so handleActivityResult can recognise its result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The three zeros are the flag mask, the flag values and the extra flags of the intent
			// sender.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent. " + e.getMessage()), null);
		}
	}

	/**
	 * Takes the purchase screen's result. Returns false for a request code this helper didn't ask.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also returns false when no purchase is pending, for example for a second result under
		// the same request code.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
			return true;
		}
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// A failing result code or a failing response is reported as not made. A cancel whose
		// bundle says OK becomes USER_CANCELED: for example (RESULT_CANCELED, 0) is reported as 1,
		// while any other non-zero response is passed through unchanged.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			if (resultCode == Activity.RESULT_CANCELED && response == BILLING_RESPONSE_RESULT_OK)
				response = BILLING_RESPONSE_RESULT_USER_CANCELED;
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not made."), null);
		} else if (purchaseData == null || signature == null || !verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				// The Purchase is parsed from the signed JSON. Data that does not parse is
				// reported as BAD_RESPONSE.
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(ITEM_TYPE_INAPP, purchaseData));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	/**
	 * Reads the owned purchases in the background; the listener hears on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// queryPurchases blocks on the service, hence the worker thread. If it fails, the listener
		// gets the result carried by the exception together with a null inventory.
		checkSetupDone("queryInventory");
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try {
					inventory = queryPurchases();
				} catch (IabException e) {
					result = e.result;
				}
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes an owned purchase in the background; the listener hears on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// A purchase with an empty token is reported as MISSING_TOKEN without calling
					// the store.
					if (purchase.getToken().isEmpty()) {
						result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
					} else {
						// The store's answer is passed through as the result code. Only 0 gets the
						// success message.
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/**
	 * The owned in-app purchases whose signatures verify, across all pages the store answers.
	 */
	private Inventory queryPurchases() throws IabException {
		// Asks the store page by page. Each answer may carry a continuation token, and the loop
		// asks again with it until the token is null or empty.
		Inventory inventory = new Inventory();
		String continueToken = null;
		try {
			do {
				Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(ownedItems);
				if (response != BILLING_RESPONSE_RESULT_OK)
					throw new IabException(new IabResult(response, "Error refreshing inventory (querying owned items)."));
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// Both lists must be present. The purchase at index i is checked against the
				// signature at the same index.
				if (purchaseDataList == null || signatureList == null)
					throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields."));
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					// Purchases whose signature does not verify are left out silently and are not
					// reported as errors.
					if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i)))
						inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i)));
				}
				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
			} while (continueToken != null && !continueToken.isEmpty());
		} catch (RemoteException e) {
			// Service and JSON failures are wrapped in an IabException carrying a helper code, so
			// callers can report that result as it is.
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory."));
		} catch (JSONException e) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."));
		}
		return inventory;
	}

	/**
	 * True when signature is a valid SHA1withRSA signature of purchaseData by the public key.
	 */
	private boolean verifyPurchase(String purchaseData, String signature) {
		// The key is decoded on every call. Any failure, such as a bad key, bad base64 or a wrong
		// signature, returns false instead of throwing.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The store answers its response code as an Integer or a Long; none means OK.
	 */
	private static int getResponseCode(Bundle bundle) {
		// For example, an Integer 7 or a Long 7L both give 7. A null bundle, a missing key or a
		// non-number value all give 0, which is OK.
		Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	private void checkNotDisposed() {
		// Called by every public operation except the constructor and dispose, so nothing runs on
		// an unbound helper.
		if (mDisposed)
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	private void checkSetupDone(String operation) {
		checkNotDisposed();
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/**
	 * Carries an IabResult out of queryPurchases so callers can hand it on to their listener
	 * unchanged.
	 */
	private static class IabException extends Exception {
		final IabResult result;

		IabException(IabResult result) {
			super(result.getMessage());
			this.result = result;
		}
	}
}
