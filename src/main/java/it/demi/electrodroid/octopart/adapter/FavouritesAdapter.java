/*
 * Fills rows of saved parts from a database cursor, reading the name from "partname", the image
 * URL from "img" and the datasheet link from "dslink". CursorAdapter calls newView to inflate the
 * layout passed to the constructor, then calls bindView to fill that view for the current cursor
 * row. When a link is present, a tinted PDF icon appears, and tapping it logs an event and opens
 * the datasheet menu through the owning fragment.
 */
package it.demi.electrodroid.octopart.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.analytics.DatasheetUtils;

public class FavouritesAdapter extends CursorAdapter {

    private Fragment fragment;
    private LayoutInflater inflater;
    private int layoutId;

    public FavouritesAdapter(Fragment fragment, int layout, Cursor c, int flags) {
        // The fragment must already be attached, because its activity serves as the context here
        // and as the inflater source.
        super(fragment.getActivity(), c, flags);

        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getActivity());
        this.layoutId = layout;
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {

        ImageView image = view.findViewById(R.id.imgPart);
        TextView title = view.findViewById(R.id.title);
        ImageView pdfIcon = view.findViewById(R.id.imgPDF);

        // getColumnIndex gives -1 for an absent column, so the cursor must carry the partname, img
        // and dslink columns.
        title.setText(c.getString(c.getColumnIndex("partname")));

        String url = c.getString(c.getColumnIndex("img"));

        // A null URL and an empty URL both fall back to the placeholder image.
        if (url != null && !url.equals(""))
            Picasso.get().load(url).into(image);
        else {
            // A reused row may still be loading its earlier part's image.
            Picasso.get().cancelRequest(image);
            image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.na));
        }

        final String datasheetLink = c.getString(c.getColumnIndex("dslink"));

        if (datasheetLink != null && !datasheetLink.equals("")) {
            pdfIcon.setVisibility(View.VISIBLE);

            // The activity is captured as final so the click listener can log the event against it
            // later.
            final Activity activity = fragment.getActivity();

            Drawable pdf = DrawableCompat.wrap(activity.getResources().getDrawable(R.drawable.ic_file_pdf_white_36dp));
            DrawableCompat.setTint(pdf, activity.getResources().getColor(R.color.accent));
            pdfIcon.setImageDrawable(pdf);

            // The listener is set again on each bind, so a reused row opens the link of the part
            // it shows now, not of an earlier one.
            pdfIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEventWithParam(activity, "datasheet_click", "source", "favourite");
                    DatasheetUtils.showDatasheetMenu(fragment, "FavouriteActivity", v, datasheetLink, null);
                }
            });
        } else {
            // GONE frees the icon's space when there is no datasheet, and it hides an icon left
            // visible by an earlier bind.
            pdfIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

}
