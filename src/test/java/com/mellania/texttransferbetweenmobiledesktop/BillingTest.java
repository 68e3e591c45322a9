/*
 * Robolectric tests of the paid version: purchase results reach InAppBillingActivity by calling
 * its PurchaseHelper's onPurchasesUpdated directly, and nativeMethod.FCIP(app) is read as the
 * unlocked state, together with the premium banner and favourite views in MainActivity. The
 * purchase and report helpers build every billing input the tests use.
 */
package com.mellania.texttransferbetweenmobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.mellania.texttransferbetweenmobiledesktop.activity.InAppBillingActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.MainActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.SplashActivty;
import com.mellania.texttransferbetweenmobiledesktop.nativehandle.nativeMethod;
import com.mellania.texttransferbetweenmobiledesktop.utilitis.PurchaseHelper;
import com.mellania.texttransferbetweenmobiledesktop.utilitis.SearchHelper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * A JSON fragment spliced into the purchase JSON; the list form "productIds" is used at the
     * listing test.
     */
    private static final String FULL = "\"productId\":\"com.mellania.texttransferbetweenmobiledesktop.full\"";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The state argument goes in as purchaseState, and the package name is the app's own.
     */
    private static Purchase purchase(String skus, int state) throws Exception {
        return new Purchase("{\"orderId\":\"1\",\"packageName\":\"" + BuildConfig.APPLICATION_ID + "\"," + skus
                + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"token\"}", "signature");
    }

    /**
     * Reaches the private helper by reflection and hands it a one-purchase result, as the billing
     * library would after a purchase flow.
     */
    private static void report(InAppBillingActivity billing, int code, Purchase purchase) throws Exception {
        Field field = InAppBillingActivity.class.getDeclaredField("purchaseInAppHelper");
        field.setAccessible(true);
        ((PurchaseHelper) field.get(billing)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(code).build(), Collections.singletonList(purchase));
    }

    @Test
    public void boughtFullVersionUnlocksAfterRestart() throws Exception {
        InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        report(billing, BillingResponseCode.OK, purchase(FULL, 4));
        report(billing, BillingResponseCode.USER_CANCELED, purchase(FULL, 0));
        // Neither an OK result for a state-4 purchase nor a USER_CANCELED result for a state-0 one
        // turns FCIP true or opens a dialog.
        assertFalse(nativeMethod.FCIP(app));
        assertNull(ShadowDialog.getLatestDialog());

        report(billing, BillingResponseCode.OK, purchase(FULL, 0));
        // An OK result with state 0 turns it true and shows the congratulations and restart texts.
        assertTrue(nativeMethod.FCIP(app));
        List<String> texts = Ui.texts();
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.congratulations)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.restart_msg)));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(billing).getNextStartedActivity();
        // The dialog's positive button restarts at SplashActivty.
        assertEquals(SplashActivty.class.getName(), restart.getComponent().getClassName());
        SplashActivty splash = Robolectric.buildActivity(SplashActivty.class, restart).setup().get();
        // Advances the main looper three seconds so what the splash screen posted with a delay has
        // run; the activity it then started is built from that intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Once paid, the premium banner is gone and the favourite button shows the favourite list
        // in place instead of starting another activity.
        assertEquals(View.GONE, main.findViewById(R.id.linearlayout_get_premium).getVisibility());
        main.findViewById(R.id.linear_favorite).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_favorite_message).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withNothingBoughtTheAppStaysUnpaid() throws Exception {
        Wifi.connect(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(nativeMethod.FCIP(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_get_premium).getVisibility());
        main.findViewById(R.id.linear_favorite).performClick();
        // Unpaid, the favourite button opens the purchase screen and the favourite list stays
        // hidden.
        assertEquals(InAppBillingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, main.findViewById(R.id.linear_favorite_message).getVisibility());
    }

    @Test
    public void purchaseScreenOfflineShowsTryAgain() throws Exception {
        Wifi.disconnect(app);
        InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        // Offline, the no-internet panel replaces the purchase list; after connecting, try again
        // swaps them back.
        assertEquals(View.VISIBLE, billing.findViewById(R.id.include_no_internet).getVisibility());
        assertEquals(View.GONE, billing.findViewById(R.id.scrollViewPurchase).getVisibility());
        Wifi.connect(app);
        billing.findViewById(R.id.textview_try_again).performClick();
        assertEquals(View.GONE, billing.findViewById(R.id.include_no_internet).getVisibility());
        assertEquals(View.VISIBLE, billing.findViewById(R.id.scrollViewPurchase).getVisibility());
    }

    @Test
    public void purchasedProductIdsAreListed() throws Exception {
        List<Purchase> history = Arrays.asList(purchase(FULL, 0), purchase("\"productIds\":[\"a\",\"b\"]", 0));
        // Ids come out in purchase order: the single productId first, then a and b from the list
        // form; null gives an empty list.
        assertEquals(Arrays.asList("com.mellania.texttransferbetweenmobiledesktop.full", "a", "b"),
                SearchHelper.getPurchasedProductIdListing(history));
        assertTrue(SearchHelper.getPurchasedProductIdListing(null).isEmpty());
    }

    @Test
    public void copyUnderAnotherPackageLosesThePurchase() throws Exception {
        report(Robolectric.buildActivity(InAppBillingActivity.class).setup().get(), BillingResponseCode.OK, purchase(FULL, 0));
        nativeMethod.AV(app);
        assertTrue(nativeMethod.FCIP(app));
        // The copy reports another package name but uses the app's default preferences file
        // whatever name is asked for; after AV is called with it, FCIP(app) reads false.
        Context copy = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.copy.texfer";
            }

            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return super.getSharedPreferences(BuildConfig.APPLICATION_ID + "_preferences", mode);
            }
        };
        nativeMethod.AV(copy);
        assertFalse(nativeMethod.FCIP(app));
    }

    @Test
    public void daysCountWholeDaysSinceFirstUse() {
        long day = 86_400_000L, first = 1_600_000_000_000L;
        nativeMethod.SDD(first);
        nativeMethod.SCD(first + 3 * day + day / 2);
        // SCD is set 3.5 days after SDD, 302,400,000 ms, and CDD gives 3, dropping the half day;
        // at 86,399,999 ms, one short of a day, it gives 0.
        assertEquals(3, nativeMethod.CDD());
        nativeMethod.SCD(first + day - 1);
        assertEquals(0, nativeMethod.CDD());
    }
}
