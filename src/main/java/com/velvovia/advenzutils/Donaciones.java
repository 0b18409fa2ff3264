/*
 * Shows a donation screen whose buttons start Play Billing purchases, either monthly subscriptions
 * or one-time in-app products, each chosen by the tapped button's id. onCreate builds the
 * SubscriptionManager, onPostCreate passes it the user id and shows that id on screen, and the
 * click handlers fetch SkuDetails through the manager and launch the billing flow on its client. A
 * purchase handler does nothing until it has a non-empty user id and a connected manager, and the
 * connection is released in onDestroy. Collapsible sections are toggled through view tags that
 * name the layout to show or hide.
 */
package com.velvovia.advenzutils;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.crashlytics.android.Crashlytics;

public class Donaciones extends LocalizationActivity {

    /**
     * Holds the billing connection for this screen; its isConnected flag gates every purchase, the
     * subscription check and the unbind in onDestroy.
     */
    SubscriptionManager SubsManager;
    /**
     * Label showing the user id, or fallback text when there is none; it is filled in
     * onPostCreate.
     */
    TextView txtIdentifier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donaciones);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        txtIdentifier = findViewById(R.id.identifier);
        // Created here, before any click handler can run, because each handler reads isConnected
        // on this instance.
        SubsManager = new SubscriptionManager(this);
        // The returned instance is not stored.
        AdsProvider.getInstance(this);
        // Applies the language kept in UtilitiesSettings through LocalizationActivity's
        // setLanguage.
        setLanguage(UtilitiesSettings.getInstance(this).getDefaultLanguage());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The manager gets the id as read, even when it is empty; only the on-screen text is
        // replaced, so an empty id shows as the user_id_text string followed by the
        // no_play_identifier string.
        String id = Utilities.getUserId(this);
        SubsManager.setUserId(id);
        if (id.equals(""))
            id = getString(R.string.no_play_identifier);
        txtIdentifier.setText(getString(R.string.user_id_text) + id);
        setTitle(getString(R.string.donation_txt));
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbind is skipped when the manager never connected.
        if (SubsManager.isConnected)
            SubsManager.Unbind();
    }

    /**
     * Handles the seven monthly subscription buttons: bttDonar1 through bttDonar7 map to product
     * ids donacion_mensual_1 through donacion_mensual_7, all fetched as SkuType.SUBS. An empty
     * user id gives a long toast; with no connection, or a view id outside these seven, the method
     * returns without any message.
     */
    public void onDonation(View v) {
        try {
            String id = Utilities.getUserId(this);
            if (!id.equals("")) {
                if (SubsManager.isConnected) {
                    // Passes the freshly read id to the manager before the purchase starts.
                    SubsManager.setUserId(id);

                    SkuDetails skuDet;

                    // Each branch repeats the same steps: fetch SkuDetails by product id, build
                    // BillingFlowParams from them, and launch the flow on the manager's billing
                    // client, so a new tier needs a button id, a product id and a copy of this
                    // block.
                    if (v.getId() == R.id.bttDonar1) {
                        skuDet = SubsManager.getProductDetailsByName("donacion_mensual_1", BillingClient.SkuType.SUBS);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            // The value returned by launchBillingFlow is not read here, so this
                            // method does not report how the purchase ends.
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            // When the lookup returns null, the toast joins the localized error
                            // text with a fixed English hint to restart.
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar2) {

                        skuDet = SubsManager.getProductDetailsByName("donacion_mensual_2", BillingClient.SkuType.SUBS);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar3) {

                        skuDet = SubsManager.getProductDetailsByName("donacion_mensual_3", BillingClient.SkuType.SUBS);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar4) {

                        skuDet = SubsManager.getProductDetailsByName("donacion_mensual_4", BillingClient.SkuType.SUBS);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar5) {

                        skuDet = SubsManager.getProductDetailsByName("donacion_mensual_5", BillingClient.SkuType.SUBS);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar6) {

                        skuDet = SubsManager.getProductDetailsByName("donacion_mensual_6", BillingClient.SkuType.SUBS);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar7) {

                        skuDet = SubsManager.getProductDetailsByName("donacion_mensual_7", BillingClient.SkuType.SUBS);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    }
                }
            } else
                Utilities.showToast(this, getString(R.string.no_play_identifier), Toast.LENGTH_LONG);
        }
        catch (Exception ex)
        {
            // Any exception in the purchase path is stored under the key onDonation, logged to
            // Crashlytics, and its message shown as a short toast, so the activity stays open.
            Crashlytics.setString("onDonation", ex.getLocalizedMessage());
            Crashlytics.logException(ex);
            Utilities.showToast(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same flow as onDonation for one-time purchases: bttDonar1Mes, bttDonar3Meses,
     * bttDonar6Meses, bttDonar12Meses and bttDonar36Meses map to donacion_1_mes, donacion_3_mes,
     * donacion_6_mes, donacion_12_mes and donacion_36_mes, fetched as SkuType.INAPP instead of
     * SUBS.
     */
    public void onSingleDonation(View v) {
        try {
            String id = Utilities.getUserId(this);
            if (!id.equals("")) {
                if (SubsManager.isConnected) {
                    SubsManager.setUserId(id);
                    SkuDetails skuDet;
                    if (v.getId() == R.id.bttDonar1Mes) {
                        skuDet = SubsManager.getProductDetailsByName("donacion_1_mes", BillingClient.SkuType.INAPP);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar3Meses) {

                        skuDet = SubsManager.getProductDetailsByName("donacion_3_mes", BillingClient.SkuType.INAPP);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar6Meses) {

                        skuDet = SubsManager.getProductDetailsByName("donacion_6_mes", BillingClient.SkuType.INAPP);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar12Meses) {
                        skuDet = SubsManager.getProductDetailsByName("donacion_12_mes", BillingClient.SkuType.INAPP);
                        if (skuDet != null) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    } else if (v.getId() == R.id.bttDonar36Meses) {

                        skuDet = SubsManager.getProductDetailsByName("donacion_36_mes", BillingClient.SkuType.INAPP);
                        if (skuDet != null) {

                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDet)
                                    .build();
                            SubsManager.getBillingClient().launchBillingFlow(this, purchaseParams);
                        } else {
                            Utilities.showToast(this, getString(R.string.error_donation) + "Null SkuDetails, please restart", Toast.LENGTH_SHORT);
                        }
                    }
                }
            } else
                Utilities.showToast(this, getString(R.string.no_play_identifier), Toast.LENGTH_LONG);
        }
        catch (Exception ex)
        {
            // Uses its own Crashlytics key, onSingleDonation, so reports show which handler
            // failed.
            Crashlytics.setString("onSingleDonation", ex.getLocalizedMessage());
            Crashlytics.logException(ex);
            Utilities.showToast(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Asks the manager to validate active subscriptions; when it is not connected nothing happens
     * and no message is shown.
     */
    public void onCheckSubs(View view) {
        if (SubsManager.isConnected) {
            SubsManager.ValidateActiveSubscriptions();
        }
    }

    /**
     * Opens the Play Store subscriptions page with a plain ACTION_VIEW intent, so whichever app
     * handles that address shows it.
     */
    public void VerApp(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions")));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calls AdsProvider.getInstance again before the superclass handles the new configuration.
        AdsProvider.getInstance(this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The clicked view's tag holds the resource name of the LinearLayout to toggle; for example a
     * tag of details_box is resolved by getIdentifier to the id details_box in this package and
     * then looked up in the activity.
     */
    public void toggle_contents(View v) {
        LinearLayout ll = findViewById(getResources().getIdentifier(v.getTag().toString(), "id",
                getPackageName()));

        // isShown is true only when the layout and all its ancestors are visible, so a section
        // inside a hidden parent counts as closed and gets expanded.
        if (ll.isShown()) {
            // slide_up is called before GONE is set, and every child is hidden as well, so the
            // section and its contents disappear together.
            Utilities.slide_up(this, ll);
            ll.setVisibility(View.GONE);
            for (int i = 0; i < ll.getChildCount(); i++) {
                View child = ll.getChildAt(i);
                child.setVisibility(View.GONE);
            }
        } else {
            // VISIBLE is set before slide_down is called, then each child is made visible again to
            // undo what the collapse branch hid.
            ll.setVisibility(View.VISIBLE);
            Utilities.slide_down(this, ll);
            for (int i = 0; i < ll.getChildCount(); i++) {

                View child = ll.getChildAt(i);
                child.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes this activity; any other item
            // returns false without calling the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }
}
