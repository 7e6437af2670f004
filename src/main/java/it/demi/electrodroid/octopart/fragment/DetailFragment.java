/*
 * Fetches one part from the API and shows it in a retained fragment, with favourite and share
 * actions in the options menu. onActivityCreated reads the uid and looks up the tables and the
 * detail layout, then onResume either starts a DetailLoadTask or rebinds the part already held.
 * The task's parseResponse writes the shared part field and its onFetchFinished calls bindDetail,
 * while showError puts a retry overlay over the screen. The menu asks OptoProvider whether the uid
 * is a favourite, and adding or removing one invalidates the menu so onCreateOptionsMenu redraws
 * it. onPause cancels a load that is still running.
 */
package it.demi.electrodroid.octopart.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import it.demi.electrodroid.octopart.MainActivity;
import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.analytics.DatasheetUtils;
import it.demi.electrodroid.octopart.model.Part;
import it.demi.electrodroid.octopart.model.SpecValue;
import it.demi.electrodroid.octopart.provider.OptoProvider;
import it.demi.electrodroid.octopart.tasks.ApiAsyncTask;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one part's details. It fetches the part by the uid in its arguments and fills the image,
 * description, spec, status and button areas. A non-null part means the fetch already succeeded,
 * so onResume rebinds from memory instead of loading again.
 */
public class DetailFragment extends Fragment {

    /**
     * The most recent load task, replaced by each loadDetail call, cancelled in onPause and set to
     * null in onDestroyView.
     */
    private DetailLoadTask loadTask;
    private LinearLayout specTable;
    private LinearLayout statusTable;
    /**
     * Null until a response has been parsed. bindDetail, the options menu, the share intent and
     * the permission callback all read it.
     */
    public Part part;
    private View detailLayout;
    /**
     * Read from the arguments in onActivityCreated, and used both as the id in the fetch URL and
     * as the key for favourite lookups and removal.
     */
    private String uid;

    public DetailFragment() {
    }

    /**
     * An inner, non-static class, so its callbacks can write part and reach the fragment's
     * activity and methods.
     */
    public class DetailLoadTask extends ApiAsyncTask {

        private String partId;

        public DetailLoadTask(String partId) {
            this.partId = partId;
        }

        @Override
        protected void clearResults() { }

        @Override
        protected String buildUrl() {
            // Returns a relative path with the part id followed by the include parameters this
            // screen reads. For example, partId "123" gives
            // "parts/123?include[]=short_description&include[]=datasheets..." and so on through
            // market_status_v2. The same string is logged as the url on failure.
            return "parts/" + partId + "?" +
                    "include[]=short_description" +
                    "&include[]=datasheets" +
                    "&include[]=external_links" +
                    "&include[]=imagesets" +
                    "&include[]=specs" +
                    "&include[]=avg_price_v2" +
                    "&include[]=market_status_v2";
        }

        @Override
        protected void parseResponse(String response) throws JSONException {
            // Replaces part with a whole new Part object. A malformed body throws JSONException
            // out of this method, and part is then left as it was.
            part = new Part(new JSONObject(response));
        }

        @Override
        protected void onFetchStarted() {
            // bindDetail hides this bar again as its first step, whether or not a part was loaded.
            getActivity().findViewById(R.id.progressBarDetail).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onFetchFinished(int status) {
            // A result that arrives when getActivity() is null is dropped without touching any view.
            if (getActivity() == null)
                return;

            // Only a non-zero status is logged. Code 2 is reported as parsing_exception and any
            // other non-zero code as generic_exception. Analytics failures are swallowed so they
            // never keep bindDetail from running.
            if (status != 0) {
                try {
                    Bundle extra = new Bundle();
                    extra.putString("page", "detail");
                    // buildUrl is called again so the logged event carries the exact path that was
                    // requested.
                    extra.putString("url", buildUrl());
                    AnalyticsUtils.logEventWithBundle(
                            getActivity(),
                            status == 2 ? "parsing_exception" : "generic_exception",
                            extra);
                } catch (Exception ignored) { }
            }
            // Also runs after a failure. If part is still null, bindDetail only hides the progress
            // bar. If an earlier part is still held, that part is bound again.
            bindDetail();
        }

        @Override
        protected void showError(String message) {
            if (getActivity() == null)
                return;
            // Each call adds a new centred error overlay to the root frame. Its refresh button
            // removes that overlay and starts a fresh task through loadDetail.
            final FrameLayout rootFrame = getActivity().findViewById(R.id.rootframedetail);
            // The layout is inflated without a parent, so the next line sets its FrameLayout
            // parameters by hand before it is added.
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
                    loadDetail();
                }
            });
        }
    }

    /**
     * Fills every section from part and may run more than once, since onResume calls it whenever part is
     * already set. The status table is always emptied before refilling. The spec table is emptied
     * only when there are specs to add.
     */
    public void bindDetail() {
        // The bar is hidden before the null check so it goes away even when no part is shown.
        getActivity().findViewById(R.id.progressBarDetail).setVisibility(View.GONE);
        if (part == null)
            return;
        // Invalidating the menu makes onCreateOptionsMenu run again now that part is set. Only
        // then does it add the share item and the add-favourite item.
        getActivity().invalidateOptionsMenu();
        // noImg is set when there is no small image URL. noBtn starts true and is cleared by each
        // button that is shown. Both are checked at the end to hide the empty row.
        boolean noImg = false, noBtn = true;
        ImageView img = getActivity().findViewById(R.id.img);
        // Checks for a small image URL but loads getImageUrl. A click opens that same URL with
        // ACTION_VIEW.
        if(part.getSmallImageUrl() != null){
             getActivity().findViewById(R.id.progressBarImg).setVisibility(View.VISIBLE);
            Picasso.get()
               .load(part.getImageUrl())
               .into(img);

            img.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEventWithParam(getActivity(),
                            "image_click", "source", "detail");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(part.getImageUrl()));
                    startActivity(intent);
                }
            });
        } else {
            img.setVisibility(View.GONE);
            noImg = true;
        }

        TextView title = getActivity().findViewById(R.id.title);
        // Built as HTML: the brand name is wrapped in a font tag coloured from the colour
        // resource, followed by a space and the MPN.
        title.setText(Html.fromHtml("<font color='" +
                getString(R.color.detail_title_manufact) + "'>" +
                part.getBrand().getName() + "</font> " + part.getMpn()));

        TextView descr = getActivity().findViewById(R.id.descr);
        // An empty description and the literal text "null" are both treated as missing. In that
        // case the description and its heading are both hidden.
        if(part.getShortDescription().length() > 0 && !part.getShortDescription().equals("null"))
            descr.setText(part.getShortDescription());
        else{
            descr.setVisibility(View.GONE);
            getActivity().findViewById(R.id.desc_title).setVisibility(View.GONE);
        }

        // Each spec gets one inflated row. The display value is shown, or getValueString when the
        // display value is null or empty.
        ArrayList<SpecValue> specs = part.getSpecs();
        if(specs.size() > 0) {
            specTable.removeAllViews();
            for (SpecValue spec : specs) {
                View line = getActivity().getLayoutInflater().inflate(R.layout.detail_spec_line, null, false);
                specTable.addView(line);

                TextView specTitle = line.findViewById(R.id.spec_title);
                specTitle.setText(spec.getMetadata().getName());

                TextView specValue = line.findViewById(R.id.spec_value);
                String value = spec.getDisplayValue();
                if(value == null || value.isEmpty())
                    value = spec.getValueString();
                specValue.setText(value);
            }
        } else {
            // The spec table and its heading are hidden when there are no specs. Nothing later in
            // bindDetail makes them visible again.
            specTable.setVisibility(View.GONE);
            getActivity().findViewById(R.id.spec_title).setVisibility(View.GONE);
        }

        statusTable.removeAllViews();
        // Drops " Availability" and turns ": " into " - ". For example, "Good Availability: 5
        // sources" becomes "Good - 5 sources".
        String availString = part.getMarketStatus().replace(" Availability", "").replace(": ", " - ");
        View availableLine = getActivity().getLayoutInflater().inflate(
                R.layout.detail_spec_line, null, false);
        statusTable.addView(availableLine);
        TextView availableTitle = availableLine.findViewById(R.id.spec_title);
        availableTitle.setText(R.string.availability);
        TextView availableValue = availableLine.findViewById(R.id.spec_value);
        availableValue.setText(availString);
        // The colour is chosen by the lowercased prefix of the raw status. Locale.ENGLISH keeps
        // the lowercasing the same on every device locale. Any status not starting with "good" or
        // "warn", including an empty one, gets the bad colour.
        if(part.getMarketStatus().toLowerCase(Locale.ENGLISH).startsWith("good"))
            availableValue.setTextColor(getResources().getColor(R.color.detail_disp_good));
        else if(part.getMarketStatus().toLowerCase(Locale.ENGLISH).startsWith("warn"))
            availableValue.setTextColor(getResources().getColor(R.color.detail_disp_warn));
        else
            availableValue.setTextColor(getResources().getColor(R.color.detail_disp_bad));


        // A second status row shows getShortPrice under the average price label.
        View priceLine = getActivity().getLayoutInflater().inflate(R.layout.detail_spec_line, null, false);
        statusTable.addView(priceLine);

        TextView priceTitle = priceLine.findViewById(R.id.spec_title);
        priceTitle.setText(R.string.average_price);

        TextView priceValue = priceLine.findViewById(R.id.spec_value);
        priceValue.setText(part.getShortPrice());

        Button datasheet = getActivity().findViewById(R.id.btn_datasheet);
        // The datasheet button is hidden when there is no datasheet. Otherwise a click logs the
        // event and opens the DatasheetUtils menu for the PDF's URL and MIME type.
        if (!part.hasDatasheet()) {
            datasheet.setVisibility(View.GONE);
        } else {
            datasheet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEventWithParam(getActivity(),
                            "datasheet_click", "source", "detail");
                    DatasheetUtils.showDatasheetMenu(DetailFragment.this, "DetailActivity", v,
                            part.getDatasheetPdf().getUrl(), part.getDatasheetPdf().getMimeType());
                }

            });
            //noinspection ConstantConditions
            noBtn &= false;
        }


        Button plink = getActivity().findViewById(R.id.btn_plink);
        // An empty product URL hides the button. Otherwise a click opens the URL with ACTION_VIEW.
        if (part.getProductUrl().equals("")) {
            plink.setVisibility(View.GONE);
        } else {
            plink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEventWithParam(getActivity(),
                            "manufacturer_click", "source", "detail");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(part.getProductUrl()));
                    startActivity(intent);
                }
            });
            //noinspection ConstantConditions
            noBtn &= false;
        }

        // hide the image/button row when it would be empty
        if(noImg && noBtn)
            getActivity().findViewById(R.id.img_btn_layout).setVisibility(View.GONE);

        // The layout was hidden in onActivityCreated and is shown only after a part has been bound.
        detailLayout.setVisibility(View.VISIBLE);
    
    }

    /**
     * The bundle must carry the part uid under the package name plus ".uid_detail", the key onActivityCreated
     * reads.
     */
    public static DetailFragment newInstance(Bundle args) {
        // setRetainInstance keeps this instance, and so part, across configuration changes, which
        // lets onResume rebind without fetching again. setHasOptionsMenu is what makes
        // onCreateOptionsMenu run.
        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String packageName = getActivity().getPackageName();
        // Needs non-null arguments. The same key is read by DistributorFragment.
        uid = getArguments().getString(packageName + ".uid_detail");

        // These views are found through the activity, so the fragment's view must already be in
        // the activity's hierarchy at this point.
        detailLayout = getActivity().findViewById(R.id.detail_layout);
        detailLayout.setVisibility(View.GONE);
        specTable = getActivity().findViewById(R.id.spec_table);
        statusTable = getActivity().findViewById(R.id.status_table);
    }

    private void loadDetail() {
        // Each call creates a new task and overwrites the reference. The previous task is not
        // cancelled here.
        loadTask = new DetailLoadTask(uid);
        loadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.detail, parent, false);
        // One wrapped drawable, tinted with the primary colour, is set as the background of all
        // three section headings.
        Drawable border = DrawableCompat.wrap(getResources().getDrawable(R.drawable.sfondo_titolo));
        DrawableCompat.setTint(border, getResources().getColor(R.color.primary));
        v.findViewById(R.id.desc_title).setBackgroundDrawable(border);
        v.findViewById(R.id.status_title).setBackgroundDrawable(border);
        v.findViewById(R.id.spec_title).setBackgroundDrawable(border);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null part means no successful parse has happened yet, whether on first start or after
        // a failed or cancelled load, so a new fetch starts.
        if (part == null) {
            loadDetail();
        } else {
            bindDetail();
        }
    }

    private Intent createShareIntent() {
        // The subject is the manufacturer name and MPN. The body adds the product URL, a shared-by
        // line and a store link built from the package name.
        String message = part.getManufacturer().getName() + " " + part.getMpn();
        String url = part.getProductUrl();
        String packageName = getActivity().getPackageName();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, message);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message + "\n\n" + url +
                "\n" + "\n" + "Shared by Partseeker" +
                "\nhttp://market.android.com/details?id=" + packageName);

        return intent;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // When not licensed, the method returns before any favourite or share item is added and
        // before super is called.
        if (!MainActivity.licensed)
            return;

        ContentResolver cr = getActivity().getContentResolver();
        // The favourite lookup is keyed by the argument uid, the same URI used for removal in onOptionsItemSelected.
        final Uri uri = Uri.withAppendedPath(OptoProvider.FAVORITE_BY_PART_URI, String.valueOf(uid));
        // The cursor may be null, and it is closed after the check.
        Cursor cursor = cr.query(uri, null, null, null, null);

        // Any matching row means the uid is already a favourite, so the add item is swapped for
        // remove. This happens even when part is null. The findItem checks stop an item from being
        // added twice.
        if (cursor != null && cursor.getCount() > 0) {
            menu.removeItem(R.id.menu_favourite_add);
            if(menu.findItem(R.id.menu_favourite_remove) == null) {
                MenuItem item = menu.add(Menu.NONE, R.id.menu_favourite_remove, 1,
                        R.string.remove_favorites);
                item.setIcon(R.drawable.ic_heart_white_24dp);
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        } else {
            // Add is offered only when part is set, because the insert in onOptionsItemSelected
            // reads the part's fields.
            if (part != null) {
                menu.removeItem(R.id.menu_favourite_remove);
                if (menu.findItem(R.id.menu_favourite_add) == null) {
                    MenuItem item = menu.add(Menu.NONE, R.id.menu_favourite_add, 1, R.string.add_favorites);
                    item.setIcon(R.drawable.ic_heart_outline_white_24dp);
                    MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }
        if(cursor != null)
            cursor.close();

        // The share intent is built once, from the part as it is when the menu is created.
        if(part != null){
            MenuItem item = menu.add(Menu.NONE, R.id.menu_share, 1, R.string.menu_share);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            ShareActionProvider shareActionProvider = new ShareActionProvider(getActivity());
            Intent intent = createShareIntent();
            shareActionProvider.setShareIntent(intent);
            MenuItemCompat.setActionProvider(item, shareActionProvider);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                                    String[] permissions,
                                                    int[] grantResults) {
        // Reads the part's datasheet, so it assumes part is set and has one, as it does whenever
        // the datasheet button was shown.
        DatasheetUtils.onPermissionResult(this, requestCode, grantResults,
                part.getDatasheetPdf().getUrl(), part.getDatasheetPdf().getMimeType());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays false for any item id other than the two favourite actions, and super is not
        // called.
        boolean result = false;
        Uri uri;
        ContentValues values;

        switch (item.getItemId()) {

            case R.id.menu_favourite_add:
                AnalyticsUtils.logEventWithParam(getActivity(),
                        "favourite_add_click", "source", "detail");
                // Saves the current key value pairs to the database
                values = new ContentValues();
                // The new row stores uid, MPN, datasheet URL (null when there is none) and small
                // image URL. The favourite lookup in onCreateOptionsMenu finds it by uid.
                values.put("partid_v3", part.getUid());
                values.put("partname", part.getMpn());
                String datasheetlink = (part.hasDatasheet() ? part.getDatasheetPdf().getUrl() : null);
                values.put("dslink", datasheetlink);
                values.put("img", part.getSmallImageUrl());
                // The menu is invalidated after the insert so it swaps to the remove item.
                getActivity().getContentResolver().insert(OptoProvider.FAVOURITES_URI, values);
                getActivity().invalidateOptionsMenu();
                Toast.makeText(getActivity(), getString(R.string.added_favorites,
                        part.getMpn()), Toast.LENGTH_SHORT).show();

                result = true;
                break;

            case R.id.menu_favourite_remove:
                AnalyticsUtils.logEventWithParam(getActivity(),
                        "favourite_remove_click", "source", "detail");
                // Uses the same uid-based URI as the lookup in onCreateOptionsMenu.
                uri = Uri.withAppendedPath(OptoProvider.FAVORITE_BY_PART_URI, String.valueOf(uid));
                getActivity().getContentResolver().delete(uri, null, null);
                getActivity().invalidateOptionsMenu();
                // Remove is offered before the part has loaded, or when its load failed; the uid
                // then names it.
                Toast.makeText(getActivity(), getString(R.string.removed_favorites,
                        part != null ? part.getMpn() : uid), Toast.LENGTH_SHORT).show();

                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadTask = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            // Cancels a load still running. onDestroyView drops the reference.
            loadTask.cancel(true);
        }
    }
}
