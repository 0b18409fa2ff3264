/*
 * Tracks whether the user holds an active paid donation, using Google Play Billing on the device
 * and a backend reached through UtilitiesProvider. The constructor connects the BillingClient and
 * loads product details, and new purchases arrive in onPurchasesUpdated, which passes each to
 * handlePurchase to record and acknowledge it. ValidateActiveSubscriptions starts a status check:
 * when online it runs CheckActiveSubscriptions on an AsyncCheck worker, which reads local
 * purchases and otherwise asks the backend; when offline it can only expire the stored flag by
 * date. Backend replies come back through OnJsonDownloadCompleted, and the verdict is shared
 * through activeSubs, checkingOnline and the flag and expiry date in UtilitiesSettings. Many of
 * the status toasts depend on showMessage.
 */
package com.velvovia.advenzutils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Serves both as the Play Billing purchase listener and as the ICallBacks listener that
 * UtilitiesProvider reports backend replies to; of those callbacks only OnJsonDownloadCompleted
 * does any work.
 */
public class SubscriptionManager implements ICallBacks, PurchasesUpdatedListener {
    /**
     * Set true by a billing setup that finishes OK and false on service disconnect; a setup that
     * finishes with any other code leaves it unchanged.
     */
    public boolean isConnected = false;
    /**
     * When false, suppresses the status toasts of validation, update and lookup results; toasts
     * for new purchases, cancelled flows, billing errors and handler failures are shown
     * regardless.
     */
    public boolean showMessage = true;

    /**
     * True from the moment CheckActiveSubscriptions hands off to the backend until any reply
     * reaches OnJsonDownloadCompleted; AsyncCheck reads it to decide whether it shows the result
     * toast itself.
     */
    private boolean checkingOnline = false;
    private BillingClient billingClient;
    private UtilitiesProvider provider;
    private Context context;
    /**
     * Read only by AsyncConsumeProduct as the identifier sent with a new purchase; it stays empty
     * until setUserId is called, while every other path uses Utilities.getUserId instead.
     */
    private String userId = "";
    /**
     * Latest verdict on whether the user has an active donation, written by the local checks, the
     * backend replies and the failure handler in OnJsonDownloadCompleted.
     */
    private boolean activeSubs = false;
    /**
     * Filled asynchronously by the constructor's two product queries and null until each succeeds;
     * getProductDetailsByName searches them.
     */
    private List<SkuDetails> listOfSubsProducts, listOfInappProducts;


    /**
     * startConnection returns at once and reports through its listener, so right after
     * construction the connection may not be up and both product lists may still be null.
     */
    public SubscriptionManager(Context context) {
        this.context = context;
        // enablePendingPurchases lets the flow deliver PENDING purchases, which handlePurchase
        // only reports to the user; setListener(this) routes every purchase result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener(this).build();

        // start setup connection with GooglePlay
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product queries are sent only after a successful setup; any other result code
                // leaves both lists null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnected = true;

                    // One-time products, each ID carrying its number of months as digits, which
                    // the purchase and check code later extract.
                    List<String> skuList = new ArrayList<>();
                    skuList.add("donacion_1_mes");
                    skuList.add("donacion_3_mes");
                    skuList.add("donacion_6_mes");
                    skuList.add("donacion_12_mes");
                    skuList.add("donacion_36_mes");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // These five are queried as INAPP, and only an OK reply with a non-null list
                    // replaces listOfInappProducts.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        listOfInappProducts = skuDetailsList;
                                        for (SkuDetails details : skuDetailsList) {
                                            String type = details.getSku();
                                            String price = details.getPrice();
                                        }

                                    }
                                }
                            });
                    // Recurring products; none of these IDs contains "mes", so AsyncConsumeProduct
                    // records their purchases as one-month "SUB" entries.
                    List<String> skuLis = new ArrayList<>();
                    skuLis.add("donacion_mensual_1");
                    skuLis.add("donacion_mensual_2");
                    skuLis.add("donacion_mensual_3");
                    skuLis.add("donacion_mensual_4");
                    skuLis.add("donacion_mensual_5");
                    skuLis.add("donacion_mensual_6");
                    skuLis.add("donacion_mensual_7");
                    SkuDetailsParams.Builder prms = SkuDetailsParams.newBuilder();
                    // Runs independently of the INAPP query, so either list can arrive first or
                    // stay null.
                    prms.setSkusList(skuLis).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(prms.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        listOfSubsProducts = skuDetailsList;
                                        for (SkuDetails details : skuDetailsList) {
                                            String type = details.getSku();
                                            String price = details.getPrice();
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnected = false;
            }
        });
        // The provider is created after startConnection returns; the setup callback does not use
        // it, and each backend call below points provider.listener at this manager before sending.
        provider = new UtilitiesProvider(context);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK code with a list processes purchases; an OK code with a null list fails this
        // test and the next, and falls through to the generic error toast with the code appended.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Utilities.showToast(context, context.getString(R.string.cancelled_action), Toast.LENGTH_LONG);
        } else {
            // Handle any other error codes.
            Utilities.showToast(context, context.getString(R.string.error_donation) + ":" + billingResult.getResponseCode(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Acknowledgement results are only written to the debug log with their response code and debug
     * message.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.d("asd",billingResult.getResponseCode()+" - "+billingResult.getDebugMessage());
        }
    };

    /**
     * Only PURCHASED and PENDING states are acted on; a purchase in any other state is ignored.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The record is made on a background task while the acknowledgement below is sent
            // without waiting for it, so the two may finish in either order.
            new AsyncConsumeProduct().execute(purchase);

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Tell the user that the purchase is still pending.
            Utilities.showToast(context, context.getString(R.string.pending_donation_msg), Toast.LENGTH_LONG);
        }
    }

    /**
     * Validate the active subscriptions, logic:
     * 1 - With an internet connection, check the purchases in the background.
     * 2 - Without one, notify the user and expire the stored subscription if its date has passed.
     */
    public void ValidateActiveSubscriptions() {
        // check if the internet connection is on.
        if (Utilities.getInstance(context).IsWifiConnected() || Utilities.getInstance(context).IsMobileConnected()) {
            // Runs the check on a worker because queryPurchases returns its result directly
            // instead of through a listener.
            new AsyncCheck().execute();
        } else {
            // Alert the user about internet connection required.
            if (showMessage)
                Utilities.showToast(context, context.getString(R.string.internet_conn_needed_msg), Toast.LENGTH_SHORT);

            // check expired dates.
            Date now = Calendar.getInstance().getTime();
            // Can only switch the stored flag off, never on: an active subscription whose stored
            // expiry lies one hour in the past is deactivated, while a future expiry leaves it
            // active.
            if (UtilitiesSettings.getInstance(context).isActiveSubscription()
                    && now.getTime() > UtilitiesSettings.getInstance(context).getSubscriptionExpDate().getTime()) {
                // the stored subscription has expired
                UtilitiesSettings.getInstance(context).setActiveSubscription(false);
            }
        }
    }

    /**
     * Check all the relative data from google to make sure if there is active subscriptions
     */
    private void CheckActiveSubscriptions() {
        // Starts false so that a null client, a non-OK query or empty purchase lists all lead to
        // the backend lookup at the end.
        boolean deviceValidated = false;
        try {
            // check subscriptions available
            // Check how much time remains
            if (billingClient != null) {
                // Subscriptions are tried first, and any owned subscription validates the device
                // without comparing its expiry to the current time.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Iterator<Purchase> myPurchases = purchasesResult.getPurchasesList().iterator();
                    // only the first purchase is taken into account
                    if (myPurchases.hasNext()) {
                        // The expiry is the purchase time plus one calendar month for every
                        // subscription product, and it is stored together with the active flag
                        // before the backend update is sent.
                        Purchase purchase = myPurchases.next();
                        Calendar mDate = Calendar.getInstance();
                        mDate.setTime(new Date((purchase.getPurchaseTime())));
                        mDate.add(Calendar.MONTH, 1);
                        //set the active subscription
                        UtilitiesSettings.getInstance(context).setSubscriptionExpDate(mDate.getTime());
                        UtilitiesSettings.getInstance(context).setActiveSubscription(true);

                        // The details go to the backend as an update, whose reply arrives as
                        // "updateSubscription" in OnJsonDownloadCompleted, where "denied" switches
                        // the stored flag back off.
                        Subscriptions obj = new Subscriptions();
                        // SimpleDateFormat uses the device's default time zone, so the expiry is
                        // sent as local time.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        obj.setUserIdentifier(Utilities.getUserId(context));
                        obj.setSubToken(purchase.getPurchaseToken());
                        obj.setSubName(purchase.getSku());
                        obj.setExpDate(dateFormat.format(mDate.getTime()));
                        obj.setIsActive("Y");
                        obj.setAppPackage(purchase.getPackageName());
                        obj.setOrderId(purchase.getOrderId());
                        obj.setSubType("SUB");
                        UpdSubscription(obj);
                        deviceValidated = true;
                    }
                }

                // One-time donations are consulted only when no subscription was found.
                if (!deviceValidated) {
                    Purchase.PurchasesResult mlbResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (mlbResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Iterator<Purchase> myPurchases = mlbResult.getPurchasesList().iterator();
                        if (myPurchases.hasNext()) {
                            Purchase purchase = myPurchases.next();
                            Calendar mDate = Calendar.getInstance();
                            mDate.setTime(new Date((purchase.getPurchaseTime())));

                            int months = 0;
                            try {
                                // All digits of the product ID are joined and parsed:
                                // "donacion_6_mes" yields "6", so six months are added; an ID
                                // without digits yields an empty string, parseInt throws, and
                                // months stays 0.
                                String tmp = purchase.getSku().replaceAll("[^0-9]", "");
                                months = Integer.parseInt(tmp);
                            } catch (NumberFormatException nfe) {
                                months = 0;
                            }

                            // With 0 months the expiry equals the purchase time, which has already
                            // passed, so the comparison below stores the donation as expired.
                            if (months > 0)
                                mDate.add(Calendar.MONTH, months);

                            //Send it to our server
                            Subscriptions obj = new Subscriptions();
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            obj.setUserIdentifier(Utilities.getUserId(context));
                            obj.setSubToken(purchase.getPurchaseToken());
                            obj.setSubName(purchase.getSku());
                            obj.setExpDate(dateFormat.format(mDate.getTime()));
                            // verify if this makes it valid and active
                            Calendar now = Calendar.getInstance();
                            // Example: a "donacion_3_mes" bought four months ago expired one month
                            // ago, so it is stored as inactive with that expiry and
                            // deviceValidated stays false, which sends the user to the backend
                            // lookup next.
                            if (now.getTime().getTime() > mDate.getTime().getTime()) {
                                // the donation has expired
                                UtilitiesSettings.getInstance(context).setSubscriptionExpDate(mDate.getTime());
                                UtilitiesSettings.getInstance(context).setActiveSubscription(false);
                                deviceValidated = false;
                            } else {
                                //set the active subscription
                                UtilitiesSettings.getInstance(context).setSubscriptionExpDate(mDate.getTime());
                                UtilitiesSettings.getInstance(context).setActiveSubscription(true);

                                deviceValidated = true;

                            }
                            // Unlike the subscription branch, the package name comes from the
                            // Context and the object gets no active flag or order ID.
                            obj.setAppPackage(context.getPackageName());
                            obj.setSubType("SINGLE");
                            // The update is sent for expired and unexpired one-time donations
                            // alike.
                            UpdSubscription(obj);
                        }
                    }
                }
            }

            // check if it is an online user from our server
            if (!deviceValidated) {
                //check it using our server
                checkingOnline = true;
                // The reply arrives as "isSubscribed" in OnJsonDownloadCompleted, which clears
                // checkingOnline and shows the result toast in place of AsyncCheck.
                CheckIfHaveActiveSubscription(Utilities.getUserId(context));
            } else {
                checkingOnline = false;
                // Only a local success sets activeSubs here; a negative local result leaves it to
                // the backend reply.
                activeSubs = true;
            }
        } catch (Exception ex) {
            // Failures are only reported to Crashlytics; the stored flag, expiry and activeSubs
            // keep whatever the steps before the failure wrote.
            ex.printStackTrace();
            Crashlytics.setString("checkActiveSubscriptions", ex.getMessage());
            Crashlytics.logException(ex);
        }
    }

    /**
     * Runs the same local evaluation as CheckActiveSubscriptions on the caller's thread, but sends
     * nothing to the backend and has no server fallback. It returns true for any owned
     * subscription or an unexpired one-time donation, and false when nothing qualifies, when
     * billingClient is null or when any exception occurs.
     */
    public boolean hasActiveLocalDonations() {
        boolean deviceValidated = false;
        try {
            // check subscriptions available
            // Check how much time remains
            if (billingClient != null) {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Iterator<Purchase> myPurchases = purchasesResult.getPurchasesList().iterator();
                    // only the first purchase is taken into account
                    if (myPurchases.hasNext()) {
                        Purchase purchase = myPurchases.next();
                        Calendar mDate = Calendar.getInstance();
                        mDate.setTime(new Date((purchase.getPurchaseTime())));
                        // Same one-month expiry from the purchase time as in
                        // CheckActiveSubscriptions.
                        mDate.add(Calendar.MONTH, 1);
                        //set the active subscription
                        UtilitiesSettings.getInstance(context).setSubscriptionExpDate(mDate.getTime());
                        UtilitiesSettings.getInstance(context).setActiveSubscription(true);
                        deviceValidated = true;
                    }
                }

                if (!deviceValidated) {
                    Purchase.PurchasesResult mlbResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (mlbResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Iterator<Purchase> myPurchases = mlbResult.getPurchasesList().iterator();
                        if (myPurchases.hasNext()) {
                            Purchase purchase = myPurchases.next();
                            Calendar mDate = Calendar.getInstance();
                            mDate.setTime(new Date((purchase.getPurchaseTime())));

                            int months = 0;
                            try {
                                // "donacion_12_mes" yields 12, so twelve months are added below;
                                // an ID without digits leaves months at 0.
                                String tmp = purchase.getSku().replaceAll("[^0-9]", "");
                                months = Integer.parseInt(tmp);
                            } catch (NumberFormatException nfe) {
                                months = 0;
                            }

                            if (months > 0)
                                mDate.add(Calendar.MONTH, months);

                            // verify if this makes it valid and active
                            Calendar now = Calendar.getInstance();
                            // A donation whose computed expiry has passed is stored as inactive,
                            // so this method can also switch the stored flag off.
                            if (now.getTime().getTime() > mDate.getTime().getTime()) {
                                // the donation has expired
                                UtilitiesSettings.getInstance(context).setSubscriptionExpDate(mDate.getTime());
                                UtilitiesSettings.getInstance(context).setActiveSubscription(false);
                                deviceValidated = false;
                            } else {
                                //set the active subscription
                                UtilitiesSettings.getInstance(context).setSubscriptionExpDate(mDate.getTime());
                                UtilitiesSettings.getInstance(context).setActiveSubscription(true);
                                deviceValidated = true;
                            }
                        }
                    }
                }
            }

            // A false result leaves activeSubs and checkingOnline untouched, so an earlier
            // positive verdict from another path survives.
            if(deviceValidated){
                checkingOnline = false;
                activeSubs = true;
            }
            return deviceValidated;
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.setString("checkActiveSubscriptions", ex.getMessage());
            Crashlytics.logException(ex);
            return false;
        }
    }

    /**
     * Use this function to add a new subscription
     *
     * @param obj Subscription object with the required data.
     */
    public void AddNewSubscription(Subscriptions obj) {
        // Points provider.listener at this manager before each request so the reply can reach
        // OnJsonDownloadCompleted.
        provider.listener = this;
        provider.addNewSubscription(obj);
    }

    /**
     * Use this function to update the subscription
     *
     * @param obj Subscription object with the required data.
     */
    public void UpdSubscription(Subscriptions obj) {
        provider.listener = this;
        provider.updateSubscription(obj);
    }

    /**
     * Use this function to check if the user id have active subscription.
     *
     * @param userId user id.
     */
    public void CheckIfHaveActiveSubscription(String userId) {
        provider.listener = this;
        provider.checkActiveSubscription(userId);
    }

    /**
     * Use this function to validate the single donation
     *
     * @param userId user id.
     */
    public void ValidateSingleDonation(String userId) {
        provider.listener = this;
        provider.validateSingleDonation(userId);
    }


    @Override
    public void OnElementSelected(Integer position) {

    }

    @Override
    public void OnElementUnselected(Integer position) {

    }

    @Override
    public void OnDialogContinue(String dialogId, ArrayList<String> value) {

    }

    @Override
    public void OnJsonDownloadCompleted(String content, String callName) {
        // Cleared for every reply name, including add and update replies, not only for the status
        // lookup.
        checkingOnline = false;
        try {
            // A null callName or content throws NullPointerException, which the catch below
            // handles; unknown call names change nothing.
            switch (callName) {
                case "addSubscription":
                    // Only the exact text "added" counts as success; any other reply, including a
                    // different case or extra whitespace, shows the failure toast.
                    if (content.equals("added")) {
                        Utilities.showToast(context, context.getString(R.string.success_mickecast_subscription), Toast.LENGTH_LONG);
                    } else {
                        Utilities.showToast(context, context.getString(R.string.failed_mickecast_subscription), Toast.LENGTH_LONG);
                    }
                    break;
                case "updateSubscription":
                    if (content.equals("updated")) {
                        if (showMessage)
                            Utilities.showToast(context, context.getString(R.string.updated_sub), Toast.LENGTH_LONG);
                    } else if (content.equals("denied")) {
                        // A denial expires the stored subscription at the current time but leaves
                        // activeSubs as it was.
                        UtilitiesSettings.getInstance(context).setSubscriptionExpDate(Calendar.getInstance().getTime());
                        UtilitiesSettings.getInstance(context).setActiveSubscription(false);
                        if (showMessage)
                            Utilities.showToast(context, context.getString(R.string.updated_sub), Toast.LENGTH_LONG);
                    } else {
                        if (showMessage)
                            Utilities.showToast(context, context.getString(R.string.donation_cannot_validate), Toast.LENGTH_LONG);
                    }
                    break;
                case "isSubscribed":
                    // Substring test, checked before "false", so any reply containing "true"
                    // counts as active. The part after the first "~" is taken as the expiry; a
                    // reply without "~" is logged to Crashlytics yet still stored as active with
                    // the old expiry kept.
                    if (content.contains("true")) {
                        activeSubs = true;
                        String[] parts = content.split("~");
                        if (parts.length >= 2) {
                            Date mdate = Utilities.ConvertStringToDate(parts[1]);
                            // An expiry that cannot be parsed leaves the previously stored date in
                            // place.
                            if (mdate != null) {
                                UtilitiesSettings.getInstance(context).setSubscriptionExpDate(mdate);
                            }
                        } else {
                            Crashlytics.setString("FailingSeExpDate", "Falla al poner la fecha de expiracion: " + content);
                            Crashlytics.setString("UserId", Utilities.getUserId(context));
                            Crashlytics.log("Error al setear la fecha de expiracion");
                        }
                        UtilitiesSettings.getInstance(context).setActiveSubscription(true);

                    } else {
                        // A reply containing neither word sets activeSubs false without touching
                        // the stored flag or date.
                        if (content.contains("false")) {
                            String[] parts = content.split("~");
                            // Here the date is read only when the reply splits into exactly two
                            // parts, and an unparseable date stores the current time as the
                            // expiry.
                            if (parts.length == 2) {
                                Date mdate = Utilities.ConvertStringToDate(parts[1]);
                                if (mdate != null) {
                                    UtilitiesSettings.getInstance(context).setSubscriptionExpDate(Utilities.ConvertStringToDate(parts[1]));
                                } else {
                                    UtilitiesSettings.getInstance(context).setSubscriptionExpDate(Calendar.getInstance().getTime());
                                }
                            }
                            UtilitiesSettings.getInstance(context).setActiveSubscription(false);
                        }
                        activeSubs = false;
                    }
                    // AsyncCheck skipped its own toast while checkingOnline was true, so this is
                    // where the lookup result is shown, subject to showMessage.
                    if (activeSubs) {
                        if (showMessage)
                            Utilities.showToast(context, R.string.active_sub_msg, Toast.LENGTH_LONG);
                    } else {
                        if (showMessage)
                            Utilities.showToast(context, R.string.no_subs_available_msg, Toast.LENGTH_LONG);
                    }
                    break;
                case "isSingleValid":
                    // Only the exact reply "valid" activates; the stored expiry date is not
                    // changed by this case.
                    if (content.equals("valid")) {
                        activeSubs = true;
                        UtilitiesSettings.getInstance(context).setActiveSubscription(true);
                    } else {
                        UtilitiesSettings.getInstance(context).setActiveSubscription(false);
                        activeSubs = false;
                    }

                    if (activeSubs) {
                        if (showMessage)
                            Utilities.showToast(context, R.string.active_sub_msg, Toast.LENGTH_LONG);
                    } else {
                        if (showMessage)
                            Utilities.showToast(context, R.string.no_subs_available_msg, Toast.LENGTH_LONG);
                    }
                    break;
            }

        } catch (Exception ex) {
            // Any failure while handling a reply switches the user to inactive with expiry set to
            // now, and the error toast is shown regardless of showMessage.
            activeSubs = false;
            Crashlytics.setString("UserID", Utilities.getUserId(context));
            Crashlytics.logException(ex);
            UtilitiesSettings.getInstance(context).setActiveSubscription(false);
            UtilitiesSettings.getInstance(context).setSubscriptionExpDate(Calendar.getInstance().getTime());
            Utilities.showToast(context, context.getString(R.string.severe_error_donation) + ex.getLocalizedMessage(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void OnMediaConsultCompleted(String dialogID) {

    }

    public void Unbind() {

    }

    /**
     * Records a completed purchase off the main thread: computes its expiry, marks the
     * subscription active in UtilitiesSettings and sends the details to the backend as a new
     * subscription. Its result string drives the toast shown afterwards on the main thread.
     */
    private class AsyncConsumeProduct extends AsyncTask<Purchase, Long, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Purchase... params) {
            String result = "";
            try {
                // Only the first argument is used; handlePurchase always passes exactly one
                // purchase.
                Purchase purchase = params[0];
                if (purchase != null) {
                    //Send it to our server
                    Subscriptions obj = new Subscriptions();
                    Calendar mDate = Calendar.getInstance();
                    mDate.setTime(new Date((purchase.getPurchaseTime())));
                    // "mes" in the ID marks a one-time donation whose digits give the months:
                    // "donacion_12_mes" becomes a "SINGLE" entry lasting 12 months, while
                    // "donacion_mensual_4" becomes a "SUB" entry lasting one month, its digit
                    // ignored.
                    if (purchase.getSku().contains("mes")) {
                        int months = 0;
                        try {
                            String tmp = purchase.getSku().replaceAll("[^0-9]", "");
                            months = Integer.parseInt(tmp);
                        } catch (NumberFormatException nfe) {
                            months = 0;
                        }

                        if (months > 0)
                            mDate.add(Calendar.MONTH, months);

                        obj.setSubType("SINGLE");
                    } else {
                        mDate.add(Calendar.MONTH, 1);
                        obj.setSubType("SUB");
                    }

                    //set the active subscription
                    UtilitiesSettings.getInstance(context).setSubscriptionExpDate(mDate.getTime());
                    UtilitiesSettings.getInstance(context).setActiveSubscription(true);

                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // This is the userId field, which is empty until setUserId is called.
                    obj.setUserIdentifier(userId);
                    obj.setSubToken(purchase.getPurchaseToken());
                    obj.setSubName(purchase.getSku());
                    obj.setExpDate(dateFormat.format(mDate.getTime()));
                    obj.setIsActive("Y");
                    obj.setAppPackage(purchase.getPackageName());
                    obj.setOrderId(purchase.getOrderId());
                    AddNewSubscription(obj);
                }
                // "-1" stands for success; onPostExecute only checks that the result does not
                // contain "error".
                result = Integer.toString(-1);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                UtilitiesSettings.getInstance(context).setActiveSubscription(false);
                // The epoch as expiry makes every later date comparison treat the subscription as
                // expired.
                UtilitiesSettings.getInstance(context).setSubscriptionExpDate(new Date(0));
                ex.printStackTrace();
                result = "error: " + ex.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Neither toast depends on showMessage.
            if (!result.contains("error"))
                Utilities.showToast(context, R.string.success_sub_msg, Toast.LENGTH_LONG);
            else
                Utilities.showToast(context, context.getString(R.string.error_subs_msg) + " " + result, Toast.LENGTH_LONG);

            super.onPostExecute(result);
        }
    }

    /**
     * Runs CheckActiveSubscriptions on a worker thread and shows its local verdict on the main
     * thread afterwards.
     */
    private class AsyncCheck extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            CheckActiveSubscriptions();
            return "DONE";
        }

        @Override
        protected void onPostExecute(String result) {
            // When the check handed off to the backend, the toast is left to
            // OnJsonDownloadCompleted.
            if (!checkingOnline) {
                if (activeSubs) {
                    if (showMessage)
                        Utilities.showToast(context, context.getString(R.string.active_sub_msg), Toast.LENGTH_LONG);
                } else {
                    if (showMessage)
                        Utilities.showToast(context, context.getString(R.string.no_subs_available_msg), Toast.LENGTH_LONG);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Replaces the client used for later queries and acknowledgements; the product lists and the
     * connection listener stay tied to the client built in the constructor.
     */
    public void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    /**
     * Searches the loaded list for the given type, SUBS or INAPP, and returns null when that list
     * is not loaded yet, no ID matches, or the type is any other value; a null type makes the
     * switch throw NullPointerException.
     */
    public SkuDetails getProductDetailsByName(String productName, String type) {
        // the last matching product wins
        SkuDetails found = null;
        switch (type) {
            case BillingClient.SkuType.SUBS:
                if (listOfSubsProducts != null) {
                    for (SkuDetails details : listOfSubsProducts) {
                        // The loop does not stop at a match, so with duplicate IDs the last one in
                        // the list is returned.
                        if (productName.equals(details.getSku())) {
                            found = details;
                        }
                    }
                }
                break;
            case BillingClient.SkuType.INAPP:
                if (listOfInappProducts != null) {
                    for (SkuDetails details : listOfInappProducts) {
                        if (productName.equals(details.getSku())) {
                            found = details;
                        }
                    }
                }
                break;
        }

        return found;
    }
}
