/*
 * Supplies the rows of a category list, each showing an image, the category name, a subtitle with
 * subcategory and part counts, and an arrow shown only for categories that have children. getView
 * inflates a row only when no recycled view is passed, caches the row's child views in a holder
 * kept as the view's tag, and then binds the category at the given position. setCategories swaps
 * the backing list and asks the list to redraw, and a null list counts as empty.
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

import com.squareup.picasso.Picasso;

import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private ArrayList<Category> categories;
    private Activity activity;

    public CategoryAdapter(Activity activity, ArrayList<Category> categories) {

        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so an adapter built before its data arrives shows nothing
        // instead of throwing.
        return (categories == null) ? 0 : categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell two categories apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder = null;
        View v = convertView;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            v = inflater.inflate(R.layout.categorylist_item, parent, false);
            holder = new CategoryViewHolder();
            holder.image = v.findViewById(R.id.imgPart);
            holder.title = v.findViewById(R.id.title);
            holder.subtitle = v.findViewById(R.id.subtitle);
            holder.arrow = v.findViewById(R.id.imgArrow);
            // The arrow is wrapped and tinted once per inflated row, and a recycled row keeps it,
            // so binding never redoes this work.
            Drawable next = DrawableCompat.wrap(activity.getResources().getDrawable(R.drawable.ic_navigate_next_white_36dp));
            DrawableCompat.setTint(next, activity.getResources().getColor(R.color.accent));
            holder.arrow.setImageDrawable(next);

            v.setTag(holder);
        } else {
            holder = (CategoryViewHolder) v.getTag();
        }

        Category cat = categories.get(position);

        String url = null;
        // Every bind sets the image, either from the URL or the fallback, and the fallback cancels
        // a load still pending, so a recycled row never keeps the previous category's picture.
        if ((url = cat.getFirstImageUrl()) != null)
            Picasso.get().load(url).into(holder.image);
        else {
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.na));
        }

        // INVISIBLE keeps the arrow's space in the layout, so rows with and without children line
        // up the same way.
        if (cat.getChildCount() > 0)
            holder.arrow.setVisibility(View.VISIBLE);
        else
            holder.arrow.setVisibility(View.INVISIBLE);

        holder.title.setText(cat.getName());

        String subText;

        // With 3 children the subtitle is the plural text for 3, then " - ", then the part-count
        // text; with no children it is only the part-count text.
        if (cat.getChildCount() > 0)
            subText = activity.getResources().getQuantityString(R.plurals.num_subcategory, cat.getChildCount(), cat.getChildCount()) + " - ";
        else
            subText = "";

        subText += activity.getString(R.string.num_part, cat.getNumParts());

        holder.subtitle.setText(subText);

        return v;
    }

    private class CategoryViewHolder {
        ImageView image;
        ImageView arrow;
        TextView title;
        TextView subtitle;
    }

}
