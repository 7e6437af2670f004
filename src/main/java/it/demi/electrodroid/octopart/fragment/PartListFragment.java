/*
 * Shows a paged, endlessly scrolling list of parts for a text query, a category or neither, using
 * parameters read from the fragment arguments and a sort order kept in shared preferences.
 * refreshList starts a SearchTask at offset 0 when no parts are held, and binds a new adapter over
 * the shared parts list. Each SearchTask builds a request path, parses the JSON "hits" count and
 * "results" items, and on success appends the page to that list and notifies the adapter.
 * Scrolling near the end asks for the next page at the adapter's count until it reaches totalHits.
 * The task swaps loading, error and empty footers on the list, and totalHits also decides whether
 * the filter and sort menu items appear.
 */
package it.demi.electrodroid.octopart.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.ListFragment;

import it.demi.electrodroid.octopart.DetailActivity;
import it.demi.electrodroid.octopart.FilterActivity;
import it.demi.electrodroid.octopart.MainActivity;
import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.adapter.PartListAdapter;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.analytics.DatasheetUtils;
import it.demi.electrodroid.octopart.tasks.ApiAsyncTask;
import it.demi.electrodroid.octopart.model.Part;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PartListFragment extends ListFragment {
	/**
	 * Loaded parts in server order, the same list object the adapter shows; null or empty makes
	 * refreshList start again from offset 0.
	 */
	private ArrayList<Part> parts;

	/**
	 * Rebuilt on every refreshList; its count is the number of parts loaded so far and serves as
	 * the next page's start offset.
	 */
	private PartListAdapter adapter;

	/**
	 * Stays null when only the category header is shown, which is why onFetchFinished checks it
	 * before writing the count.
	 */
	private TextView resultCountView = null;

	/**
	 * One footer instance, inflated once and reused: added in onFetchStarted, removed in
	 * onFetchFinished.
	 */
	private View loadingView;
	/** The error or no-parts footer of the last load, removed when the next load starts. */
	private View messageView;
	/**
	 * query and catId are copied into each SearchTask, while filter and sortBy are read from the
	 * fragment when the task builds its path; sortBy is stored already percent-encoded, e.g.
	 * "score%20desc".
	 */
	private String query = null,
			catId = null,
			catTitle = null,
			filter = null,
			sortBy = null;
	/**
	 * Hit count from the last response; 0 before the first response and after an error, which
	 * turns off paging and the filter/sort menu.
	 */
	private int totalHits = 0;
	/**
	 * Latest started task, cancelled on pause and on a sort change and checked by the scroll
	 * listener before paging.
	 */
	private SearchTask currentTask;
	private int scrollPosition = 0;

	/**
	 * Makes the menu refresh and count text happen for the first response that has hits.
	 */
	private boolean firstLoad = true;

	public PartListFragment() {
	}

	/**
	 * Create a new instance of this fragment, initialized
	 * with the given arguments.
	 */
	public static PartListFragment newInstance(Bundle args) {
		PartListFragment f = new PartListFragment();
		f.setArguments(args);
		// The retained instance keeps parts and totalHits across activity re-creation, so onResume
		// can reuse them instead of refetching.
		f.setRetainInstance(true);
		f.setHasOptionsMenu(true);
		return f;
	}

	/**
	 * Replaces currentTask with a task for the page starting at currentCount, without cancelling
	 * the previous one.
	 */
	private void loadPage(int currentCount) {
		currentTask = new SearchTask(query, catId, currentCount);
		currentTask.execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		DatasheetUtils.onPermissionDenied(this, requestCode, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		// With retained parts this only rebinds the adapter, then the position saved in onPause is
		// restored.
		refreshList();
		getListView().setSelectionFromTop(scrollPosition, 0);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AnalyticsUtils.logEventWithParam(getActivity(), "part_click", "source", "part_list");

		String packageName = getActivity().getPackageName();
		Intent detail = new Intent(getActivity(), DetailActivity.class);
		// The position counts header rows, so the item comes from the list view rather than from
		// parts by index.
		detail.putExtra(packageName + ".uid_detail",
				((Part) getListView().getItemAtPosition(position)).getUid());
		startActivity(detail);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		loadingView = inflater.inflate(R.layout.loading, null, false);

		// Get the query parameters from the fragment arguments.
		Bundle args = getArguments();
		if (args != null) {
			String packageName = getActivity().getPackageName();
			query = args.getString(packageName + ".query");
			filter = args.getString(packageName + ".filter");
			catId = args.getString(packageName + ".cat_id");
			catTitle = args.getString(packageName + ".cat_title");
		}

		//Get the sort by order from preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// Relevance order is the default when no sort has been chosen yet.
		sortBy = prefs.getString("sort_by", "score%20desc");
		// Headers are added below while no adapter is set; onResume later sets it through
		// refreshList.
		setListAdapter(null);

		//Add a title for the browse by category search
		boolean hasHeader = false;
		// A category title header and a query header can both appear; the generic "-" header is
		// added only when neither applies.
		if (catTitle != null) {
			final View header = getActivity().getLayoutInflater().inflate(R.layout.header_cat, null, false);
			final TextView catTitleView = (TextView) header
					.findViewById(R.id.cat_title);

			catTitleView.setText(catTitle);
			getListView().addHeaderView(header, null, false);
			hasHeader = true;
		}

		//Add a title for the query
		if (query != null) {
			final View header = getActivity().getLayoutInflater().inflate(R.layout.header_query, null, false);
			final TextView queryTitleView = (TextView) header
					.findViewById(R.id.q_title);
			resultCountView = (TextView) header
					.findViewById(R.id.q_result);

			queryTitleView.setText(query);
			// Non-zero only when a retained instance already has a response, so the count shows
			// again on a re-created view.
			if (totalHits > 0)
				resultCountView.setText(getString(R.string.num_part_found_rid, totalHits));
			getListView().addHeaderView(header, null, false);
			hasHeader = true;
		}
		//Add a generic title
		if (!hasHeader) {
			final View header = getActivity().getLayoutInflater().inflate(R.layout.header_query, null, false);
			final TextView queryTitleView = (TextView) header
					.findViewById(R.id.q_title);
			resultCountView = (TextView) header
					.findViewById(R.id.q_result);

			queryTitleView.setText("-");
			if (totalHits > 0)
				resultCountView.setText(getString(R.string.num_part_found_rid, totalHits));
			getListView().addHeaderView(header, null, false);
		}
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view,
								 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Before the first response totalHits is 0, so this returns and no extra page is
				// requested. It also returns after an error, because showError resets totalHits to
				// 0.
				// The list's count includes the header rows, so the parts are counted in the adapter.
				if (adapter == null || adapter.getCount() >= totalHits) {
					// disable infinite scrolling
					return;
				}
				// Example: 14 rows in total with the first visible at 3 and 8 visible leaves 3
				// unseen, which is within the threshold, so a page loads if no task is running.
				int loadMoreItemsThreshold = 3;
				// This is the range of items that should trigger a load of
				// more results from the server.
				// Decide if we should trigger a request for more results.
				if (totalItemCount-firstVisibleItem-visibleItemCount <= loadMoreItemsThreshold
						&& !currentTask.isRunning())
					loadPage(adapter.getCount());
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
	}

	public void refreshList() {
		// Both a first start and a reset after a sort change begin from offset 0.
		if (parts == null || parts.isEmpty()) {
			parts = new ArrayList<Part>();
			loadPage(0);
		}

		adapter = new PartListAdapter(this, parts);
		setListAdapter(adapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No filter or sort items are shown until a response reports hits; the findItem check
		// keeps repeated menu creation from adding them twice.
		if (!MainActivity.licensed) {
			return;
		}
		if (totalHits == 0)
			return;
		//Enable filter/sorting buttons
		if (menu.findItem(R.id.menu_startparamsearch) == null) {
            MenuItem goToParamSearch = menu.add(
                    Menu.NONE, R.id.menu_startparamsearch, 1,
                    R.string.menu_startparamsearch);
            goToParamSearch.setIcon(R.drawable.ic_filter_white_24dp);
            MenuItemCompat.setShowAsAction(goToParamSearch, MenuItem.SHOW_AS_ACTION_IF_ROOM);

            MenuItem sortByItem = menu.add(
                    Menu.NONE, R.id.menu_sortby, 1,
                    R.string.menu_sortby);
            sortByItem.setIcon(R.drawable.ic_sort_variant_white_24dp);
            MenuItemCompat.setShowAsAction(sortByItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.partlist, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		currentTask = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (getActivity() == null) {
			return false;
		}
		switch (item.getItemId()) {
		// Hands the current search parameters to the filter screen, under the same extra keys that
		// onActivityCreated reads.
		case R.id.menu_startparamsearch: {
			AnalyticsUtils.logEventWithParam(getActivity(), "menu_click_to_param_search", "source", "part_list");

			String packageName = getActivity().getPackageName();
			Intent filterIntent = new Intent(getActivity(), FilterActivity.class);
			filterIntent.putExtra(packageName + ".query", query);
			filterIntent.putExtra(packageName + ".filter", this.filter);
			filterIntent.putExtra(packageName + ".cat_id", catId);
			filterIntent.putExtra(packageName + ".cat_title", catTitle);
			startActivity(filterIntent);
			
			return true;
		}
		case R.id.menu_sortby: {
			AnalyticsUtils.logEventWithParam(getActivity(), "menu_click_sortby", "source", "part_list");

			View target = getActivity().findViewById(R.id.menu_sortby);
			// Used when the sort item has no view in the activity, so the popup still has an
			// anchor.
			if (target == null) {//Fall back to the search button
				target = getActivity().findViewById(R.id.menu_search);
			}
			PopupMenu popup;
			popup = new PopupMenu(getActivity(),target);
			popup.getMenuInflater().inflate(R.menu.menu_sort, popup.getMenu());
			// Disable clicking on the current order selector
			if (sortBy.startsWith("score"))
				popup.getMenu().findItem(R.id.menu_sortby_relevance).setEnabled(false);
			else if (sortBy.startsWith("avg_price"))
				popup.getMenu().findItem(R.id.menu_sortby_price).setEnabled(false);
			else if (sortBy.startsWith("mpn"))
				popup.getMenu().findItem(R.id.menu_sortby_name).setEnabled(false);
			else if (sortBy.startsWith("brand"))
				popup.getMenu().findItem(R.id.menu_sortby_brand).setEnabled(false);

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.menu_sortby_relevance:
							// Values are percent-encoded because buildUrl appends sortBy verbatim.
							sortBy = "score%20desc";
							break;
						case R.id.menu_sortby_price:
							sortBy = "avg_price%20asc";
							break;
						case R.id.menu_sortby_name:
							sortBy = "mpn%20asc";
							break;
						case R.id.menu_sortby_brand:
							sortBy = "brand.name%20asc";
							break;
						default:
							return false;
					}
					// Update preferences and reload list
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity().getApplicationContext());
					// Persisted so later instances read the new order in onActivityCreated.
					prefs.edit().putString("sort_by", sortBy).apply();

					// Cancelling stops the old request from appending to the new list; clearing
					// parts makes refreshList reload from offset 0 under a new adapter.
					if (currentTask != null)
						currentTask.cancel(true);

					parts = null;
					refreshList();
					return true;
				}
			});
			popup.show();
			return true;
		}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (currentTask != null)
			currentTask.cancel(true);
		// Saved here and restored after refreshList in onResume.
		scrollPosition = getListView().getFirstVisiblePosition();
	}

	/**
	 * Loads one page of results; as an inner class it reads filter and sortBy and writes
	 * totalHits, parts and messageView of the fragment through ApiAsyncTask's hooks.
	 */
	public class SearchTask extends ApiAsyncTask {
		private String query;
		private String catId;
		private int start;
		/**
		 * Holds the page parsed from the response until onFetchFinished appends it to parts on
		 * success.
		 */
		private ArrayList<Part> parsedParts;

		public SearchTask(String query, String catId, int start) {
			super();
			this.query = query;
			this.catId = catId;
			this.start = start;
		}

		@Override
		protected void showError(String error) {
			// Reset before the activity check, so paging stops even when the fragment is detached.
			totalHits = 0;

			if (getActivity() == null) {
				return;
			}
			final View errorLayout = getActivity().getLayoutInflater().inflate(
					R.layout.donwload_error, null, false);
			final TextView errorText = (TextView) errorLayout
					.findViewById(R.id.textError);
			errorText.setText(error);

			Button refresh = errorLayout.findViewById(R.id.refresh);
			refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry removes only its own footer and requests the same offset again.
					getListView().removeFooterView(errorLayout);
					loadPage(start);
				}
			});
			// Removing first keeps a repeated error from adding a second footer.
			getListView().removeFooterView(messageView);
			messageView = errorLayout;
			getListView().addFooterView(errorLayout);
		}

		@Override
		protected String buildUrl() throws UnsupportedEncodingException {
			StringBuilder url = new StringBuilder();
			// Page size matches the offsets used for paging: the second page starts at 12.
			int pageSize = 12;

			// only get the fields shown in the list, offers are hidden
			url.append("parts/search?");

			// add the query string
			if (query != null) {
				url.append("q=");
				url.append(URLEncoder.encode(query, "UTF-8"));
			}
			else if (catId != null) {
				// restrict the search to the category
				url.append("&filter[fields][category_uids][]=");
				url.append(catId);
			}
			if (filter != null) {
				url.append("&");
				// The filter is appended as it was passed in, without encoding.
				url.append(filter);
			}
			if (sortBy != null) {
				url.append("&sortby=");
				url.append(sortBy);
			}

			// For the second page this gives "&start=12&limit=12".
			url.append("&start=").append(start);
			url.append("&limit=").append(pageSize);
			url.append("&include[]=short_description");
			url.append("&include[]=datasheets");
			url.append("&include[]=imagesets");
			url.append("&hide[]=offers");
			url.append("&include[]=avg_price_v2");
			url.append("&include[]=market_status_v2");

			return url.toString();
		}

		@Override
		protected void parseResponse(String response) throws JSONException {
			// Cancellation is checked between steps so a cancelled task stops parsing early.
			if (isCancelled())
				return;
			parsedParts = new ArrayList<Part>();
			JSONObject json = new JSONObject(response);
			// getInt throws JSONException when "hits" is absent, whereas a missing "results" array
			// just yields no parts.
			totalHits = json.getInt("hits");
			if (isCancelled())
				return;
			JSONArray results = json.optJSONArray("results");
			if (results != null) {
				for (int i = 0; i < results.length(); i++) {
					if (isCancelled())
						return;
					JSONObject result = results.getJSONObject(i);
					// Each result wraps the part data in an "item" object, which Part is built
					// from.
					JSONObject item = result.getJSONObject("item");
					parsedParts.add(new Part(item));
				}
			}
		}

		@Override
		protected void clearResults() {
			parsedParts = null;
		}

		@Override
		protected void onFetchFinished(int status) {
			// A detached fragment has no list to update, so the result is dropped.
			if (getActivity() == null) {
				return;
			}

			// Status 0 means success. Status 2 is logged as a parsing failure and any other status as
			// a generic failure.
			if (status == 0) {
				// Appending to the shared list is what the adapter then shows; no new adapter is
				// needed.
				parts.addAll(parsedParts);
				parsedParts = null;
				adapter.notifyDataSetChanged();
			} else {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("page", "part_list");
					// The path is rebuilt for the log; any exception here is swallowed so logging
					// never stops the footer cleanup below.
					bundle.putString("url", buildUrl());
					AnalyticsUtils.logEventWithBundle(getActivity(),
							status == 2 ? "parsing_exception"
									: "generic_exception", bundle);
				} catch (Exception ex2) {
				}
			}

			getListView().removeFooterView(loadingView);

			// The empty message is kept in messageView so the next fetch start removes it.
			if (totalHits == 0 && status == 0) {
				LayoutInflater inflater = getActivity()
						.getLayoutInflater();
				final View emptyLayout = inflater.inflate(
						R.layout.no_part_message, null, false);
				messageView = emptyLayout;
				getListView().addFooterView(emptyLayout, null, false);
			}

			if (firstLoad && totalHits > 0) {
				// Re-creating the menu now that totalHits is non-zero adds the filter and sort
				// items.
				getActivity().invalidateOptionsMenu();
				if (resultCountView != null)
					resultCountView.setText(getString(R.string.num_part_found_rid, totalHits));
				firstLoad = false;
			}
		}

		@Override
		protected void onFetchStarted() {
			// Remove before adding so the loading footer appears only once; the last load's
			// message goes.
			getListView().removeFooterView(loadingView);
			getListView().removeFooterView(messageView);
			getListView().addFooterView(loadingView, null, false);
		}
	}
}
