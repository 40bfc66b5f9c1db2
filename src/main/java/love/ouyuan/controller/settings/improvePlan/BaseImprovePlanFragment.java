/*
 * Shared purchase logic for the plan screens: subclasses call getCardTokens to cache saved cards
 * in mCardTokens, then use showCardTokenPicker or buySuscriptionPlan. Each purchase request goes
 * through ConnectionManager_Settings, and a non-null PaymentData reply opens
 * CheckoutWebViewFragment through the host activity. Every success callback ends with
 * showProgress(false), and failures go to the inherited responseErrorListener.
 */
package love.ouyuan.controller.settings.improvePlan;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.model.CardToken;
import love.ouyuan.model.PaymentData;
import love.ouyuan.service.ConnectionManager_Settings;

public class BaseImprovePlanFragment extends BaseFragment {

    public static final String kAlipay = "alipay";
    public static final String kRedsys = "redsys";

    public static final int kSubscriptionIdOneDay = 44;

    /**
     * Cached saved cards, filled only by getCardTokens, so the list stays empty until that request
     * answers.
     */
    public List<CardToken> mCardTokens = new ArrayList<>();

    public void getCardTokens() {

        ConnectionManager_Settings.getInstance().getCardTokens(new Response.Listener<ArrayList<CardToken>>() {
            @Override
            public void onResponse(ArrayList<CardToken> cardTokens) {

                // Clearing before adding replaces the cache instead of appending, so a repeated
                // call does not duplicate cards; a null reply leaves the cache empty.
                mCardTokens.clear();

                if (cardTokens != null) {
                    mCardTokens.addAll(cardTokens);
                }

                mActivity.showProgress(false);
            }
        }, responseErrorListener);

    }

    /**
     * Tokenless purchase, used here both for Alipay and for card payment without a saved card.
     */
    public void buySuscriptionPlan(int subscriptionId, String paymentType) {

        ConnectionManager_Settings.getInstance().sendSuscriptionId(subscriptionId, paymentType, new Response.Listener<PaymentData>() {
            @Override
            public void onResponse(PaymentData paymentData) {

                if (paymentData != null) {
                    mActivity.goToFragment(CheckoutWebViewFragment.newInstance(paymentData));
                }

                mActivity.showProgress(false);
            }
        }, responseErrorListener);

    }

    /**
     * Same flow as the two-argument form, but the saved card's token is sent with the request.
     */
    public void buySuscriptionPlan(int subscriptionId, String paymentType, String token) {

        ConnectionManager_Settings.getInstance().sendSuscriptionId(subscriptionId, paymentType, token, new Response.Listener<PaymentData>() {
            @Override
            public void onResponse(PaymentData paymentData) {

                if (paymentData != null) {
                    mActivity.goToFragment(CheckoutWebViewFragment.newInstance(paymentData));
                }

                mActivity.showProgress(false);
            }
        }, responseErrorListener);

    }

    public void showCardTokenPicker(final List<CardToken> cardTokens, final int idSubscription) {

        // One extra slot after the cards holds a fixed option: with two cards the array has length
        // 3, indices 0 and 1 are cards and index 2 is that option.
        CharSequence[] cardNumbers = new CharSequence[cardTokens.size() + 1];

        int index = 0;
        for (CardToken cardToken : cardTokens) {
            cardNumbers[index] = cardToken.getCard_number();
            index++;
        }

        cardNumbers[index] = getString(R.string.string_text_268);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.string_text_266).setCancelable(true).setItems(cardNumbers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int which) {

                // Tapping the extra last item gives which == cardTokens.size(), so this test fails
                // and the tokenless purchase runs; a card whose token is null falls back the same
                // way.
                if ((which < cardTokens.size()) && (cardTokens.get(which) != null) && (cardTokens.get(which).getToken() != null)) {
                    buySuscriptionPlan(idSubscription, kRedsys, cardTokens.get(which).getToken());
                } else {
                    buySuscriptionPlan(idSubscription, kRedsys);
                }

                alertDialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();

    }

}
