/*
 * Plan-picking screen for the regular or VIP subscription. onCreateView inflates the variant's
 * layout, wires the two pay buttons and the plan list, then requests the plans for subscription id
 * 1 or 2. The reply fills mItems, which PlanArrayAdapter shares, and then triggers getCardTokens
 * so the card button knows about saved cards. Tapping a row stores mPlanSelected, which both pay
 * buttons need before they call the inherited purchase methods.
 */
package love.ouyuan.controller.settings.improvePlan;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Plan;
import love.ouyuan.service.ConnectionManager_Settings;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.Utils;

public class ImprovePlanFragment extends BaseImprovePlanFragment {

    private static final String ARG_PARAM1 = "param1";

    /**
     * Same list instance the adapter reads, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Plan> mItems = new ArrayList<>();
    private PlanArrayAdapter mAdapter;
    private Plan mPlanSelected;
    /**
     * Set in onAttach; it hides the base class's mActivity, so code in this class uses this typed
     * reference while the inherited methods use their own field.
     */
    private ImprovePlanActivity mActivity;
    private FontedTextView mDescriptionText;
    private FontedTextView mPriceTotalText;
    private ImageView mPriceImageView;

    private boolean vip;

    // UI VIEWS

    private ListView mListView;

    public static ImprovePlanFragment newInstance(boolean vip) {
        ImprovePlanFragment fragment = new ImprovePlanFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, vip);
        fragment.setArguments(args);
        return fragment;
    }

    public ImprovePlanFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            vip = getArguments().getBoolean(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView;
        int idSubscription;

        // VIP asks the server for subscription id 2 and regular for id 1; this id only selects the
        // plan list, while purchases send the chosen plan's own identifier.
        if (vip) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_improve_plan_vip, container, false);
            idSubscription = 2;
            FontedTextView titlePlanTextView = (FontedTextView) rootView.findViewById(R.id.titlePlan_textView);
            titlePlanTextView.setText(R.string.string_text_127);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_improve_plan, container, false);
            idSubscription = 1;
            FontedTextView titlePlanTextView = (FontedTextView) rootView.findViewById(R.id.titlePlan_textView);
            titlePlanTextView.setText(R.string.string_text_128);
        }

        // BUTTONS

        ImageButton payCardButton = (ImageButton) rootView.findViewById(R.id.pay_card_button);
        payCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlanSelected != null) {
                    // mCardTokens is filled only after both replies arrive, so a tap before then
                    // skips the picker and buys without a saved card.
                    if (mCardTokens != null && mCardTokens.size() > 0) {
                        showCardTokenPicker(mCardTokens, mPlanSelected.getIdentifier());
                    } else {
                        buySuscriptionPlan(mPlanSelected.getIdentifier(), kRedsys);
                    }
                } else {
                    // No plan chosen yet: no purchase starts, only a message is shown.
                    Toast.makeText(mActivity, R.string.string_text_296, Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton payAlipayButton = (ImageButton) rootView.findViewById(R.id.pay_alipay_button);
        payAlipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlanSelected != null) {
                    if (mPlanSelected != null) {
                        buySuscriptionPlan(mPlanSelected.getIdentifier(), kAlipay);
                    }
                } else {
                    Toast.makeText(mActivity, R.string.string_text_296, Toast.LENGTH_LONG).show();
                }
            }
        });

        // DESCRIPTION

        mDescriptionText = (FontedTextView) rootView.findViewById(R.id.description_textView);
        mPriceTotalText = (FontedTextView) rootView.findViewById(R.id.priceTotal_textView);
        mPriceImageView = (ImageView) rootView.findViewById(R.id.price_imageView);

        // PLANS

        mListView = (ListView) rootView.findViewById(R.id.items_ListView);

        mAdapter = new PlanArrayAdapter(mActivity, mItems, vip);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap on a position the current list no longer has, or on a null
                // entry.
                if (mItems != null && mItems.size() > position && mItems.get(position) != null) {
                    mPlanSelected = mItems.get(position);
                    mAdapter.setSelectedItem(mPlanSelected);
                    // The adapter compares each row with the selected plan, so the whole list is
                    // redrawn to move the mark.
                    mAdapter.notifyDataSetChanged();
                    // The caption is the label string, a colon and a space, then getTotal();
                    // getImagePrice is used as a drawable resource id.
                    mPriceTotalText.setText(mActivity.getString(R.string.string_text_121) + ": " + mPlanSelected.getTotal());
                    Drawable img = mActivity.getResources().getDrawable(mPlanSelected.getImagePrice());
                    mPriceImageView.setImageDrawable(img);
                }
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops an enclosing scrolling parent from taking the gesture; returning false
                // still lets the ListView handle the touch itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        getSubcriptionsWithId(idSubscription);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (vip) {
            mActivity.setTitleText(mActivity.getString(R.string.string_text_295));
        } else {
            mActivity.setTitleText(mActivity.getString(R.string.string_text_294));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails unless the host is ImprovePlanActivity, which the handlers here rely on
        // for setTitleText.
        mActivity = (ImprovePlanActivity) activity;
    }

    // AUX METHODS

    private void getSubcriptionsWithId(int idSubscription) {

        ConnectionManager_Settings.getInstance().getSubscriptionsWithId(idSubscription, new ResponsesManager.SubscriptionsListListener() {
            @Override
            public void onSuccess(List<Plan> items, String description) {
                // A null items list leaves the plan list empty instead of failing.
                mItems.clear();

                if (items != null) {
                    mItems.addAll(items);
                }

                // SHOW DATA

                mAdapter.notifyDataSetChanged();
                mDescriptionText.setText(description);

                // Called after the adapter is told of the change, so it works on the refilled
                // rows.
                Utils.setListViewHeightBasedOnItems(mListView);

                // Card tokens are requested only after the plans arrive, which chains the two
                // requests in this order.
                getCardTokens();

            }
        }, responseErrorListener);

    }
}
