/*
 * Lists favourite parts from the OptoProvider favourites URI through a CursorLoader and opens the
 * detail screen for a tapped row. onActivityCreated creates the adapter with no cursor, hides the
 * list and starts loader 0. onCreateLoader defines the query, onLoadFinished swaps in the cursor
 * and shows the list, and onLoaderReset detaches it. A tap runs a separate single-row query for
 * the part uid and starts DetailActivity with it.
 */
package it.demi.electrodroid.octopart.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import it.demi.electrodroid.octopart.DetailActivity;
import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.adapter.FavouritesAdapter;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.analytics.DatasheetUtils;
import it.demi.electrodroid.octopart.provider.OptoProvider;

@SuppressLint("NewApi")
public class FavouriteFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private FavouritesAdapter adapter;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are handed to DatasheetUtils together with this fragment.
		DatasheetUtils.onPermissionDenied(this, requestCode, grantResults);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		AnalyticsUtils.logEventWithParam(getActivity(), "part_click", "source",
				"favourite");

		// id is the row's _id from the cursor adapter, so this URI addresses one favourite row.
		Uri uri = Uri.withAppendedPath(OptoProvider.FAVOURITES_URI, String.valueOf(id));

		String[] fields = { "partid_v3" };
		Cursor cursor = getActivity().getContentResolver()
				.query(uri, fields, null, null, null);

		// If the row is missing, nothing starts; the cursor is closed either way.
		if (cursor != null && cursor.moveToFirst()) {
			String partUid = cursor.getString(0);
			String packagename = getActivity().getPackageName();
			Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
			detailIntent.putExtra(packagename + ".uid_detail", partUid);
			startActivity(detailIntent);
		}

		if (cursor != null)
			cursor.close();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// onLoaderReset passes null here when the loader resets, so the adapter stops using the old cursor.
		adapter.swapCursor(cursor);

		// Animates the list in only when the fragment is resumed; otherwise it is shown at once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new FavouritesAdapter(this,
				R.layout.favlist_item, null, 0);

		setListAdapter(adapter);
		// The list stays hidden behind the progress indicator until the first cursor arrives.
		setListShown(false);
		setEmptyText(getString(R.string.empity_favorites));

		getListView().setFastScrollEnabled(true);

		// initLoader reuses an existing loader with id 0 if one is already running.
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// onListItemClick appends the row id to FAVOURITES_URI, so _id stays in the projection.
		String[] projection = { "_id", "partid_v3", "partname", "img",
				"dslink" };
		return new CursorLoader(getActivity(),
				OptoProvider.FAVOURITES_URI, projection, null, null, null);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);

	}

}
