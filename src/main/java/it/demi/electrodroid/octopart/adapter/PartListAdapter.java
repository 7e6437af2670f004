/*
 * Fills a list of search-result parts: each row shows the part image, a two-line title of MPN and
 * brand, an optional short description, a price coloured by market status, and a datasheet icon
 * when a datasheet exists. The three status colours are read once in the constructor, so the
 * fragment must already be attached when the adapter is made. getView inflates a row only when no
 * recycled view is passed and keeps its child views in a holder stored as the view's tag; every
 * later bind writes each field again, so nothing from a previous part stays in the row.
 */
package it.demi.electrodroid.octopart.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.analytics.DatasheetUtils;
import it.demi.electrodroid.octopart.model.Part;

import java.util.ArrayList;
import java.util.Locale;

public class PartListAdapter extends BaseAdapter {

    private Fragment fragment;
    private ArrayList<Part> parts;
    /**
     * These colours are resolved once here, so getView does not look them up for every row.
     */
    int colorGood, colorWarn, colorBad;

    public PartListAdapter(Fragment fragment, ArrayList<Part> results) {
        this.fragment = fragment;
        parts = results;

        colorGood = fragment.getResources().getColor(R.color.detail_disp_good);
        colorWarn = fragment.getResources().getColor(R.color.detail_disp_warn);
        colorBad = fragment.getResources().getColor(R.color.detail_disp_bad);
    }

    @Override
    public Part getItem(int position) {
        return parts.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return (parts == null) ? 0 : parts.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartViewHolder holder = null;
        View v = convertView;
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        final Activity activity = fragment.getActivity();

        if (convertView == null) {
            v = inflater.inflate(R.layout.partlist_item, parent, false);
            holder = new PartViewHolder();
            holder.image = v.findViewById(R.id.imgPart);
            holder.title = v.findViewById(R.id.title);
            holder.subtitle = v.findViewById(R.id.subtitle);
            holder.pdfIcon = v.findViewById(R.id.imgPDF);

            // The PDF icon is tinted once per inflated row, and a recycled row keeps the tinted
            // drawable.
            Drawable pdf = DrawableCompat.wrap(activity.getResources().getDrawable(R.drawable.ic_file_pdf_white_36dp));
            DrawableCompat.setTint(pdf, activity.getResources().getColor(R.color.accent));
            holder.pdfIcon.setImageDrawable(pdf);

            holder.price = v.findViewById(R.id.price);

            v.setTag(holder);
        } else {
            holder = (PartViewHolder) v.getTag();
        }

        String url = null;
        final Part part = parts.get(position);
        // Every bind sets the image either from the URL or from the fallback, and the fallback
        // also cancels any load still pending for this view.
        if ((url = part.getSmallImageUrl()) != null) {
            Picasso.get().load(url).into(holder.image);
        } else {
            // A recycled row may still be loading its earlier part's image.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.na));
        }

        // MPN and brand name are joined with a newline, so the title takes two lines.
        holder.title.setText(part.getMpn() + "\n" + part.getBrand().getName());

        // Both an empty description and the literal text "null" hide the subtitle.
        // getShortDescription must not return null, because length() is called on it.
        if (part.getShortDescription().length() > 0 && !part.getShortDescription().equals("null")) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(part.getShortDescription());
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        holder.subtitle.setText(part.getShortDescription());

        holder.price.setText(part.getPriceText(5));

        // The status is matched by prefix, ignoring case: "Good..." gives the good colour,
        // "warn..." the warning colour, and anything else, including an empty string, the bad
        // colour. The status must not be null.
        if (part.getMarketStatus().toLowerCase(Locale.ENGLISH).startsWith("good"))
            holder.price.setTextColor(colorGood);
        else if (part.getMarketStatus().toLowerCase(Locale.ENGLISH).startsWith("warn"))
            holder.price.setTextColor(colorWarn);
        else
            holder.price.setTextColor(colorBad);

        if (!part.hasDatasheet()) {
            holder.pdfIcon.setVisibility(View.GONE);
        } else {
            holder.pdfIcon.setVisibility(View.VISIBLE);
            // The listener is set again on each bind and captures this row's part, so a recycled
            // row opens the datasheet of the part it shows now.
            holder.pdfIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEventWithParam(activity, "datasheet_click", "source", "part_list");
                    DatasheetUtils.showDatasheetMenu(fragment, "PartListActivity", v, part.getDatasheetPdf().getUrl(), part.getDatasheetPdf().getMimeType());
                }
            });
        }

        return v;
    }

    private class PartViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        ImageView pdfIcon;
        TextView price;
    }

}
