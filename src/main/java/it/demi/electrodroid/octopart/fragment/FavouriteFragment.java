package it.demi.electrodroid.octopart.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.q;

import a.j.a.a_2.a_3;
import a.j.b.b_2;
import a.j.b.c_2;
import it.demi.electrodroid.octopart.DetailActivity;
import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.adapter.FavouritesAdapter;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.analytics.DatasheetUtils;
import it.demi.electrodroid.octopart.provider.OptoProvider;

@SuppressLint("NewApi")
public class FavouriteFragment extends q implements a_3<Cursor> {
	private FavouritesAdapter adapter;

	@Override
	public void B0(int requestCode, String[] permissions, int[] grantResults) {
		DatasheetUtils.onPermissionDenied(this, requestCode, grantResults);
	}

	@Override
	public void G1(ListView l, View v, int position, long id) {

		AnalyticsUtils.logEventWithParam(h(), "part_click", "source",
				"favourite");

		// The clicked row id picks one favourite, and its stored part uid is what DetailActivity
		// receives.
		Uri uri = Uri.withAppendedPath(OptoProvider.FAVOURITES_URI, String.valueOf(id));

		String[] fields = { "partid_v3" };
		Cursor cursor = h().getContentResolver()
				.query(uri, fields, null, null, null);

		// If no row matches, nothing opens. The cursor is still closed below in both cases.
		if (cursor != null && cursor.moveToFirst()) {
			String partUid = cursor.getString(0);
			String packagename = h().getPackageName();
			Intent detailIntent = new Intent(h(), DetailActivity.class);
			detailIntent.putExtra(packagename + ".uid_detail", partUid);
			z1(detailIntent);
		}

		if (cursor != null)
			cursor.close();
	}

	@Override
	public void l(c_2<Cursor> arg0, Cursor cursor) {
		// r() passes null here when the loader resets, so the adapter stops using the old cursor.
		adapter.j(cursor);

		if (Y()) {
			J1(true);
		} else {
			L1(true);
		}

	}

	@Override
	public void b0(Bundle savedInstanceState) {
		super.b0(savedInstanceState);

		adapter = new FavouritesAdapter(this,
				R.layout.favlist_item, null, 0);

		I1(adapter);
		J1(false);
		H1(M(R.string.empity_favorites));

		F1().setFastScrollEnabled(true);

		A().d(0, null, this);

	}

	@Override
	public c_2<Cursor> p(int id, Bundle args) {

		// G1 appends the row id to FAVOURITES_URI, so _id stays in the projection.
		String[] projection = { "_id", "partid_v3", "partname", "img",
				"dslink" };
		b_2 cursorLoader = new b_2(h(),
				OptoProvider.FAVOURITES_URI, projection, null, null, null);
		return cursorLoader;
	}

	@Override
	public void r(c_2<Cursor> arg0) {
		adapter.j(null);

	}

}
