package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.ixreto.bazaar.iab.util.IabHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app store's in-app billing service (the store is not rebuilt), which IabHelper
 * binds to with IabHelper.BIND_ACTION. It answers unpaid: the user owns nothing, and its purchase
 * screen (PurchaseScreen) comes back cancelled. Only a test's own call to recordPurchase makes a
 * purchase: the screen then answers it as made, and it is owned until consumed.
 */
public class BazaarBillingService extends Service {
    /** sku to {purchase JSON, signature, its purchaseToken} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    /** For tests: the user buys sku; the store reports purchaseJson signed with signature. */
    public synchronized void recordPurchase(String sku, String purchaseJson, String signature) throws JSONException {
        owned.put(sku, new String[]{purchaseJson, signature, new JSONObject(purchaseJson).optString("purchaseToken")});
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent screen = new Intent(BazaarBillingService.this, PurchaseScreen.class);
            synchronized (BazaarBillingService.this) {
                String[] purchase = owned.get(sku);
                if (purchase != null) {
                    screen.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, purchase[0]);
                    screen.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, purchase[1]);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt(IabHelper.RESPONSE_CODE, 0);
            answer.putParcelable(IabHelper.RESPONSE_BUY_INTENT, PendingIntent.getActivity(BazaarBillingService.this, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (BazaarBillingService.this) {
                for (String[] purchase : owned.values()) {
                    data.add(purchase[0]);
                    signatures.add(purchase[1]);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt(IabHelper.RESPONSE_CODE, 0);
            answer.putStringArrayList(IabHelper.RESPONSE_INAPP_PURCHASE_DATA_LIST, data);
            answer.putStringArrayList(IabHelper.RESPONSE_INAPP_SIGNATURE_LIST, signatures);
            return answer;
        }

        /** 0 when an owned purchase has this token (it is no longer owned), else 8: not owned. */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BazaarBillingService.this) {
                for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                    if (purchaseToken.equals(purchase.getValue()[2])) {
                        owned.remove(purchase.getKey());
                        return 0;
                    }
                }
            }
            return 8;
        }
    };

    /**
     * The store's purchase screen: answers the purchase the intent carries as made, or else that
     * the user cancelled.
     */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent answer = new Intent(getIntent());
            boolean made = answer.hasExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA);
            answer.putExtra(IabHelper.RESPONSE_CODE, made ? 0 : 1);
            setResult(made ? RESULT_OK : RESULT_CANCELED, answer);
            finish();
        }
    }
}
