/*
 * Lazily created single instance that owns one IabHelper and turns its asynchronous results into
 * BillingListener calls. setup has to run first, since queryInventory and both consume methods use
 * the helper without a null check. dispose clears the helper, and each callback then returns early
 * without notifying anyone. With no listener set, results are only logged. The two consume entry
 * points share the helper but report through different listener methods.
 */
package com.torrora.android.sdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torrora.android.sdk.billing.iab.IabHelper;
import com.torrora.android.sdk.billing.iab.IabResult;
import com.torrora.android.sdk.billing.iab.Inventory;
import com.torrora.android.sdk.billing.iab.Purchase;

/**
 * Wraps the in-app billing helper and reports its results
 * to a {@link BillingListener}.
 */
public class BillingManager {
	private static final String tag = BillingManager.class.getName();    // ClassName for DEBUG
    
    private static BillingManager instance = null;
    
    private IabHelper          		helper;
    private BillingListener    		listener = null;
    /**
     * Remembered by queryInventory so the asynchronous inventory callback knows which product to
     * look up; if queries overlap, the latest call's value is the one checked.
     */
    private String					productId = "";
    
    /**
     * Creates the instance on first call and returns the same one afterward, so the helper and
     * listener set by one caller are seen by all.
     */
    public static BillingManager getInstance() {
		if(instance == null) {
			instance = new BillingManager();
		}
		return instance;
	}
    
    public void setListener(BillingListener listener) {
		this.listener = listener;
	}
    
    public void setup(Activity context) {
    	helper = new IabHelper(context, "");
        helper.enableDebugLogging(false);
        
        // Setup completes asynchronously; the listener hears onSetupSucceeded or onSetupFailed
        // with the result message, and querying or purchasing should wait for it.
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(tag, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(tag, "Setup failed.");
                    if(listener != null) {
                    	listener.onSetupFailed(result.getMessage());
                    }
                    return;
                } else {
                	Log.d(tag, "Setup successful.");
                	if(listener != null) {
                    	listener.onSetupSucceeded();
                    }
                }
            }
        });
    }
    
    public void queryInventory(String productId) {
    	Log.d(tag, "Querying inventory.");
    	this.productId = productId;
    	// The result arrives in inventoryListener, which checks ownership of the productId stored
    	// on the line above.
    	helper.queryInventoryAsync(inventoryListener);
    }
    
    public void launchPurchase(Activity activity, String productId, String orderId) {
    	Log.d(tag, "launch purchase.");
    	// Unlike the query and consume paths, this one is skipped silently when setup has not run
    	// or dispose has cleared the helper.
    	if(helper != null) {
    		// 10001 is the request code of the purchase flow
    		helper.launchPurchaseFlow(activity, productId,
    				10001, purchaseListener, orderId);
    	}
    }
    
    public void consumeItem(Purchase purchase) {
    	Log.d(tag, "consume");
    	// Reports through consumeAltListener, so the listener hears onProvisionSucceeded or
    	// onProvisionFailed.
    	helper.consumeAsync(purchase, consumeAltListener);
	}
    
    public void consumePurchase(Purchase purchase) {
    	Log.d(tag, "consume");
    	// Reports through consumeListener, so the listener hears onConsumeSucceeded or
    	// onConsumeFailed.
    	helper.consumeAsync(purchase, consumeListener);
	}
    
    public void dispose() {
    	if(helper != null) {
    		helper.dispose();
    	}
    	// The callbacks test this null to drop results that arrive after disposal, and
    	// launchPurchase and handleActivityResult become no-ops.
    	helper = null;
    }
    
    //  Callback for when an inventory query is finished
    IabHelper.QueryInventoryFinishedListener 	inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(tag, "Query inventory finished.");
          
            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null){
            	return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(tag, "Query inventory was failed :" + result.getMessage());
                if(listener != null){
                	listener.onInventoryQueryFailed(result.getMessage());
                }
                return;
            } else {
	            Log.d(tag, "Query inventory was successful.");

	            // Do we own the queried product?
	            Purchase nonConsumablePurchase = inventory.getPurchase(productId);
	            if (nonConsumablePurchase != null) {
	            	Log.d(tag, "We have inventory.");
	            	if(listener != null){
	                	listener.onPurchaseRestored(nonConsumablePurchase);
	                }
	            } else {
	            	Log.d(tag, "We don't have inventory.");
	            	if(listener != null){
	                	listener.onNoInventory();
	                }
	            }
	            
            }
        }
    };
    
    //  Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) { 
            Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);
            
            // if we were disposed of in the meantime, quit.
            if (helper == null){
            	return;
            }

            if (result.isFailure()) {
                if(listener != null){
                	// A user cancel is kept apart from real failures and reported without a
                	// message; every other failure code goes to onPurchaseFailed.
                	if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){
                		listener.onPurchaseCancelled();
                	} else {
                		Log.d(tag, "Error purchasing: " + result.getMessage());
                    	listener.onPurchaseFailed(result.getMessage());
                	}
                } 
                return;
            } else {
            	Log.d(tag, "Purchase successful.");
                if(listener != null){
                	listener.onPurchaseSucceeded(purchase);
                }
            }
        }
    };
    
    //  Called when consumption is complete
    IabHelper.OnConsumeFinishedListener consumeListener = 
            new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (helper == null) 
            	return;

            if (result.isSuccess()) {
                Log.d(tag, "Consumption successful. Provisioning.");
               // With no listener the method returns before the closing log line, so that line
               // appears only when a listener was notified; the same holds in the failure branch
               // and in consumeAltListener.
               if(listener == null) return;
               listener.onConsumeSucceeded();
            } else {
                Log.d(tag, "Error while consuming: " + result.getMessage());
                if(listener == null) return;
                listener.onConsumeFailed(result.getMessage());
            }
            Log.d(tag, "End consumption flow.");
        }
    };
    
    //  Called when consumption is complete
    IabHelper.OnConsumeFinishedListener consumeAltListener = 
            new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (helper == null) 
            	return;

            if (result.isSuccess()) {
                Log.d(tag, "Consumption successful. Provisioning.");
               
               if(listener == null) return;
               listener.onProvisionSucceeded();
            } else {
                Log.d(tag, "Error while consuming: " + result.getMessage());
                if(listener == null) return;
                listener.onProvisionFailed(result.getMessage());
            }
            Log.d(tag, "End consumption flow.");
        }
    };
    
    /**
     * Called from the hosting activity's onActivityResult so the helper can finish a flow started
     * with request code 10001; when the helper is null nothing happens.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper != null && helper.handleActivityResult(requestCode, resultCode, data)) {
          Log.d(tag, "onActivityResult handled by IABUtil.");
        }
    }
}
