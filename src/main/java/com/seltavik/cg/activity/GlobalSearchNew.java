/*
 * Runs a text search with an optional category spinner and, outside places-only mode, a dependent
 * subcategory spinner, then shows the results in a RecyclerView. A change of query, category or
 * subcategory, or clearing the query from the toolbar or back button, cancels both tasks and
 * starts a fresh SearchTask 100 ms later on the main thread. SearchTask fills the shared
 * searchResults list in the background and binds it to the list. When AppFlags.placesOnly is set
 * and the query is empty, EntityTask then appends further pages of pageSize rows, each page
 * starting the next through loadMoreEntities. Tapping a row opens a detail or premium screen
 * chosen by the row's view type and unlock state.
 */
package com.seltavik.cg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;

import app.adapters.EntityAdapter;
import app.adapters.SearchResultAdapter;

import config.AppFlags;
import j2.DataManager;
import j2.AppUtils;
import databinding.ActivityGlobalSearchNewBinding;
import models.CategoryItem;
import models.CategoryItem2;
import y2.GlobalSearchViewModel;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchNew extends HomeDrawerActivity {

	/**
	 * Inflated in initBinding, so initBinding must run before any method that touches a view.
	 */
	private ActivityGlobalSearchNewBinding binding;
	private GlobalSearchViewModel viewModel;
	/**
	 * Category list from viewModel.getCategories(null). It is read both to build the spinner
	 * labels and to map a chosen label back to its table name. It may be null, in which case
	 * nothing is observed.
	 */
	private LiveData searchLiveData;
	private Observer resultsObserver;
	/**
	 * Replaced by each SearchTask and appended to by EntityTask. The adapter, index scroller and
	 * click listener are given this same list, so appended pages show after notifyDataSetChanged.
	 */
	private ArrayList searchResults;


	/**
	 * Selected category label, "All" at start, passed to every search call.
	 */
	private String categoryFilter;
	/**
	 * False until the first category selection. The spinner's first callback runs no search and
	 * only sets this to true.
	 */
	private boolean itemClickEnabled;
	/**
	 * Spinner labels. initSearch puts "All" first, so spinner position 0 is "All" and later
	 * positions follow the category order.
	 */
	private ArrayList categoryNames = new ArrayList();
	/**
	 * Count of category names added; the category row is shown only when this is above 1.
	 */
	private int categoryCount = 0;
	private String subCategoryFilter;
	/**
	 * Paging offset. SearchTask resets it to 0 and each EntityTask adds pageSize before fetching,
	 * so the first page is requested at offset 5000.
	 */
	private int offset = 0;
	/**
	 * Rows per page; loadMoreEntities is reached from SearchTask only while this is nonzero.
	 */
	private int pageSize = 5000;
	private ArrayList entitySearchResults;
	/**
	 * Current search text. Paging runs only while it is null or empty.
	 */
	private String query = "";
	private RecyclerView.Adapter resultsAdapter;
	/**
	 * Each AsyncTask instance can execute only once, so a new SearchTask is made for every run.
	 * initFields creates one up front so the first cancel call has an object to act on.
	 */
	private SearchTask searchTask;
	private EntityTask entityTask;
	/**
	 * Set when a row is opened. It is cleared on resume and on category change so the next tap can
	 * open a row again.
	 */
	private boolean doubleClickGuard = false;
	/**
	 * One Bundle is reused for every launch, so a value put for an earlier result stays in it
	 * unless the next launch overwrites that key.
	 */
	private Bundle extras;
	/**
	 * Holds the premium flags read in openResult.
	 */
	private SharedPreferences prefs;
	/**
	 * Subcategory names for the chosen category. Spinner position indexes this list.
	 */
	private ArrayList entityNames;

	//region Setup
	private void setupSearchView() {
		// Every text change stores the query, cancels both tasks and schedules a new search.
		// Returning false leaves SearchView's default handling in place.
		binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newQuery) {

				query = newQuery;
				binding.searchView.setIconified(false);

				// cancel(true) stops a running task from reaching onPostExecute. The catch only
				// logs the error.
				try {
					searchTask.cancel(true);
					entityTask.cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The new search starts 100 ms later on the main thread, and offset is zeroed
				// before it runs.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						offset = 0;
						searchTask = new SearchTask();
						searchTask.execute();
					}
				}, 100);

				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Only stores the text and writes it back without resubmitting (false). The search
				// itself already ran from onQueryTextChange.
				GlobalSearchNew.this.query = query;
				binding.searchView.setQuery(query, false);
				return false;
			}
		});
	}


	/**
	 * Builds a new adapter on every call. For example, "All" plus two categories gives
	 * categoryCount 2, so the row is shown with three entries; with one category or none the row
	 * is hidden.
	 */
	private void updateCategorySpinner() {
		if (categoryCount > 1) {
			binding.categoryLayout.setVisibility(View.VISIBLE);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryNames);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			binding.categorySpinner.setAdapter(spinnerArrayAdapter);
		} else {
			binding.categoryLayout.setVisibility(View.GONE);
		}
	}

	private void initBinding(){

		// Sets the layout as content and returns its binding; the toolbar is wired up right after.
		binding = DataBindingUtil.setContentView(this, R.layout.activity_global_search_new);
			setupToolbar(true, binding.toolbar);
	}

	private void initViewModel(){
		// Scoped to this activity, so the same GlobalSearchViewModel instance survives
		// configuration changes.
		viewModel = new ViewModelProvider(this).get(GlobalSearchViewModel.class);
	}

	private void setupCategorySpinner() {
		binding.categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Switching category re-arms row taps.
				doubleClickGuard = false;

				subCategoryFilter = "All";
				// Position is read straight from categoryNames, so the spinner adapter must be
				// built from that same list.
				categoryFilter = (String) categoryNames.get(position);
				// In places-only mode every selection after the first re-runs the search and keeps
				// the subcategory row hidden.
				if (AppFlags.placesOnly) {
					if (itemClickEnabled) {

						try {
							searchTask.cancel(true);
							entityTask.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								offset = 0;
								searchTask = new SearchTask();
								searchTask.execute();
								binding.subCategoryLayout.setVisibility(View.INVISIBLE);
							}
						}, 100);
					}

				} else if (itemClickEnabled) {
					// For a named category, the label is matched case-insensitively against the
					// category names to find its table name, and the subcategory spinner is
					// loaded. The search then runs from that spinner's selection. If no name
					// matches, entity stays empty and is passed on as is.
					if (!categoryFilter.equalsIgnoreCase("All")) {

						binding.subCategoryLayout.setVisibility(View.VISIBLE);
						String entity = "";
						for (int i = 0; i < ((List) searchLiveData.getValue()).size(); i++) {
							if (categoryFilter.equalsIgnoreCase(((CategoryItem) ((List) searchLiveData.getValue()).get(i)).getName())) {
								entity = ((CategoryItem) ((List) searchLiveData.getValue()).get(i)).getTableName();
								break;
							}
						}

						loadSubCategories(entity);

					} else {
						try {
							searchTask.cancel(true);
							entityTask.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								offset = 0;
								searchTask = new SearchTask();
								searchTask.execute();
								binding.subCategoryLayout.setVisibility(View.INVISIBLE);
							}
						}, 100);

					}
				}

				// Set after the branches, so only the initial automatic selection is skipped.
				itemClickEnabled = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	/**
	 * Attached again each time loadSubCategories sets a new adapter. Every selection, including
	 * the automatic one after the adapter is set, stores the filter and re-runs the search.
	 */
	private void setupEntitySpinner() {

		binding.subCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// entityNames backs this spinner's adapter, so position indexes it directly.
				subCategoryFilter = (String) entityNames.get(position);
				try {
					searchTask.cancel(true);
					entityTask.cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						offset = 0;
						searchTask = new SearchTask();
						searchTask.execute();
					}
				}, 100);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	/**
	 * A non-empty query is cleared and the search re-run, so the toolbar's up button first empties
	 * the field. It leaves the screen only when the field is already empty.
	 */
	private void setupNavigation() {

		binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (query != null && !query.equalsIgnoreCase("")) {
					binding.searchView.setQuery("", false);
					binding.searchView.setIconified(false);
					binding.searchView.clearFocus();

					try {
						searchTask.cancel(true);
						entityTask.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							offset = 0;
							searchTask = new SearchTask();
							searchTask.execute();
						}
					}, 100);
				} else {
					onBackPressed();
				}
			}
		});
	}


	//endregion

	//region Methods
	private void initFields(){
		// Tasks and prefs are created here, before initSearch calls cancel on the tasks and before
		// openResult reads the premium flags.
		drawerToggleEnabled = false;
		flyerEnabled = false;
		extras = new Bundle();
		prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		searchTask = new SearchTask();
		entityTask = new EntityTask();
	}

	private void initSearch(){
		setToolbarTitle("Search");
		setupBannerAd();
		binding.searchView.setIconified(false);
		binding.searchView.clearFocus();
		binding.searchView.setQueryHint("Search");
		binding.subCategoryLayout.setVisibility(View.INVISIBLE);
		binding.loadMoreProgress.setVisibility(View.GONE);
		binding.emptyView.setVisibility(View.GONE);
		categoryFilter = "All";
		// The observer fills the spinner when categories arrive. With null LiveData the spinner
		// keeps only "All" and stays hidden.
		searchLiveData = viewModel.getCategories(null);
		// Added before any category so that "All" sits at spinner position 0.
		categoryNames.add("All");
		resultsObserver = o -> {
			populateCategories((List) o);
		};
		if(searchLiveData != null){
			searchLiveData.observe(this, resultsObserver);
		}
		// Arms the skip of the first category callback.
		itemClickEnabled = false;
		subCategoryFilter = "All";

		// offset is zeroed and both tasks are cancelled before the first search is posted.
		try {
			offset = 0;
			searchTask.cancel(true);
			entityTask.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The first search runs 100 ms after setup.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				searchTask = new SearchTask();
				searchTask.execute();
			}
		}, 100);

	}

	/**
	 * The subcategory listener is not set here; loadSubCategories attaches it once a category is
	 * chosen.
	 */
	private void setupListeners(){
		setupNavigation();
		setupCategorySpinner();
		setupSearchView();

	}
	/**
	 * Names are read from searchLiveData's current value, appended after "All" in formatted form,
	 * and counted. The spinner is rebuilt after each one. A later emission appends its names after
	 * the existing ones.
	 */
	private void populateCategories(List list) {
		if (list != null) {
			for (int i = 0; i < ((List) searchLiveData.getValue()).size(); i++) {
				categoryNames.add(AppUtils.formatText(((CategoryItem) ((List) searchLiveData.getValue())
						.get(i)).getName()));
				categoryCount++;
				updateCategorySpinner();
			}
		}
	}


	/**
	 * Loads the subcategory names for the given table and sets them as the spinner's adapter.
	 * Setting an adapter on a Spinner with a listener fires a selection, and through
	 * setupEntitySpinner that runs the search.
	 */
	private void loadSubCategories(String entity) {

		DataManager db = new DataManager();
		entityNames = db.getEntityNames(entity);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				GlobalSearchNew.this, android.R.layout.simple_spinner_item,
				entityNames);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		binding.subCategorySpinner.setAdapter(spinnerArrayAdapter);

		setupEntitySpinner();

	}

	/**
	 * Method to redirect to required detail page from the result
	 */

	private void openResult(final ArrayList searchResults, final int position, View view) {
		// Focus is cleared so the keyboard closes before leaving.
		binding.searchView.clearFocus();
		// Places-only mode goes straight to the map detail when is_premium_all is set or the row
		// is unlocked; any other row goes to PremiumActivity.
		if (AppFlags.placesOnly) {
			if (prefs.getBoolean("is_premium_all", false) || ((CategoryItem2) searchResults.get(position)).isUnlocked()) {

				// The tapped view blinks first, and navigation happens in onAnimationEnd, so the
				// new screen opens only after the blink finishes.
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);

				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent i = new Intent(GlobalSearchNew.this, MapViewDetailActivityNew.class);
						// The same five keys are sent to the detail screens. selected_subcat
						// carries the row's catName, and intent_from_search marks the launch as
						// coming from search.
						extras.putInt("term_id", ((CategoryItem2) searchResults.get(position)).getTermId());
						extras.putString("term_name", ((CategoryItem2) searchResults.get(position)).getTermName());
						extras.putString("table_name", ((CategoryItem2) searchResults.get(position)).getTableName());
						extras.putString("catName", ((CategoryItem2) searchResults.get(position)).getCatName());
						extras.putString("selected_subcat", ((CategoryItem2) searchResults.get(position)).getCatName());
						extras.putBoolean("intent_from_search", true);
						i.putExtras(extras);
						startActivity(i);
					}
				});

				view.startAnimation(anim);

			} else {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent i = new Intent(GlobalSearchNew.this,
								PremiumActivity.class);
						startActivity(i);
					}
				});
				view.startAnimation(anim);
			}
		} else {
			// Outside places-only mode the row's detail view type picks the screen. map_view also
			// accepts is_premium_place, list_view has no premium check, food_view accepts
			// is_premium_recipe, and route_view needs a network. Any other type opens nothing, and
			// doubleClickGuard stays set until the next tap, resume or category change.
			if ("map_view".equalsIgnoreCase(((CategoryItem2) searchResults.get(position)).getDetailViewType())) {
				if (prefs.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_place", false) || ((CategoryItem2) searchResults.get(position)).isUnlocked()) {

					Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);

					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Intent i = new Intent(GlobalSearchNew.this, MapViewDetailActivityNew.class);
							extras.putInt("term_id", ((CategoryItem2) searchResults.get(position)).getTermId());
							extras.putString("term_name", ((CategoryItem2) searchResults.get(position)).getTermName());
							extras.putString("table_name", ((CategoryItem2) searchResults.get(position)).getTableName());
							extras.putString("catName", ((CategoryItem2) searchResults.get(position)).getCatName());
							extras.putString("selected_subcat", ((CategoryItem2) searchResults.get(position)).getCatName());
							extras.putBoolean("intent_from_search", true);
							i.putExtras(extras);
							startActivity(i);
						}
					});

					view.startAnimation(anim);

				} else {
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Intent i = new Intent(GlobalSearchNew.this,
									PremiumActivity.class);
							startActivity(i);
						}
					});
					view.startAnimation(anim);
				}
			} else if ("list_view"
					.equalsIgnoreCase(((CategoryItem2) searchResults.get(position))
							.getDetailViewType())) {

				Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);

				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						Intent i = new Intent(GlobalSearchNew.this,
								ListViewDetailActivity.class);
						extras.putInt("term_id",
								((CategoryItem2) searchResults.get(position))
										.getTermId());
						extras.putString("term_name",
								((CategoryItem2) searchResults.get(position))
										.getTermName());
						extras.putString("table_name",
								((CategoryItem2) searchResults.get(position))
										.getTableName());
						extras.putString("catName",
								((CategoryItem2) searchResults.get(position))
										.getCatName());
						extras.putString("selected_subcat",
								((CategoryItem2) searchResults.get(position))
										.getCatName());
						i.putExtras(extras);
						startActivity(i);

					}
				});

				view.startAnimation(anim);

			} else if ("food_view".equalsIgnoreCase(((CategoryItem2) searchResults
					.get(position)).getDetailViewType())) {

				if (prefs.getBoolean("is_premium_all", false)
						|| prefs.getBoolean("is_premium_recipe", false)
						|| ((CategoryItem2) searchResults.get(position)).isUnlocked()) {

					Animation anim = AnimationUtils.loadAnimation(this,
							R.anim.blink);

					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Intent i = new Intent(GlobalSearchNew.this,
									FoodDetailViewActivity.class);
							extras.putInt(
									"term_id",
									((CategoryItem2) searchResults
											.get(position)).getTermId());
							extras.putString(
									"term_name",
									((CategoryItem2) searchResults
											.get(position)).getTermName());
							extras.putString(
									"table_name",
									((CategoryItem2) searchResults
											.get(position)).getTableName());
							extras.putString(
									"catName",
									((CategoryItem2) searchResults
											.get(position)).getCatName());
							extras.putString(
									"selected_subcat",
									((CategoryItem2) searchResults
											.get(position)).getCatName());
							i.putExtras(extras);
							startActivity(i);
						}
					});

					view.startAnimation(anim);

				} else {

					Animation anim = AnimationUtils.loadAnimation(this,
							R.anim.blink);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Intent i = new Intent(GlobalSearchNew.this,
									PremiumActivity.class);
							startActivity(i);

						}
					});
					view.startAnimation(anim);
				}
			} else if ("route_view"
					.equalsIgnoreCase(((CategoryItem2) searchResults.get(position))
							.getDetailViewType())) {

				// With no network nothing opens. The only other route-specific step is term_image
				// added to the extras.
				if (AppUtils.isNetworkAvailable(this, Boolean.TRUE, null)) {

					Animation anim = AnimationUtils.loadAnimation(this,
							R.anim.blink);

					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Intent i = new Intent(GlobalSearchNew.this, RouteDetailViewActivity.class);
							extras.putInt("term_id", ((CategoryItem2) searchResults.get(position)).getTermId());
							extras.putString("term_name", ((CategoryItem2) searchResults.get(position)).getTermName());
							extras.putString("table_name", ((CategoryItem2) searchResults.get(position)).getTableName());
							extras.putString("catName", ((CategoryItem2) searchResults.get(position)).getCatName());
							// Only the route screen receives term_image.
							extras.putString("term_image", ((CategoryItem2) searchResults.get(position)).getTermImage());
							extras.putString("selected_subcat", ((CategoryItem2) searchResults.get(position)).getCatName());
							i.putExtras(extras);
							startActivity(i);

						}
					});

					view.startAnimation(anim);

				}

			}

		}

	}

	//endregion

	//region Activity Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. Fields and tasks come first, then the binding, then the view model that
		// initSearch queries. Listeners are attached last, after the initial state is set.
		super.onCreate(savedInstanceState);
		initFields();
		initBinding();
		initViewModel();
		initSearch();
		setupListeners();
	}

	@Override
	public void onBackPressed() {

		// Back with text clears it and re-runs the search instead of leaving.
		if (query != null && !query.equalsIgnoreCase("")) {
			query = "";
			binding.searchView.setQuery(query, false);
			binding.searchView.setIconified(false);
			binding.searchView.clearFocus();

			try {
				searchTask.cancel(true);
				entityTask.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					offset = 0;
					searchTask = new SearchTask();
					searchTask.execute();
				}
			}, 100);

		} else {
			// On leaving, both tasks are cancelled so their onPostExecute does not run afterwards.
			super.onBackPressed();

			try {
				searchTask.cancel(true);
				entityTask.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			offset = 0;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Double Click : Global Search : onResume");
		// Returning from a detail screen re-arms row taps.
		doubleClickGuard = false;
	}

	//endregion

	//region Data Load Methods
	private class SearchTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Passed to the data calls as their fourth argument. It starts false and is set true just
		 * before the suggestion query.
		 */
		boolean suggestionsAdded = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The category spinner stays disabled until onPostExecute re-enables it.
			binding.categorySpinner.setEnabled(false);
			offset = 0;
			binding.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The subcategory list is read again on every run.
			ArrayList subCatList = new DataManager(true).getSubCategoryList();
			searchResults = new ArrayList<>();
			offset = 0;
			// Places-only mode uses searchWithLimit capped at pageSize. Otherwise search also
			// applies subCategoryFilter.
			searchResults = (AppFlags.placesOnly) ? DataManager.getInstance().searchWithLimit(query, categoryFilter, suggestionsAdded, subCatList, pageSize)
					: DataManager.getInstance().search(query, categoryFilter, subCategoryFilter, false, subCatList);

			// With 15 or fewer results a second query adds suggestions: a header row, then the
			// suggestions whose term names match no result. For example, 3 results and 10
			// suggestions sharing 2 names give 3 results, the header and 8 suggestions, 12 rows in
			// all.
			if (searchResults.size() <= 15) {
				suggestionsAdded = true;
				ArrayList<CategoryItem2> suggestionsList = new ArrayList<>();
				suggestionsList = (AppFlags.placesOnly) ? DataManager.getInstance().searchWithLimit(query, categoryFilter, suggestionsAdded, subCatList, pageSize)
						: DataManager.getInstance().search(query, categoryFilter, subCategoryFilter, suggestionsAdded, subCatList);
				CategoryItem2 suggestionItem = new CategoryItem2();
				suggestionItem.setTermName(getString(R.string.suggestionString));
				// A suggestion is dropped when its term name equals any result's; i-- rechecks the
				// index that the removal shifted into.
				for(int j=0;j<searchResults.size();j++){
					for (int i = 0; i < suggestionsList.size(); i++) {
						if (suggestionsList.get(i).getTermName().equals(((CategoryItem2) searchResults.get(j)).getTermName())) {
							suggestionsList.remove(i);
							i--;
						}
					}
				}
				if (suggestionsList != null || suggestionsList.size() != 0)
					searchResults.add(suggestionItem);
				// With no suggestions left, the header is taken out again. If the results are
				// empty too, a single row flagged by setNoData stands for them, and onPostExecute
				// shows the empty view instead of the list.
				if (suggestionsList == null || suggestionsList.size() == 0) {
					searchResults.remove(suggestionItem);
					if (searchResults == null || searchResults.size() == 0) {
						suggestionItem.setTermName(getString(R.string.no_data_found));
						suggestionItem.setNoData(true);
						searchResults.add(suggestionItem);
					}
				}

				// Suggestions go after the header, or after the "no data" row when there are no
				// results.
				searchResults.addAll(suggestionsList);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			binding.progressBar.setVisibility(View.GONE);

			// The "no data" row alone means nothing was found: the empty view shows instead of the list.
			if (searchResults != null && searchResults.size() > 0 && !((CategoryItem2) searchResults.get(0)).isNoData()) {
				System.out.println("Search LoadDataAsync : size : "
						+ searchResults.size());
				binding.emptyView.setVisibility(View.GONE);
				binding.recyclerView
						.setVisibility(View.VISIBLE);

				// Ignores taps on the header rows and repeated taps until the next resume
				EntityAdapter.ItemClickListener listener = (view, position) -> {
					try {
						if ((!doubleClickGuard)
								&& (!getString(R.string.suggestionString).equals(((CategoryItem2) searchResults
								.get(position)).getTermName()))
								&& (!getString(R.string.no_data_found).equals(((CategoryItem2) searchResults
								.get(position)).getTermName()))) {
							doubleClickGuard = true;
							openResult(searchResults, position, view);
						} else {
							doubleClickGuard = false;
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						doubleClickGuard = false;
					}
				};

				// A new adapter and layout manager are made on every search, so the list starts
				// again at the top.
				binding.recyclerView.setHasFixedSize(true);
				binding.recyclerView.setVisibility(View.VISIBLE);

				resultsAdapter = new SearchResultAdapter(
						GlobalSearchNew.this, searchResults, listener);

				// The index scroller is given the same list as the adapter.
				binding.indexScroller.setupWithAdapter(binding.recyclerView,searchResults);

				LinearLayoutManager mLayoutManager = new LinearLayoutManager(
						GlobalSearchNew.this);
				binding.recyclerView
						.setLayoutManager(mLayoutManager);

				binding.recyclerView
						.setAdapter(resultsAdapter);

				// In places-only mode this starts paging; loadMoreEntities proceeds only for an
				// empty query.
				if (pageSize != 0) {
					if (AppFlags.placesOnly)
						loadMoreEntities();
				}


			} else {
				binding.recyclerView.setVisibility(View.GONE);
				binding.emptyView.setVisibility(View.VISIBLE);
			}
			binding.categorySpinner.setEnabled(true);
		}

	}

	/**
	 * Continues paging while searchResults.size() >= offset - 1000. For example, with 5000 initial
	 * rows, the first page (offset 5000) adds 3000, and 8000 >= 4000 starts a page at 10000. If
	 * that page adds nothing, 8000 >= 9000 fails and paging stops.
	 */
	private void loadMoreEntities() {
		if (query == null
				|| query.equalsIgnoreCase("")) {
			if (offset == 0) {
				if (AppFlags.placesOnly) {
					entityTask = new EntityTask();
					entityTask.execute();
				}
			} else if (offset != 0) {
				if (searchResults.size() >= offset - 1000) {
					if (AppFlags.placesOnly) {
						entityTask = new EntityTask();
						entityTask.execute();
					}
				}
			}
		}
	}

	private class EntityTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Passed as the fourth argument of searchPaged; it is never changed.
		 */
		boolean includeAll = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// offset advances before the fetch, so each page's offset is one pageSize beyond the
			// last.
			offset = offset + pageSize;
			binding.loadMoreProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList subCatList = new DataManager(true).getSubCategoryList();
			// Fetches up to pageSize rows starting at offset for the current query and category.
			entitySearchResults = DataManager
					.getInstance()
					.searchPaged(query, categoryFilter, includeAll, subCatList, pageSize, offset);
			if (offset <= 2000) {

				for(int j=0;j<searchResults.size();j++){
					for (int i = 0; i < entitySearchResults.size(); i++) {
						if (((CategoryItem2) entitySearchResults.get(i)).getTermName().equals(((CategoryItem2) searchResults.get(j)).getTermName())) {
							entitySearchResults.remove(i);
						}
					}
				}

			}

			System.out
					.println("Search LoadDataAsync : entity search list size : Refresh : "
							+ entitySearchResults.size()
					);
			System.out
					.println("Search LoadDataAsync : entity search list size Offset : "
							+ offset);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A page cancelled by a new search hides the progress its onPreExecute showed.
			binding.loadMoreProgress.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			binding.loadMoreProgress.setVisibility(View.GONE);

			// Pages are merged only while the query is still empty, so a page finishing after the
			// user starts typing is dropped.
			if (entitySearchResults != null
					&& entitySearchResults.size() > 0) {
				if (query == null
						|| query.equalsIgnoreCase("")) {
					searchResults
							.addAll(entitySearchResults);
					// searchResults is the adapter's own list, so notifying is enough for the new
					// rows to appear.
					resultsAdapter.notifyDataSetChanged();

					System.out
							.println("Search LoadDataAsync : size : post execute"
									+ searchResults.size());

				}
			}
			// Called even for an empty page; loadMoreEntities decides from offset and the list
			// size whether another page runs.
			loadMoreEntities();

		}

	}

	//endregion

}
