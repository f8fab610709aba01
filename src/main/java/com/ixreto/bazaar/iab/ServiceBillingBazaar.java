/*
 * Connects a Unity game to Cafe Bazaar in-app billing and reports every outcome back to Unity as a
 * JSON string through UnitySendMessage. A process-wide singleton holds one IabHelper, built from a
 * static Context and public key. The Unity-facing methods do not bill directly: each starts
 * IabActivity with an operation code, a sku and an optional payload in intent extras. The activity
 * reads these, calls the shared helper through instance(), and its listeners send the result.
 * setContext and setPublicKey must run before startIabServiceInBg, and the other operations must
 * come after it, because mHelper stays null until startIabHelper assigns it.
 */
package com.ixreto.bazaar.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixreto.bazaar.iab.util.IabHelper;
import com.ixreto.bazaar.iab.util.IabResult;
import com.ixreto.bazaar.iab.util.Inventory;
import com.ixreto.bazaar.iab.util.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBillingBazaar {
	/**
	 * Static, so it is shared by every instance; it is used both to build the helper and to start
	 * IabActivity, and must be set before any other call.
	 */
	private static Context context;
	private static String PUBLIC_KEY;
	/**
	 * The constructor also writes this field, so the most recently constructed object replaces the
	 * singleton.
	 */
	private static ServiceBillingBazaar instance;
	/**
	 * Null until startIabHelper runs and null again after stopIabHelper; IabActivity reads it
	 * through instance() rather than holding its own reference.
	 */
	private IabHelper mHelper;

	private static final String TAG = "BazaarIabService";
	/**
	 * Name of the Unity object that receives the getPurchaseResult, getInventoryResult and
	 * DebugLog messages.
	 */
	private static final String GameObjectName = "com.ixreto IAB";
	/**
	 * Request code handed to launchPurchaseFlow; the helper matches it again when onActivityResult
	 * forwards the result.
	 */
	private static final int RC_REQUEST = 10001;
	/**
	 * Operation codes carried in the OPERATION_TYPE extra; an intent without that extra reads as
	 * 0, which matches none of them.
	 */
	private static final int PURCHASE = 1;
	private static final int HAS_PURCHASE = 2;
	private static final int PURCHASE_CONSUME = 3;
	private static final String OPERATION_TYPE = "ID#orationType";
	private static final String SKU = "ID#sku";
	private static final String EXTRA_DATA = "ID#extraData";

	public static void setContext(Context mainContext) {
		context = mainContext;
	}

	/**
	 * Lazy and unsynchronized; the first caller creates the object if no constructor has run yet.
	 */
	public static ServiceBillingBazaar instance() {
		if (instance == null)
			instance = new ServiceBillingBazaar();
		return instance;
	}

	public ServiceBillingBazaar() {
		instance = this;
	}

	public void setPublicKey(String publicKey) {
		PUBLIC_KEY = publicKey;
	}

	/**
	 * A null key is reported with error code 15, and no helper is created.
	 */
	public void startIabServiceInBg() {
		if (PUBLIC_KEY == null) {
			log("error!!! PublicKey base64Encoded is NULL");
			UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult",
					returnResult(15, "error!!! PublicKey base64Encoded is NULL"));
			return;
		}
		startIabHelper();

	}

	/**
	 * Initializes the In-app Billing Helper and runs its setup. The setup is
	 * asynchronous; failures are reported to Unity through getPurchaseResult.
	 */
	private synchronized void startIabHelper() {

		// Each call builds a fresh helper and assigns it before setup completes, so mHelper is
		// already non-null while setup is still running.
		String base64EncodedPublicKey = PUBLIC_KEY;
		try {
			mHelper = new IabHelper(context, base64EncodedPublicKey);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					// A failed setup is reported with code 12, and the unusable helper stays
					// assigned. A successful setup sends nothing to Unity.
					if (!result.isSuccess()) {
						String msg = "(startIabHelper) error setup bazaar billing. " + result.getMessage();
						log(msg);
						UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult",
								returnResult(12, msg));
						return;
					}
					// Covers stopIabHelper having cleared the field before this callback ran;
					// reported with code 13.
					if (mHelper == null) {
						String msg = "(startIabHelper) error setup bazaar billing. iabHelper is null.";
						log(msg);
						UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult",
								returnResult(13, msg));

					}
				}
			});
		} catch (Exception err) {
			String msg = "(startIabHelper) error setup bazaar billing. " + err.getMessage();
			log(msg);
			UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(14, msg));
		}
	}

	/**
	 * Disposes the billing helper, if one exists.
	 */
	public void stopIabHelper() {

		// Clearing the field after dispose lets onActivityResult skip forwarding. If dispose
		// throws, the field keeps the old helper.
		if (mHelper != null) {
			try {
				mHelper.dispose();
				mHelper = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only starts the activity; the purchase result reaches Unity later from
	 * iabPurchaseFinishedListener. A failure to start the activity is reported with code 1.
	 */
	public void launchPurchaseFlow(String sku, String extraData) {
		try {
			Log.e("examplestudio", "ServiceBillingBazaar.launcPurchaseFlow");

			Intent myIntent = new Intent(context, IabActivity.class);
			myIntent.putExtra(OPERATION_TYPE, PURCHASE);
			myIntent.putExtra(SKU, sku);
			myIntent.putExtra(EXTRA_DATA, extraData);

			context.startActivity(myIntent);

		} catch (Exception err) {
			String msg = "(launchPurchaseFlow) Error purchasing item. " + err.getMessage();
			log(msg);
			UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(1, msg));
		}
	}

	/**
	 * Same flow as launchPurchaseFlow, but the PURCHASE_CONSUME code makes the activity consume
	 * the item after buying it. A start failure is reported with code 2.
	 */
	public void PurchaseAndConsume(String sku, String extraData) {
		try {
			Log.e("examplestudio", "ServiceBillingBazaar.PurchaseAndConsume");

			Intent myIntent = new Intent(context, IabActivity.class);
			myIntent.putExtra(OPERATION_TYPE, PURCHASE_CONSUME);
			myIntent.putExtra(SKU, sku);
			myIntent.putExtra(EXTRA_DATA, extraData);

			context.startActivity(myIntent);
		} catch (Exception err) {
			String msg = "(PurchaseAndConsume) Error purchasing item. " + err.getMessage();
			log(msg);
			UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(2, msg));
		}

	}

	/**
	 * Carries no payload. The answer comes on getInventoryResult, and a start failure there uses
	 * code 3.
	 */
	public void checkHasPurchase(String sku) {
		try {
			Intent myIntent = new Intent(context, IabActivity.class);
			myIntent.putExtra(OPERATION_TYPE, HAS_PURCHASE);
			myIntent.putExtra(SKU, sku);

			context.startActivity(myIntent);
		} catch (Exception err) {
			String msg = "(checkHasPurchase) Error checking item. " + err.getMessage();
			log(msg);
			UnityPlayer.UnitySendMessage(GameObjectName, "getInventoryResult", returnResult(3, msg));
		}
	}

	private static void log(String msg) {
		UnityPlayer.UnitySendMessage(GameObjectName, "DebugLog", msg);
		Log.d(TAG, msg);
	}

	/**
	 * Builds the message payload, for example returnResult(6, "user canceled the purchase") gives
	 * an object with errorCode 6 and that text as data. It falls back to an empty string on
	 * JSONException.
	 */
	private static String returnResult(int errorCode, String data) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("errorCode", errorCode);
			jsonObject.put("data", data);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Hosts the billing flow because the helper needs an Activity both to launch the purchase
	 * screen and to receive its result in onActivityResult.
	 */
	public static class IabActivity extends Activity {

		private String productId;
		private String payload;
		private boolean consume = false;


		/**
		 * Keeps the request across recreation of the activity, so the listeners still see the
		 * right productId and consume flag when the result arrives.
		 */
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("productId", productId);
			outState.putString("payload", payload);
			outState.putBoolean("consume", consume);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A recreated activity restores its fields and returns without starting the operation
			// again; the pending purchase result still comes through onActivityResult.
			if (savedInstanceState != null) {
				productId = savedInstanceState.getString("productId");
				payload = savedInstanceState.getString("payload");
				consume = savedInstanceState.getBoolean("consume");

				Log.e("examplestudio", "ServiceBillingBazaar.IabActivity.onCreate restoring data");

				return;
			}

			Log.e("examplestudio", "ServiceBillingBazaar.IabActivity.onCreate creating first time");

			Intent myIntent = getIntent();
			productId = myIntent.getStringExtra(SKU);
			switch (myIntent.getIntExtra(OPERATION_TYPE, 0)) {
				case PURCHASE:
					payload = myIntent.getStringExtra(EXTRA_DATA);
					purchaseProduct();
					break;
				case HAS_PURCHASE:
					hasPurchase();
					break;
				// consume is read only inside the purchase listener, so it is set here after the
				// purchase flow has been started.
				case PURCHASE_CONSUME:
					payload = myIntent.getStringExtra(EXTRA_DATA);
					purchaseProduct();
					consume = true;
					break;
				default:
					finish();
			}

		}

		private void purchaseProduct() {
			try {
				Log.e("examplestudio", "ServiceBillingBazaar.IabActivity.purchaseProduct");

				// If setup never ran, mHelper is null and the resulting exception falls into the
				// generic catch with code 5. On success the activity stays open until
				// onActivityResult finishes it.
				instance().mHelper.launchPurchaseFlow(IabActivity.this, productId, RC_REQUEST,
						iabPurchaseFinishedListener, payload);
			} catch (IllegalStateException err) {
				String msg = "Error purchasing item. " + err.getMessage();
				log(msg);
				UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(4, msg));
				finish();
			} catch (Exception err) {
				String msg = "Error purchasing item. " + err.getMessage();
				log(msg);
				UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(5, msg));
				finish();
			}
		}

		/**
		 * Queries the whole inventory; mGotInventoryListener then checks productId and finishes
		 * the activity.
		 */
		private void hasPurchase() {
			try {
				instance().mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (IllegalStateException err) {
				String msg = "Error purchasing item. " + err.getMessage();
				log(msg);
				UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(4, msg));
				finish();
			} catch (Exception err) {
				String msg = "Error purchasing item. " + err.getMessage();
				log(msg);
				UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(5, msg));
				finish();
			}
		}

		/**
		 * Maps helper responses to Unity codes: 0 sends success or consumes, 1 reports a user
		 * cancel with code 6, 7 treats an already-owned item like a success, and anything else
		 * gives code 7. This listener never calls finish; onActivityResult does that.
		 */
		private IabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.e("examplestudio", "ServiceBillingBazaar.IabActivity.OnIabPurchaseFinishedListener");

				log("IabPurchase finished: " + result + ", purchase: " + purchase);
				// we getResponse of value 0 , in case  purchase successful
				if (result.getResponse() == 0) {
					log("purchase ok");
					// A successful result for a sku other than the requested one is reported with
					// code 6 and never consumed.
					if (!purchase.getSku().equals(productId)) {
						String msg = "purchase wrong product!!! purchased product: " + purchase.getSku();
						log(msg);
						UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(6, msg));
						return;
					}

					// In consume mode the success message is sent only by
					// mConsumeFinishedListener, after the consume completes.
					if (consume) {
						instance().mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} else {
						// The data field is the purchase's string form with the
						// PurchaseInfo(type:inapp): prefix removed.
						UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult",
								returnResult(0, purchase.toString().replace("PurchaseInfo(type:inapp):", "")));
					}

				} else if (result.getResponse() == 1) {
					log("user canceled the purchase");
					UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult",
							returnResult(6, "user canceled the purchase"));
				} else if (result.getResponse() == 7) {
					log("user already has this product");
					if (consume) {
						instance().mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} else {
						String msg = purchase.toString().replace("PurchaseInfo(type:inapp):", "");
						log(msg);
						UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(0, msg));
					}
				} else {
					log("failed to purchase");
					UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult",
							returnResult(7, "failed to purchase"));
				}
			}
		};

		/**
		 * A successful consume sends code 0 with the purchase data. A failed consume sends code 8,
		 * because the purchase itself still went through.
		 */
		private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.e("examplestudio", "ServiceBillingBazaar.IabActivity.mConsumeFinishedListener");
				if (result.isSuccess()) {
					//success consuming product
					String msg = purchase.toString().replace("PurchaseInfo(type:inapp):", "");
					log(msg);
					UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(0, msg));
				} else {
					// handle error
					String msg = "failed to consume product. but the purchase was successful. result: " + result.getMessage();
					log(msg);
					UnityPlayer.UnitySendMessage(GameObjectName, "getPurchaseResult", returnResult(8, msg));
				}
			}
		};

		// Listener that's called when we finish querying the items and subscriptions we own
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Log.e("examplestudio", "ServiceBillingBazaar.IabActivity.QueryInventoryFinishedListener");

				// Response 6 shows a short toast and sends code 9. Any other failure sends code
				// 10. On success the result is code 0 with the purchase data, or code 11 if the
				// item is not owned. Every branch closes the activity.
				if (result.getResponse() == 6) {
					log("user should login to cafebazaar.");
					Toast.makeText(IabActivity.this, "ابتدا باید وارد حساب کافه بازار شوید", Toast.LENGTH_SHORT).show();
					UnityPlayer.UnitySendMessage(GameObjectName, "getInventoryResult", returnResult(9, "user should login to cafebazaar."));
					finish();
				} else if (result.isFailure()) {
					log("error connecting cafebazaar.");
					UnityPlayer.UnitySendMessage(GameObjectName, "getInventoryResult", returnResult(10, "error connecting cafebazaar."));
					finish();
				} else {
					// does the user own the requested product?
					if (inventory.hasPurchase(productId)) {
						log("success, user has product: " + productId);
						log("IabPurchase finished: " + result + ", purchase: " + inventory.getPurchase(productId));
						String msg = inventory.getPurchase(productId).toString().replace("PurchaseInfo(type:inapp):", "");
						log(msg);
						UnityPlayer.UnitySendMessage(GameObjectName, "getInventoryResult", returnResult(0, msg));
					} else {
						String msg = "user has no product: " + productId;
						log(msg);
						UnityPlayer.UnitySendMessage(GameObjectName, "getInventoryResult", returnResult(11, msg));
					}
					finish();
				}

			}
		};

		/**
		 * Forwarding lets the helper match RC_REQUEST and call iabPurchaseFinishedListener. When
		 * mHelper is null the result is dropped, and Unity receives no purchase message.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.e("examplestudio", "ServiceBillingBazaar.IabActivity.onActivityResult");

			// if we were disposed of in the meantime, quit.
			if (instance().mHelper != null) {
				// Pass on the activity result to the helper for handling
				if (!instance().mHelper.handleActivityResult(requestCode, resultCode, data)) {
					// not handled, so handle it ourselves (here's where you'd
					// perform any handling of activity results not related to in-app
					// billing...
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
			// The activity closes whether or not the helper handled the result, so it never stays
			// on screen after the billing screen returns.
			finish();
		}


	}

}
