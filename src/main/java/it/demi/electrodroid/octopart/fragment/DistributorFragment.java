/*
 * Loads the distributor offers for a part uid and shows them as a table of seller, SKU, stock and
 * price rows. onResume creates the offers list and starts an OffersLoadTask, or, if the list
 * already exists, only rebinds it. parseResponse appends each entry of the response's "offers"
 * array to that shared list. onFetchFinished then calls bindOffers, which builds a header row and
 * one clickable row per offer, or shows the no-distributor text. onPause cancels the load, and
 * drops the list when the load was still running.
 */
package it.demi.electrodroid.octopart.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ads.AdUtils;

import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.analytics.CurrencyManager;
import it.demi.electrodroid.octopart.model.Offer;
import it.demi.electrodroid.octopart.tasks.ApiAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributorFragment extends Fragment {

    private String uid;
    /**
     * Null means the offers still have to be fetched. A non-null list, even an empty one, is bound
     * as it is.
     */
    private ArrayList<Offer> offers;
    private OffersLoadTask loadTask;
    /**
     * Read from CurrencyManager in onActivityCreated and used to format every price row.
     */
    private String currency;

    public DistributorFragment() { }

    public class OffersLoadTask extends ApiAsyncTask {

        private String partId;


        public OffersLoadTask(String partId) {
            this.partId = partId;
        }

        @Override
        protected void clearResults() { }

        @Override
        protected String buildUrl() {
            // Only the part path is requested, with no include parameters. The offers are read
            // from its "offers" key.
            return "parts/" + partId;
        }

        private void parseOffers(JSONArray offersJson) throws JSONException {
            // optJSONArray returns null when "offers" is missing or is not an array. No offers are
            // then added, and bindOffers shows the no-distributor text.
            if(offersJson == null)
                return;
            for (int i = 0; i < offersJson.length(); i++) {
                // Offers are appended to the list created in onResume. Nothing here clears it.
                offers.add(new Offer(offersJson.getJSONObject(i)));
            }
        }

        @Override
        protected void parseResponse(String response) throws JSONException {
            parseOffers(new JSONObject(response).optJSONArray("offers"));
        }

        @Override
        protected void onFetchStarted() {
            getActivity().findViewById(R.id.progressBarDistrib).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onFetchFinished(int status) {
            if (getActivity() == null)
                return;

            if (status != 0) {
                try {
                    Bundle extra = new Bundle();
                    extra.putString("page", "detail");
                    extra.putString("url", buildUrl());
                    AnalyticsUtils.logEventWithBundle(
                            getActivity(),
                            status == 2 ? "parsing_exception" : "generic_exception",
                            extra);
                } catch (Exception ignored) { }
            }
            // Also runs after a failure. Whatever the list holds at that point is bound.
            bindOffers();
        }

        @Override
        protected void showError(String message) {
            if (getActivity() == null)
                return;
            // The refresh button removes this overlay and calls loadOffers. The list is not
            // recreated there, so the retry appends to whatever the failed load left in offers.
            final FrameLayout rootFrame = getActivity().findViewById(R.id.rootframedistrib);
            final View errorlayout = getActivity().getLayoutInflater().inflate(R.layout.donwload_error, null, false);
            errorlayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            rootFrame.addView(errorlayout);
            TextView textError = errorlayout.findViewById(R.id.textError);
            textError.setText(message);
            final Button refresh = errorlayout.findViewById(R.id.refresh);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rootFrame.removeView(errorlayout);
                    loadOffers();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            // A load cut short here leaves no offers to bind, so onResume starts it again.
            if (loadTask.isRunning())
                offers = null;
            // Cancel is called whether or not the task is still running. onDestroyView then drops
            // the reference.
            loadTask.cancel(true);
        }
    }


    /**
     * Retained, so the offers list survives configuration changes and onResume can rebind it. No
     * options menu is requested.
     */
    public static DistributorFragment newInstance(Bundle args) {
        DistributorFragment fragment = new DistributorFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String packageName = getActivity().getPackageName();
        uid = getArguments().getString(packageName + ".uid_detail");
        currency = CurrencyManager.getInstance().getCurrency();
    }

    private void loadOffers() {
        loadTask = new OffersLoadTask(uid);
        loadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.distributor, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is created before the fetch so parseOffers can append to it. Once it exists, onResume
        // only rebinds, even if the earlier load left it empty; onPause drops it when it cancels a load.
        if(offers == null){
            offers = new ArrayList<>();
            loadOffers();
        } else {
            bindOffers();
        }
    }

    public void bindOffers() {

        // The table is looked up through the activity, like the other views in bindOffers.
        TableLayout tl = getActivity().findViewById(R.id.tableLayout);

        // on narrow screens the SKU column is hidden
        boolean narrowScreen = AdUtils.getScreenWidth(getActivity()) <= 450;

        if (offers.size() > 0) {
            // Rows are removed first because bindOffers runs again on every onResume after the first
            // load. An earlier empty or failed load hid the table and showed the no-distributor text.
            tl.removeAllViews();
            tl.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.textnoDistributor).setVisibility(View.GONE);

            // The header row uses the same row layout with bold text and no click listener. Its
            // SKU cell follows the same narrowScreen rule so the columns line up. For example, a
            // width of 450 hides SKUs and 451 shows them.
            View distrib_line = getActivity().getLayoutInflater().inflate(R.layout.distributors_tablerow, null, false);
            TextView textDistrib = distrib_line.findViewById(R.id.textDistrib);
            textDistrib.setTypeface(null, Typeface.BOLD);
            TextView textSKU = distrib_line.findViewById(R.id.textSKU);
            if(narrowScreen)
                textSKU.setVisibility(View.GONE);
            else
                textSKU.setTypeface(null, Typeface.BOLD);
            TextView textAvail = distrib_line.findViewById(R.id.textAvail);
            textAvail.setTypeface(null, Typeface.BOLD);
            TextView textPrices = distrib_line.findViewById(R.id.textPrices);
            textPrices.setTypeface(null, Typeface.BOLD);

            tl.addView(distrib_line);

            for (final Offer offer : offers){
                distrib_line = getActivity().getLayoutInflater().inflate(R.layout.distributors_tablerow, null, false);

                textDistrib = distrib_line.findViewById(R.id.textDistrib);
                textDistrib.setText(offer.getSeller().getName());
                textSKU = distrib_line.findViewById(R.id.textSKU);
                if(narrowScreen)
                    textSKU.setVisibility(View.GONE);
                else
                    textSKU.setText(offer.getSku());
                textAvail = distrib_line.findViewById(R.id.textAvail);
                textAvail.setText(offer.getStockStatus());
                textPrices = distrib_line.findViewById(R.id.textPrices);

                // The formatted price is shown only when the offer's price set has at least one
                // currency. Otherwise the cell shows "-".
                if (offer.getPrices().getCurrencyCount() > 0) {
                    textPrices.setText(offer.getPrices().getFormattedPrice(currency, 0));
                } else {
                    textPrices.setText("-");
                }

                // A row click logs the seller name with spaces turned to underscores, so "Big
                // Parts" becomes "Big_Parts", and then opens the offer's product URL with
                // ACTION_VIEW.
                distrib_line.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.logEventWithParam(getActivity(),
                                "distributor_click", "seller",
                                offer.getSeller().getName().replaceAll(" ", "_"));
                        Uri uri = Uri.parse(offer.getProductUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

                tl.addView(distrib_line);
            }
        } else {
            tl.setVisibility(View.GONE);
            getActivity().findViewById(R.id.textnoDistributor).setVisibility(View.VISIBLE);
        }

        // The progress bar is hidden last, for both the table and the empty case.
        getActivity().findViewById(R.id.progressBarDistrib).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadTask = null;
    }
}
