package com.mellania.texttransferbetweenmobiledesktop.utilitis;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the billing service when it is built and passes every result to its listener.
 * Before the connection is ready the library answers every query as disconnected, so callers
 * check isServiceConnected first and otherwise wait for onServiceConnected.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {

    private final Activity mActivity;
    private final PurchaseHelperListener mListener;
    private final BillingClient mBillingClient;

    public PurchaseHelper(Activity activity, PurchaseHelperListener listener) {
        mActivity = activity;
        mListener = listener;
        // This library's build() requires enablePendingPurchases; purchase updates come back
        // through onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // This is called with any response code, not only OK, so the listener checks it.
                mListener.onServiceConnected(billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // isServiceConnected turns false; the callers connect again with a new helper.
            }
        });
    }

    public boolean isServiceConnected() {
        return mBillingClient.isReady();
    }

    /**
     * The purchases the billing service knows for skuType go to onPurchasehistoryResponse; the
     * list is null when the query did not succeed.
     */
    public void getPurchasedItems(String skuType) {
        mBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // On failure null is passed instead of an empty list, so callers can tell it apart
                // from having no purchases.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mListener.onPurchasehistoryResponse(purchases);
                } else {
                    mListener.onPurchasehistoryResponse(null);
                }
            }
        });
    }

    /**
     * The details found for skuIds go to onSkuQueryResponse, as an empty list when none came back.
     */
    public void getSkuDetails(List<String> skuIds, String skuType) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(skuType).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed query also arrives as an empty list, and the response code is not
                // passed on.
                mListener.onSkuQueryResponse(skuDetailsList != null ? skuDetailsList : new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * The outcome arrives later through onPurchasesUpdated.
     */
    public void launchBillingFLow(SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Every update goes to the listener as is, canceled and failed ones included, and
        // purchases may be null.
        mListener.onPurchasesUpdated(billingResult, purchases);
    }

    public void endConnection() {
        // An ended client can't be connected again; a new PurchaseHelper is needed.
        mBillingClient.endConnection();
    }

    public interface PurchaseHelperListener {
        void onServiceConnected(int resultCode);

        void onSkuQueryResponse(List<SkuDetails> skuDetails);

        void onPurchasehistoryResponse(List<Purchase> purchasedItems);

        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }
}
