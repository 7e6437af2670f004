/*
 * Shows a list of categories fetched from the API for a query of category uids, taken from the
 * fragment arguments or from a built-in default, and opens a part list, a subcategory list or a
 * parameter search for the chosen one. onActivityCreated reads the arguments and adds an optional
 * title header. onResume starts a CategoryLoadTask unless a finished load already filled
 * categories, then binds the adapter. The inner task's callbacks swap the loading, error and empty
 * footers on the list and hand the parsed categories to the adapter. The task writes categories,
 * itemCount, firstLoad and messageView directly on the fragment.
 */
package it.demi.electrodroid.octopart.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import it.demi.electrodroid.octopart.CategoryActivity;
import it.demi.electrodroid.octopart.FilterActivity;
import it.demi.electrodroid.octopart.MainActivity;
import it.demi.electrodroid.octopart.PartListActivity;
import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.adapter.CategoryAdapter;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;
import it.demi.electrodroid.octopart.model.Category;
import it.demi.electrodroid.octopart.tasks.ApiAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CategoryFragment extends ListFragment {
	/**
	 * Query string of uid[] parameters that buildUrl appends to the categories endpoint; it comes
	 * from the cat_list argument or from the default set in onActivityCreated.
	 */
	private String url = null;
	private CategoryLoadTask loadTask;

	private String title = null;

	/**
	 * Number of top-level keys in the last parsed response; zero on a successful load makes
	 * onFetchFinished show the no-part footer.
	 */
	private int itemCount = 0;

	/**
	 * True only for the default root list; the hint animation runs after its first non-empty load,
	 * and then this flag is cleared.
	 */
	private boolean firstLoad = true;
	/**
	 * First visible list position, written in onPause and applied in onResume.
	 */
	private int scrollPosition = 0;

	private ArrayList<Category> categories;
	private CategoryAdapter adapter;

	private View loadingView;
	/** The error or no-part footer of the last load, removed when the next load starts. */
	private View messageView;

	private View topView;

	/**
	 * When a title header is present, list positions count it as index 0, so the context-menu
	 * handlers subtract one before indexing the adapter.
	 */
	boolean hasHeader = false;

	/**
	 * Passes the category's child uid query as the new cat_list argument, so the next
	 * CategoryFragment loads this category's children; keys carry the package-name prefix that
	 * onActivityCreated reads.
	 */
	private Intent createCategoryIntent(Category category) {
		String packagename = getActivity().getPackageName();
		Intent categoryIntent = new Intent(getActivity(), CategoryActivity.class);
		categoryIntent.putExtra(packagename + ".cat_list",
				category.getChildUidQuery());
		categoryIntent.putExtra(packagename + ".cat_title",
				category.getPath(false, true));
		return categoryIntent;
	}

	/**
	 * Opens FilterActivity for parameter search within this category, keyed by its uid.
	 */
	private Intent createParamSearchIntent(Category category) {
		String packagename = getActivity().getPackageName();
		Intent paramsearchIntent = new Intent(getActivity(), FilterActivity.class);
		paramsearchIntent.putExtra(packagename + ".cat_id", category.getUid());
		paramsearchIntent.putExtra(packagename + ".cat_title",
				category.getPath(false, true));
		return paramsearchIntent;
	}

	/**
	 * Opens the part list for this category, keyed by its uid.
	 */
	private Intent createPartListIntent(Category category) {
		String packagename = getActivity().getPackageName();
		Intent partlistIntent = new Intent(getActivity(), PartListActivity.class);
		partlistIntent.putExtra(packagename + ".cat_id", category.getUid());
		partlistIntent.putExtra(packagename + ".cat_title",
				category.getPath(false, true));
		return partlistIntent;
	}

	/**
	 * A retained instance keeps categories, adapter and scrollPosition across activity recreation,
	 * so onResume can skip reloading.
	 */
	public static CategoryFragment newInstance(Bundle args) {
		CategoryFragment frag = new CategoryFragment();
		frag.setArguments(args);
		frag.setRetainInstance(true);
		return frag;
	}

	/**
	 * Each call replaces loadTask with a new task for the current url.
	 */
	private void loadCategories() {
		loadTask = new CategoryLoadTask(url);
		loadTask.execute();
	}

	/**
	 * The listener shows topView when up_down starts and hides it when it ends, so the hint is
	 * visible only while the animation runs.
	 */
	private void animateTopView() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.up_down);
		anim.setAnimationListener(new TopViewAnimationListener());
		topView.startAnimation(anim);
	}

	public class TopViewAnimationListener implements Animation.AnimationListener {
		public void onAnimationEnd(Animation animation) {
			topView.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
			topView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// For example, after rotation with a finished task and a non-empty list, nothing is
		// fetched again; a null, empty or unfinished load triggers a new fetch.
		if (categories == null || categories.isEmpty() || loadTask == null
				|| !loadTask.isFinished()) {
			loadCategories();
		}

		// Created once with no data; categories arrive later through setCategories in
		// onFetchFinished.
		if (adapter == null) {
			adapter = new CategoryAdapter(getActivity(), null);
		}

		setListAdapter(adapter);

		// Restores the first visible position saved in onPause.
		getListView().setSelectionFromTop(scrollPosition, 0);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItemAtPosition goes through the header-aware adapter, so this position needs no
		// header offset, unlike the context-menu handlers.
		Category category = (Category) l.getItemAtPosition(position);
		Intent intent;

		// Leaf categories with no children open their parts; the others open their subcategories.
		if (category.getChildCount() == 0) {
			AnalyticsUtils.logEventWithParam(getActivity(), "to_part_list_click",
					"source", "category");
			intent = createPartListIntent(category);
		} else {
			AnalyticsUtils.logEventWithParam(getActivity(), "to_sub_category_click",
					"source", "category");
			intent = createCategoryIntent(category);
		}
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Inflated once and reused as the footer on every load.
		loadingView = getActivity().getLayoutInflater().inflate(R.layout.loading,
				null, false);

		Bundle args = getArguments();

		if (args != null) {
			String packagename = getActivity().getPackageName();
			url = args.getString(packagename + ".cat_list");
			args.getString(packagename + ".cat_id");
			title = args.getString(packagename + ".cat_title");
		}

		// With no cat_list argument this is the root list, so firstLoad enables the hint
		// animation; a subcategory list never shows it.
		if (url == null) {
			// categorie top 14
			url = "uid[]=7542b8484461ae85"
					+ "&uid[]=9e07530daf1645c0&uid[]=3b27f62d0a3ae0e0"
					+ "&uid[]=9a1e5714ab8941d9&uid[]=75fab8f04590ae3d"
					+ "&uid[]=b7007a0a874f6cc7&uid[]=848d4987b4d35f4a"
					+ "&uid[]=43be8eb473019879&uid[]=db391633e8f300fe"
					+ "&uid[]=3bacf6a609dfe06b&uid[]=67e2aae855bcbc25"
					+ "&uid[]=6b95a69f5f75b052&uid[]=6745aa4f5069bc82"
					+ "&uid[]=9b085602a2c840cf";
			firstLoad = true;
		} else {
			firstLoad = false;
		}

		if (title != null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View header = inflater.inflate(R.layout.header_cat, null, false);
			TextView titleView = header.findViewById(R.id.cat_title);
			titleView.setText(title);
			// Clears the adapter before adding the header; onResume sets it again afterwards.
			setListAdapter(null);
			getListView().addHeaderView(header, null, false);
			hasHeader = true;
		}

		// The menu itself is built in onCreateContextMenu.
		registerForContextMenu(getListView());

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// For example, with a header, a long press on list position 3 reads adapter item 2.
		int pos = hasHeader ? contextInfo.position - 1 : contextInfo.position;

		Category category;

		switch (item.getItemId()) {
		case R.id.menu_contex_showsubcat:

			AnalyticsUtils.logEventWithParam(getActivity(), "to_sub_category_long_click",
					"source", "category");

			category = adapter.getItem(pos);

			startActivity(createCategoryIntent(category));

			return true;
		case R.id.menu_contex_showpart:

			AnalyticsUtils.logEventWithParam(getActivity(), "to_part_list_long_click",
					"source", "category");

			category = adapter.getItem(pos);

			startActivity(createPartListIntent(category));

			return true;
		case R.id.menu_contex_startparamsearch:

			AnalyticsUtils.logEventWithParam(getActivity(), "to_param_search_long_click",
					"source", "category");

			category = adapter.getItem(pos);

			startActivity(createParamSearchIntent(category));
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Replaces top_stub with the hint layout and hides it until animateTopView runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.partlist, container, false);

		ViewStub stub = v.findViewById(R.id.top_stub);
		stub.setLayoutResource(R.layout.hint);
		stub.inflate();

		topView = v.findViewById(R.id.top_view);
		topView.setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dropping the task forces onResume to load again.
		loadTask = null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.contextual_category, menu);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Same header offset as in onContextItemSelected.
		int pos = hasHeader ? info.position - 1 : info.position;

		Category cat = adapter.getItem(pos);

		// Showing subcategories is disabled for leaf categories, and parameter search is disabled
		// unless MainActivity.licensed is set.
		if (cat.getChildCount() == 0) {
			menu.findItem(R.id.menu_contex_showsubcat).setEnabled(false);
		}

		if (!MainActivity.licensed) {
			menu.findItem(R.id.menu_contex_startparamsearch).setEnabled(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// parseResponse checks isCancelled and stops adding categories once the task is cancelled.
		if (loadTask != null)
			loadTask.cancel(true);

		// Saved for onResume to restore.
		scrollPosition = getListView().getFirstVisiblePosition();

	}

	/**
	 * Supplies the request URL, JSON parsing and list-footer callbacks for ApiAsyncTask, and
	 * writes its results into the enclosing fragment's fields.
	 */
	public class CategoryLoadTask extends ApiAsyncTask {

		private String url;
		/**
		 * Set only at the end of onFetchFinished. Until then onResume treats the load as incomplete and
		 * starts another.
		 */
		private boolean finished = false;

		public CategoryLoadTask(String url) {
			this.url = url;
		}

		/**
		 * Adds an error footer with the message and a refresh button; the button removes the
		 * footer, empties the adapter and starts a new load. It does nothing when the fragment is
		 * detached.
		 */
		@Override
		protected void showError(String error) {
			final View footer;

			if (getActivity() == null)
				return;

			footer = getActivity().getLayoutInflater().inflate(R.layout.donwload_error,
					null, false);

			TextView textError = footer.findViewById(R.id.textError);
			textError.setText(error);

			Button refresh = footer.findViewById(R.id.refresh);
			refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListView().removeFooterView(footer);
					adapter.setCategories(null);
					loadCategories();
				}
			});

			// Replaces the previous message footer with this one, so at most one message footer
			// from this path stays on the list.
			getListView().removeFooterView(messageView);
			messageView = footer;
			getListView().addFooterView(footer);

		}

		/**
		 * For example, url "uid[]=a" gives "categories/get_multi?uid[]=a&include[]=imagesets".
		 */
		@Override
		protected String buildUrl() {
			return "categories/get_multi?" + url
					+ "&include[]=imagesets";
		}

		@Override
		protected void parseResponse(String response) throws JSONException {
			if (isCancelled())
				return;

			categories = new ArrayList<Category>();

			JSONObject results = new JSONObject(response);

			itemCount = results.length();

			Iterator<String> keys = results.keys();

			while (keys.hasNext()) {

				String uid = keys.next();

				if (isCancelled())
					return;

				Category cat = new Category(results.getJSONObject(uid));

				categories.add(cat);
			}
		}

		@Override
		protected void clearResults() {
			categories = null;
		}

		@Override
		protected void onFetchFinished(int status) {
			if (getActivity() == null)
				return;

			if (status == 0) {
				adapter.setCategories(categories);
			} else {

				try {
					Bundle b = new Bundle();
					b.putString("page", "category");
					b.putString("url", buildUrl());
					AnalyticsUtils.logEventWithBundle(
							getActivity(),
							(status == 2) ? "parsing_exception"
									: "generic_exception", b);
				} catch (Exception e) {
					;
				}
			}

			// The loading footer goes away whatever the status.
			getListView().removeFooterView(loadingView);

			// A successful but empty response gets a non-selectable no-part footer, stored in
			// messageView so the next onFetchStarted removes it.
			if (itemCount == 0 && status == 0) {

				LayoutInflater inflater = getActivity().getLayoutInflater();
				View noPartFooter = inflater.inflate(R.layout.no_part_message,
						null, false);
				messageView = noPartFooter;
				getListView().addFooterView(noPartFooter, null, false);
			}

			// Runs at most once, and only on the root list.
			if (firstLoad && itemCount > 0) {
				animateTopView();
				firstLoad = false;
			}

			// Set last, after the adapter and footers are updated.
			finished = true;
		}

		@Override
		protected void onFetchStarted() {
			// Removing first keeps repeated loads from stacking loading footers, and drops the last
			// load's message. The false flag makes the footer unselectable.
			getListView().removeFooterView(loadingView);
			getListView().removeFooterView(messageView);
			getListView().addFooterView(loadingView, null, false);

		}

		public boolean isFinished() {
			return finished;
		}
	}
}
