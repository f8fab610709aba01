/*
 * Exercises the ServiceBillingBazaar bridge between Unity and the store's in-app billing service.
 * installStore makes BazaarBillingService the answer to IabHelper's bind intent and starts setup.
 * Purchases are recorded in that service, signed with an RSA key, and the bridge checks them
 * against PUBLIC_KEY. Each purchase or inventory call starts an IabActivity; runFlow builds it
 * and, when it sent an IntentSender, runs the store's PurchaseScreen and feeds the result back.
 * Results arrive as "com.ixreto IAB.<method>(json)" messages, which last reads.
 */
package com.ixreto.bazaar.iab;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.fentenor.nationLib.UnityMessages;
import com.ixreto.bazaar.iab.util.IabHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import standin.BazaarBillingService;

import static com.fentenor.nationLib.UnityMessages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceBillingBazaarTest {
    /**
     * One key pair serves the whole class. PUBLIC_KEY is its public half in X.509 encoding,
     * Base64-encoded as setPublicKey takes it.
     */
    private static final KeyPair KEYS = keys();
    private static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityMessages unity;
    private BazaarBillingService store;
    private Activity game;

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // hasPurchaseCountsOnlyPurchasesSignedByTheKey calls keys() again to get a second,
            // unrelated pair whose signatures must not verify.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        unity = new UnityMessages();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceBillingBazaar.setContext(game);
        new ServiceBillingBazaar().setPublicKey(PUBLIC_KEY);
    }

    @After
    public void tearDown() {
        unity.close();
    }

    /** Android's part: the store's billing service is installed and binds. */
    private void installStore() {
        store = Robolectric.buildService(BazaarBillingService.class).create().get();
        // The bind intent has to be both resolvable by the package manager and bindable by the
        // shadow application. Both are registered with the same intent so that startIabServiceInBg
        // reaches the store's binder.
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.STORE_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = IabHelper.STORE_PACKAGE;
        info.serviceInfo.name = BazaarBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(IabHelper.STORE_PACKAGE, info.serviceInfo.name), store.onBind(bind));
        // The main looper is idled after setup so the service connection callback has arrived
        // before a test starts a flow.
        ServiceBillingBazaar.instance().startIabServiceInBg();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The purchase JSON is signed with SHA1withRSA over its UTF-8 bytes, and the signature is
     * Base64-encoded. sku and productId are separate so that a record can name another product,
     * for example sku coin with productId gold.
     */
    private void recordPurchase(String sku, String productId, String token, KeyPair signer) throws Exception {
        String json = new JSONObject().put("orderId", "o-" + sku).put("productId", productId)
                .put("purchaseToken", token).put("developerPayload", "payload").toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        store.recordPurchase(sku, json, Base64.getEncoder().encodeToString(signature.sign()));
    }

    /** Android's part: runs the IabActivity the bridge started, and the store's screen it opens. */
    private ServiceBillingBazaar.IabActivity runFlow() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        ServiceBillingBazaar.IabActivity activity = Robolectric.buildActivity(ServiceBillingBazaar.IabActivity.class, intent).setup().get();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // No IntentSender request means the bridge answered without opening the store's screen, so
        // only the IabActivity is returned.
        if (request != null) {
            request.send();
            Intent screenIntent = shadowOf(app).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(BazaarBillingService.PurchaseScreen.class, screenIntent).setup().get();
            // The PurchaseScreen's result code and intent reach the IabActivity as
            // onActivityResult with the original request code.
            shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return activity;
    }

    /** The last message to method, as {errorCode, data}. */
    private JSONObject last(String method) throws Exception {
        // A message looks like com.ixreto IAB.getPurchaseResult({...}), and the JSON between the
        // outer parentheses is parsed.
        String prefix = "com.ixreto IAB." + method + "(";
        waitFor(() -> unity.all().stream().anyMatch(m -> m.startsWith(prefix)));
        List<String> all = unity.all();
        // The loop has no bound check because waitFor has already made sure that some message
        // matches.
        for (int i = all.size() - 1; ; i--)
            if (all.get(i).startsWith(prefix))
                return new JSONObject(all.get(i).substring(prefix.length(), all.get(i).length() - 1));
    }

    @Test
    public void setupWithoutAKeyGives15AndWithoutAStore12() throws Exception {
        // A null key fails setup with 15. A key with no store installed to bind fails with 12.
        ServiceBillingBazaar.instance().setPublicKey(null);
        ServiceBillingBazaar.instance().startIabServiceInBg();
        assertEquals(15, last("getPurchaseResult").getInt("errorCode"));
        ServiceBillingBazaar.instance().setPublicKey(PUBLIC_KEY);
        ServiceBillingBazaar.instance().startIabServiceInBg();
        assertEquals(12, last("getPurchaseResult").getInt("errorCode"));
    }

    @Test
    public void purchaseOnTheUnpaidStoreIsCancelled() throws Exception {
        installStore();
        // With no purchase recorded, the store's screen cancels; the result is 6, with "user
        // canceled the purchase" as data.
        ServiceBillingBazaar.instance().launchPurchaseFlow("gem", "payload");
        assertEquals(true, runFlow().isFinishing());
        assertEquals(6, last("getPurchaseResult").getInt("errorCode"));
        assertEquals("user canceled the purchase", last("getPurchaseResult").getString("data"));
    }

    @Test
    public void purchaseMadeGivesItsJsonAndAnotherSkuIsRefused() throws Exception {
        installStore();
        // A recorded purchase comes back as its own JSON in data. The unrecorded sku "never" gets
        // the cancel text.
        recordPurchase("gem", "gem", "t1", KEYS);
        ServiceBillingBazaar.instance().launchPurchaseFlow("gem", "payload");
        runFlow();
        JSONObject result = last("getPurchaseResult");
        assertEquals(0, result.getInt("errorCode"));
        assertEquals("gem", new JSONObject(result.getString("data")).getString("productId"));
        ServiceBillingBazaar.instance().launchPurchaseFlow("never", "payload");
        runFlow();
        assertEquals("user canceled the purchase", last("getPurchaseResult").getString("data"));

        // The purchase recorded under sku coin names productId gold, and the bridge refuses it
        // with 6.
        recordPurchase("coin", "gold", "t2", KEYS);
        ServiceBillingBazaar.instance().launchPurchaseFlow("coin", "payload");
        runFlow();
        assertEquals(6, last("getPurchaseResult").getInt("errorCode"));
    }

    @Test
    public void purchaseAndConsumeConsumesOrReports8() throws Exception {
        installStore();
        recordPurchase("gem", "gem", "t1", KEYS);
        // The purchase succeeds with 0 and is then consumed, so a later checkHasPurchase for it no
        // longer finds it.
        ServiceBillingBazaar.instance().PurchaseAndConsume("gem", "payload");
        runFlow();
        waitFor(() -> unity.all().stream().anyMatch(m -> m.contains("getPurchaseResult({\"errorCode\":0")));
        ServiceBillingBazaar.instance().checkHasPurchase("gem");
        runFlow();
        // 11 is the same code given for a purchase signed by another key.
        assertEquals(11, last("getInventoryResult").getInt("errorCode"));

        // An empty purchaseToken makes the consume step fail, which the bridge reports as 8.
        recordPurchase("coin", "coin", "", KEYS);
        ServiceBillingBazaar.instance().PurchaseAndConsume("coin", "payload");
        runFlow();
        waitFor(() -> unity.all().stream().anyMatch(m -> m.contains("getPurchaseResult({\"errorCode\":8")));
    }

    @Test
    public void hasPurchaseCountsOnlyPurchasesSignedByTheKey() throws Exception {
        installStore();
        // With nothing recorded, the data names the missing product.
        ServiceBillingBazaar.instance().checkHasPurchase("gem");
        runFlow();
        assertEquals("user has no product: gem", last("getInventoryResult").getString("data"));

        recordPurchase("gem", "gem", "t1", KEYS);
        ServiceBillingBazaar.instance().checkHasPurchase("gem");
        runFlow();
        assertEquals(0, last("getInventoryResult").getInt("errorCode"));

        // The purchase is signed with a fresh key instead of KEYS, so verification against
        // PUBLIC_KEY fails and the product is reported missing with 11.
        recordPurchase("coin", "coin", "t2", keys());
        ServiceBillingBazaar.instance().checkHasPurchase("coin");
        runFlow();
        assertEquals(11, last("getInventoryResult").getInt("errorCode"));
    }

    @Test
    public void stopUnbindsAndALaterPurchaseReportsItsError() throws Exception {
        installStore();
        // Stopping unbinds the one connection; a purchase after that reports 5.
        ServiceBillingBazaar.instance().stopIabHelper();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        ServiceBillingBazaar.instance().launchPurchaseFlow("gem", "payload");
        runFlow();
        assertEquals(5, last("getPurchaseResult").getInt("errorCode"));
    }
}
