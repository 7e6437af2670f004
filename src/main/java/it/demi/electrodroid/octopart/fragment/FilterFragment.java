/*
 * Lets the user narrow a part search by spec values. On resume, SearchTask asks for the search
 * with spec drilldown and turns facets, stats and spec metadata into SelectableSpec rows for
 * FilterAdapter. It also marks the rows already selected in the echoed request. refreshResults,
 * which onActivityResult calls after a range edit, rebuilds the shared filterParams string and
 * runs CountTask, whose hit total updates the found-parts text and buttons. Both tasks read
 * filterParams when building their URL, and the two buttons pass query, filter string, category id
 * and title to the next activity under package-prefixed extra keys.
 */
package it.demi.electrodroid.octopart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import it.demi.electrodroid.octopart.CategoryActivity;
import it.demi.electrodroid.octopart.FilterActivity;
import it.demi.electrodroid.octopart.PartListActivity;
import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.adapter.FilterAdapter;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.tasks.ApiAsyncTask;
import it.demi.electrodroid.octopart.model.Facets;
import it.demi.electrodroid.octopart.model.SelectableSpec;
import it.demi.electrodroid.octopart.model.Stats;
import it.demi.electrodroid.octopart.model.SpecMetadata;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FilterFragment extends ListFragment {

	/**
	 * initialFilter keeps the filter string passed in the arguments, so refreshResults can tell
	 * whether the user changed anything since the screen opened.
	 */
	private String query = null, filterParams = null, categoryId = null, categoryTitle = null, initialFilter = null;
	private SearchTask searchTask;
	private View loadingView;
	private FilterAdapter adapter;
	private CountTask countTask;
	/**
	 * initialHitCount of -1 means no count has been shown yet; showHitCount replaces it with the
	 * first total it receives.
	 */
	private int hitCount = 0, initialHitCount = -1;
	private Button showPartsButton, refineButton;
	/**
	 * Saved in onPause from the first visible row and restored in onResume, so the list returns to
	 * the same place.
	 */
	private int scrollPosition = 0;

	/**
	 * Builds the query-string part that selects the category and every changed spec. For category
	 * "abc" and a changed integer spec with min 1.0 and max 10.0 the result is
	 * "filter[fields][category_uids][]=abc&filter[queries][]=specs.<key>.value:[1+TO+10]". With no
	 * category the string starts with "&", and with nothing selected it is empty.
	 */
	private String buildFilterString() {
		StringBuilder stringBuilder = new StringBuilder();

		//category
		if (this.categoryId != null) {
			stringBuilder.append("filter[fields][category_uids][]=");
			stringBuilder.append(this.categoryId);
		}

		for (int i = 0; i < adapter.getCount(); i++) {
			SelectableSpec filter = adapter.getItem(i);
			if (filter.isChanged()) {
				// A string spec is only added when it has facet values; its selected value is
				// URL-encoded so spaces and symbols survive in the URL.
				if (filter.getType().getDatatype().equals("string") && filter.getFacetCount() > 0) {
					stringBuilder.append("&filter[queries][]=specs.");
					stringBuilder.append(filter.getType().getKey());
					stringBuilder.append(".value:");
					try {
						stringBuilder.append(URLEncoder.encode(
								filter.getSelectedValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e1) {
						// Fallback when the UTF-8 encoder throws: only spaces are turned into "+",
						// other characters are left as they are.
						stringBuilder.append(filter.getSelectedValue().replace(" ", "+"));
					}
				} else if (!filter.getType().getDatatype().equals("string")) {
					// A range for the numeric specs; a string spec with no value to pick adds none.
					stringBuilder.append("&filter[queries][]=specs.");
					stringBuilder.append(filter.getType().getKey());
					stringBuilder.append(".value:[");
					// Integer specs are cast, which truncates toward zero, so a min of 2.7 is sent
					// as 2.
					if (filter.getType().getDatatype().equals("integer")) {
						stringBuilder.append((int) filter.getMin());
						stringBuilder
								.append("+TO+");
						stringBuilder.append((int) filter.getMax());
					} else {
						// Other numeric specs print the double as is, so 1.0 is sent as "1.0" and
						// 0.5 as "0.5".
						stringBuilder.append(filter.getMin());
						stringBuilder
								.append("+TO+");
						stringBuilder.append(filter.getMax());
					}
					stringBuilder.append("]");
				}
			}
		}
		return stringBuilder.toString();
	}


	/**
	 * Hides the progress bar, shows the count, and enables both buttons only when at least one
	 * part matches. It also stores the count so onResume can show it again without a new request.
	 */
	private void showHitCount(int hitCount) {
		if (getActivity() == null) {
			return;
		}

		getActivity().findViewById(R.id.progressBarNumRis).setVisibility(View.GONE);

		TextView hitCountText = getActivity().findViewById(R.id.txt_part_found);
		hitCountText.setText(getString(R.string.num_part_found, hitCount));
		hitCountText.setVisibility(View.VISIBLE);

		if (hitCount == 0) {
			showPartsButton.setEnabled(false);
			refineButton.setEnabled(false);
		} else {
			showPartsButton.setEnabled(true);
			refineButton.setEnabled(true);
		}

		// The first count is the unfiltered starting point, so refine stays disabled until a later
		// count arrives.
		if (initialHitCount == -1) {
			initialHitCount = hitCount;
			refineButton.setEnabled(false);
		}

		this.hitCount = hitCount;
	}

	/**
	 * The instance is retained, so the adapter, the tasks and the saved hit count and scroll
	 * position outlive a configuration change.
	 */
	public static FilterFragment newInstance(Bundle arguments) {
		FilterFragment fragment = new FilterFragment();
		fragment.setArguments(arguments);
		fragment.setRetainInstance(true);
		return fragment;
	}

	private void startSearch() {
		this.searchTask = new SearchTask(this.query, this.categoryId);
		this.searchTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A search starts only when there is no task or it was cancelled; onPause cancels
		// unfinished tasks and onDestroyView drops them, so a finished search is not repeated on a
		// plain resume.
		if (this.searchTask == null || this.searchTask.isCancelled()) {
			startSearch();
		}

		// The adapter exists already after a resume, and in that case the last count is shown
		// again in place of waiting for a request.
		if (this.adapter == null) {
			this.adapter = new FilterAdapter(this, null);
		} else {
			//show hit count
			showHitCount(this.hitCount);
		}
		setListAdapter(adapter);

		this.getListView().setSelectionFromTop(this.scrollPosition, 0);
	}




	/**
	 * Call this after any spec selection changes. It rebuilds filterParams, shows refine only when
	 * the filter differs from the initial one, and cancels the previous count task before starting
	 * a new one so that an older request does not keep running.
	 */
	public void refreshResults() {
		//rebuild the filter string
		this.filterParams = buildFilterString();

		// initialFilter may be null while the rebuilt string never is, so with no filter in the
		// arguments the refine button is always shown here.
		if (this.filterParams.equals(this.initialFilter)) {
			this.refineButton.setVisibility(View.GONE);
		} else {
			this.refineButton.setVisibility(View.VISIBLE);
		}

		if (this.countTask != null) {
			this.countTask.cancel(true);
		}

		this.countTask = new CountTask(this.query, this.categoryId);
		this.countTask.execute();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() == null) {
			return;
		}

		// Inflated once and reused by SearchTask as the list footer while the search runs.
		this.loadingView = getActivity().getLayoutInflater().inflate(
				R.layout.loading, null, false);

		// Headers are added below while the list has no adapter set.
		setListAdapter(null);

		View header = getActivity().getLayoutInflater().inflate(
				R.layout.header_cat, null, false);

		//set the category
		if (this.categoryTitle != null) {
			TextView categoryText = (TextView) header
					.findViewById(R.id.cat_title);
			categoryText.setText(categoryTitle);
			// The category header is only added when a title was passed in.
			this.getListView().addHeaderView(header);
		}

		if (this.query != null) {
			// A header of its own, so that a category title above stays.
			header = getActivity().getLayoutInflater().inflate(R.layout.header_cat, null, false);
			((TextView) header.findViewById(R.id.cat))
					.setText(R.string.query_selected);
			((TextView) header.findViewById(R.id.cat_title))
					.setText(this.query);
			this.getListView().addHeaderView(header);
		}

		// Both buttons live in the activity layout, not in the fragment view, so they are looked
		// up through getActivity().
		this.showPartsButton = (Button) getActivity()
				.findViewById(R.id.btn_show_part);
		this.showPartsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() == null) {
					return;
				}
				AnalyticsUtils.logEventWithParam(FilterFragment.this.getActivity(),
						"show_part_click", "source", "filter");
				String packageName = getActivity().getPackageName();
				Intent i = new Intent(getActivity(), PartListActivity.class);
				i.putExtra(packageName + ".query", query);
				// The filter is rebuilt at click time from the adapter, not taken from
				// filterParams.
				i.putExtra(packageName + ".filter",
						FilterFragment.this.buildFilterString());
				i.putExtra(packageName + ".cat_id",
						FilterFragment.this.categoryId);
				i.putExtra(packageName + ".cat_title",
						FilterFragment.this.categoryTitle);
				FilterFragment.this.startActivity(i);
			}
		});

		this.refineButton = getActivity().findViewById(R.id.btn_refine_search);
		this.refineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() == null) {
					return;
				}
				AnalyticsUtils.logEventWithParam(FilterFragment.this.getActivity(),
						"refine_search_click", "source", "filter");
				String packageName = getActivity().getPackageName();
				Intent i = new Intent(getActivity(), FilterActivity.class);
				i.putExtra(packageName + ".query", query);
				i.putExtra(packageName + ".filter",
						FilterFragment.this.buildFilterString());
				i.putExtra(packageName + ".cat_id",
						FilterFragment.this.categoryId);
				i.putExtra(packageName + ".cat_title",
						FilterFragment.this.categoryTitle);
				FilterFragment.this.startActivity(i);

			}
		});
		// Refine stays hidden until refreshResults finds a filter that differs from the initial
		// one.
		this.refineButton.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is taken as the adapter position of the spec whose range was edited; missing
		// extras default to 0.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (getActivity() == null) {
			return;
		}

		String packageName = getActivity().getPackageName();
		//update the filter settings
		double minVal = data.getDoubleExtra(packageName
				+ ".comp_value_min", 0);
		double maxVal = data.getDoubleExtra(packageName
				+ ".comp_value_max", 0);
		adapter.getItem(requestCode).setMin(minVal);
		adapter.getItem(requestCode).setMax(maxVal);
		adapter.notifyDataSetChanged();
		// The new range only reaches the count through refreshResults, which rebuilds filterParams
		// before CountTask reads it.
		refreshResults();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.filter, container, false);

		Bundle bundle = this.getArguments();
		// All argument keys carry the package name as prefix; filterParams and initialFilter start
		// with the same value.
		if (bundle != null && getActivity() !=  null) {
			this.query = bundle.getString(getActivity().getPackageName() + ".query");
			this.categoryId = bundle.getString(
					getActivity().getPackageName() + ".cat_id");
			this.filterParams = this.initialFilter = bundle.getString(
					getActivity().getPackageName() + ".filter");
			this.categoryTitle = bundle.getString(
					getActivity().getPackageName() + ".cat_title");
		}
		ViewStub stub = rootView.findViewById(R.id.top_stub);
		stub.setLayoutResource(R.layout.hint_filter);
		stub.inflate();
		View topInclude = rootView.findViewById(R.id.top_view);

		// The hint that opens the category picker only shows when neither a query nor a category
		// was given.
		if (this.query != null || this.categoryId != null) {
			topInclude.setVisibility(View.GONE);
		}

		topInclude.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FilterFragment.this.getActivity(),
						CategoryActivity.class));
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the tasks makes the next onResume start a fresh search for the new view.
		this.searchTask =  null;
		this.countTask = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only unfinished tasks are cancelled, so their results are not applied after the fragment
		// stops.
		if (this.searchTask != null && this.searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.searchTask.cancel(true);
		}
		if (this.countTask != null && this.countTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.countTask.cancel(true);
		}
		this.scrollPosition = this.getListView().getFirstVisiblePosition();
	}

	/**
	 * Asks for the same search with limit=0, so only the "hits" total is read.
	 */
	public class CountTask extends ApiAsyncTask {
		private String query;
		private String categoryId;
		/**
		 * Stays 0 when the request fails or is cancelled, so showHitCount then reports no parts
		 * and disables both buttons.
		 */
		int hits = 0;

		CountTask(String query, String categoryId) {
			this.query = query;
			this.categoryId = categoryId;
		}

		@Override
		protected void clearResults() {
			//nothing
		}

		@Override
		protected void parseResponse(String response) throws JSONException {
			JSONObject json = new JSONObject(response);

			// The cancel check comes after parsing, so a cancelled task leaves hits at 0.
			if (this.isCancelled()) {
				return;
			}

			//get hit count
			this.hits = json.getInt("hits");
		}

		@Override
		protected String buildUrl() throws UnsupportedEncodingException {
			StringBuilder url = new StringBuilder();
			url.append("parts/search?limit=0");
			//query
			if (this.query != null) {
				url.append("&q=");
				url.append(URLEncoder.encode(this.query, "UTF-8"));
			}

			//category
			if (this.categoryId != null) {
				url.append("&filter[fields][category_uids][]=");
				url.append(this.categoryId);
			}

			//other filter
			if (FilterFragment.this.filterParams != null) {
				url.append("&");
				url.append(FilterFragment.this.filterParams);
			}

			return url.toString();
		}

		@Override
		protected void showError(String errorMessage) {
			//nothing
		}

		@Override
		protected void onFetchFinished(int status) {
			if (FilterFragment.this.getActivity() == null) {
				return;
			}
			// A non-zero status is logged with the request URL, 2 as a parsing error and any other
			// value as generic; the count is still shown afterwards.
			if (status != 0) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("page", "filter");
					bundle.putString("url", this.buildUrl());
					AnalyticsUtils.logEventWithBundle(FilterFragment.this.getActivity(),
							status == 2 ? "parsing_exception" : "generic_exception", bundle);
				} catch (Exception e) {
					//ignore
				}
			}
			showHitCount(this.hits);
		}

		@Override
		protected void onFetchStarted() {
			if (FilterFragment.this.getActivity() == null) {
				return;
			}
			FilterFragment.this.getActivity().findViewById(R.id.progressBarNumRis).setVisibility(View.VISIBLE);
			// INVISIBLE, not GONE, keeps the text's space in the layout while the progress bar
			// shows.
			FilterFragment.this.getActivity().findViewById(R.id.txt_part_found).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs the full search with spec drilldown and builds the filter rows for the adapter.
	 */
	public class SearchTask extends ApiAsyncTask {
		private String query;
		private String categoryId;
		private ArrayList<SelectableSpec> specs;
		int hits = 0;

		SearchTask(String query, String categoryId) {
			this.query = query;
			this.categoryId = categoryId;
		}

		@Override
		protected void showError(String message) {
			if (FilterFragment.this.getActivity() == null) {
				return;
			}
			// Adds an error footer whose refresh button removes it, empties the adapter and starts
			// the search again.
			final View errorView = FilterFragment.this.getActivity()
					.getLayoutInflater().inflate(R.layout.donwload_error, null, false);
			((TextView) errorView.findViewById(R.id.textError)).setText(message);
			errorView.findViewById(R.id.refresh)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FilterFragment.this.getListView().removeFooterView(
									errorView);
							adapter.setFilters(null);
							startSearch();
						}
					});
			FilterFragment.this.getListView().removeFooterView(errorView);
			FilterFragment.this.getListView().addFooterView(errorView);
		}

		@Override
		protected String buildUrl() throws UnsupportedEncodingException {
			StringBuilder url = new StringBuilder();
			// Same URL as CountTask plus spec_drilldown, which asks for the facet, stats and spec
			// metadata read in parseResponse.
			url.append("parts/search?limit=0");
			//query
			if (this.query != null) {
				url.append("&q=");
				url.append(URLEncoder.encode(this.query, "UTF-8"));
			}

			//category
			if (this.categoryId != null) {
				url.append("&filter[fields][category_uids][]=");
				url.append(this.categoryId);
			}

			//other filter
			if (FilterFragment.this.filterParams != null) {
				url.append("&");
				url.append(FilterFragment.this.filterParams);
			}

			//get spec_drilldown
			url.append("&spec_drilldown[include]=true");

			return url.toString();
		}

		/**
		 * Collects non-empty facet groups and stats with a count above zero, both keyed by field
		 * name. For each spec metadata key it then looks up "specs.<key>.value" in both maps and
		 * keeps the spec only if it has facets or stats. The kept specs are sorted and the filters
		 * echoed in the request are applied to them. Cancellation is checked inside each loop so a
		 * cancelled task stops early.
		 */
		@Override
		protected void parseResponse(String response) throws JSONException {
			if (this.isCancelled()) {
				return;
			}

			JSONObject json = new JSONObject(response);

			//get hit count
			this.hits = json.getInt("hits");

			//prepare hashmap for facets
			HashMap<String, Facets> facets = null;

			JSONObject facetsJSON = json
					.optJSONObject("facet_results");
			JSONObject fieldsJSON;
			if (facetsJSON != null
					&& (fieldsJSON = facetsJSON
							.optJSONObject("fields")) != null) {
				facets = new HashMap<String, Facets>();
				Facets tempFacets;
				for (Iterator<String> iter = fieldsJSON.keys(); iter.hasNext();) {
					if (this.isCancelled()) {
						return;
					}

					String key = iter.next();
					tempFacets = new Facets(fieldsJSON.getJSONObject(key));
					//filter empty facet group
					if (tempFacets.getFacets().size() != 0) {
						facets.put(key, tempFacets);
					}
				}
			}

			//prepare hashmap for stats
			HashMap<String, Stats> stats = null;

			JSONObject statsJSON = json
					.optJSONObject("stats_results");
			if (statsJSON != null) {
				stats = new HashMap<String, Stats>();
				Stats tempStats;
				for (Iterator<String> iter = statsJSON.keys(); iter.hasNext();) {
					if (this.isCancelled()) {
						return;
					}

					String key = iter.next();
					tempStats = new Stats(statsJSON.getJSONObject(key));
					//filter empty stats group
					if (tempStats.getCount() > 0) {
						stats.put(key, tempStats);
					}
				}
			}

			this.specs = new ArrayList<SelectableSpec>();
			JSONObject jSpecMeta = json
					.optJSONObject("spec_metadata");
			if (jSpecMeta != null) {
				Iterator<String> keys = jSpecMeta.keys();
				while (keys.hasNext()) {
					if (this.isCancelled()) {
						return;
					}

					String key = keys.next();
					Facets tempFacet = null;
					if (facets != null) {
						tempFacet = facets.get("specs." + key
								+ ".value");
					}
					Stats statsTemp = null;
					if (stats != null) {
						statsTemp = stats.get("specs." + key
								+ ".value");
					}
					if (tempFacet != null || statsTemp != null) {
						this.specs.add(new SelectableSpec(new SpecMetadata(
								jSpecMeta.getJSONObject(key)), tempFacet,
								statsTemp));
					}
				}
			}

			if (this.isCancelled()) {
				return;
			}

			//sort the specs
			Collections.sort(this.specs);

			//restore the selected filters from the request
			JSONObject request = json
					.getJSONObject("request");
			JSONArray jsonQueries = request.getJSONObject(
					"filter")
					.optJSONArray("queries");
			if (jsonQueries != null) {
				for (int i = 0; i < jsonQueries.length(); i++) {
					if (this.isCancelled()) {
						return;
					}

					// For "specs.resistance.value:[1 TO 10]" spec becomes "resistance" and filter
					// "[1 TO 10]". A query without a dot makes substring throw, and the whole
					// string is then used for both.
					String query = jsonQueries.optString(i);
					String spec;
					String filter;
					try {
						spec = query.substring(
								query.indexOf(".") + 1,
								query.indexOf(".",
										query.indexOf(".") + 1));
						filter = query.substring(query.indexOf(":") + 1);
					} catch (IndexOutOfBoundsException e) {
						//unparsable query: use the whole string
						spec = query;
						filter = query;
					}
					// Every spec whose key matches is marked changed, so buildFilterString
					// includes it again.
					for (int j = 0; j < this.specs.size(); j++) {
						if (this.specs.get(j).getType().getKey()
								.equals(spec)) {
							this.specs.get(j).setChanged(true);
							if (this.specs.get(j).getType().getDatatype().equals("string")) {
								this.specs.get(j).selectValue(filter);
							} else {
								// The range form is "[min TO max]": for "[1 TO 10]" min is read
								// from index 1 up to " TO", giving 1, and max from after "TO " up
								// to the last character, giving 10.
								this.specs.get(j).setMin(Double
										.parseDouble(filter
												.substring(1,
														filter.indexOf(" TO"))));
								this.specs.get(j).setMax(Double
										.parseDouble(filter.substring(
												filter.indexOf("TO ") + 3,
												filter.length() - 1)));
							}
						}
					}
				}
			}
		}

		@Override
		protected void clearResults() {
			// Clears the parsed specs; onFetchFinished only passes specs to the adapter when
			// status is 0.
			this.specs = null;
		}

		@Override
		protected void onFetchFinished(int status) {
			if (FilterFragment.this.getActivity() == null) {
				return;
			}
			// Only a successful search replaces the adapter rows; failures are logged with the
			// request URL.
			if (status == 0) {
				FilterFragment.this.adapter.setFilters(this.specs);
			} else {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("page", "filter");
					bundle.putString("url", this.buildUrl());
					AnalyticsUtils.logEventWithBundle(FilterFragment.this.getActivity(),
							status == 2 ? "parsing_exception" : "generic_exception", bundle);
				} catch (Exception e) {
					//ignore
				}
			}

			// The loading footer is removed and the button panel shown whatever the status, then
			// the count is displayed.
			FilterFragment.this.getListView().removeFooterView(
					FilterFragment.this.loadingView);
			FilterFragment.this.getActivity().findViewById(R.id.btn_panel).setVisibility(View.VISIBLE);
			FilterFragment.this.showHitCount(this.hits);
		}

		@Override
		protected void onFetchStarted() {
			// A new empty adapter replaces the old rows before the request. The loading footer is
			// removed before being added so it never appears twice, and it is added as not
			// selectable.
			FilterFragment.this.adapter = new FilterAdapter(FilterFragment.this, null);
			FilterFragment.this.setListAdapter(FilterFragment.this.adapter);
			FilterFragment.this.getListView().removeFooterView(FilterFragment.this.loadingView);
			FilterFragment.this.getListView().addFooterView(FilterFragment.this.loadingView, null, false);
			if (FilterFragment.this.getActivity() == null) {
				return;
			}
			// The button panel stays hidden until onFetchFinished shows the new count.
			FilterFragment.this.getActivity().findViewById(R.id.btn_panel).setVisibility(View.GONE);
		}

	}

}
