/*
 * Lists nutrient values either for one ingredient of a recipe or for the whole recipe, chosen by
 * the "isRecipeImageClick" extra. onCreate shows a non-cancelable dialog and loads the recipe's
 * ingredients from EntityDatabase by "recipeId". For a single ingredient it fills that
 * ingredient's nutrients on the UI thread, sorts them and binds the adapter at once. For the whole
 * recipe NutrientLoadTask gathers each ingredient's nutrients in the background, combines them
 * into totalNutrients, and back on the UI thread names the ingredients that added nothing before
 * binding the list. Either path cancels the dialog once the list is bound.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.ufa.R;

import app.adapters.NutrientAdapter;

import config.AppConfig;
import j2.AppUtils;
import j2.EntityDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import models.Ingredient;
import models.Nutrient;
import m2.RecipeEntity;

public class NutrientValues extends HomeDrawerActivity {

    Bundle args;
    private List baseIngredientIds;
    private int baseIngredientId;
    private TextView ingredientNameView, quantityTitleView, driView;
    private ImageView ingredientImageView;
    private boolean isRecipeImageClick;
    /**
     * Grams of the selected ingredient, read from the "GramEquavalentQuantity" extra; used only on
     * the single-ingredient path.
     */
    private float gramEquivalentQuantity;

    private NutrientAdapter nutrientAdapter;
    private ListView nutrientListView;
    private ArrayList gramQuantities;
    private String pageName, imageName;
    private RecipeEntity recipe;
    /**
     * Starts empty in onCreate and is replaced by NutrientLoadTask with the combined list.
     */
    private List totalNutrients;
    /**
     * Index into the recipe's ingredient list; on the single-ingredient path it must be in range,
     * as it is read there without a check.
     */
    private int selectedIngredientPos;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private int recipeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.setCancelable(false);
        // Shown before the layout is set, and closed with cancel() on either path once the adapter
        // is bound.
        progressDialog.show();
        pageName = "Nutrition";
        args = getIntent().getExtras();
        recipe = new RecipeEntity();
        recipeId = args.getInt("recipeId");
        recipe.setIngredients(EntityDatabase.getInstance(this).getRecipeIngredients(recipeId));
        recipe.setName(args.getString("recipeName"));
        recipe.setImage(args.getString("recipeImage"));
        selectedIngredientPos = args.getInt("selected_ingredient_pos");
        setContentView(R.layout.nutrition_footer_layout);
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        setToolbarTitle("Nutritional Value");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupBannerAd();
        ingredientImageView = (ImageView) findViewById(R.id.ingredient_image_textview);
        ingredientNameView = (TextView) findViewById(R.id.ingredient_textview);
        driView = (TextView) findViewById(R.id.textview_dri);
        nutrientListView = ((ListView) findViewById(android.R.id.list));
        // On ACTION_DOWN the parent is asked not to intercept touches, so drags scroll the list
        // rather than the parent; ACTION_UP lifts that request. Every event is passed to the list
        // itself and then reported as consumed.
        nutrientListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        quantityTitleView = (TextView) findViewById(R.id.quantity_title);
        baseIngredientIds = new ArrayList();
        gramQuantities = new ArrayList();
        totalNutrients = new ArrayList();
        this.baseIngredientId = this.args.getInt("baseingredientid");
        this.gramEquivalentQuantity = this.args.getFloat("GramEquavalentQuantity");
        this.isRecipeImageClick = this.args.getBoolean("isRecipeImageClick");
        if (this.isRecipeImageClick) {
            ((TextView) this.findViewById(R.id.quantity_title)).setText(R.string.qty);
            ((TextView) this.findViewById(R.id.tv_dri)).setText(R.string.dri_title_forRecipe_Nutiriton);
            // Runs on the thread pool executor rather than the default serial one, so it doesn't
            // wait behind other AsyncTasks queued in the app.
            new NutrientLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // These lists hold one id and one quantity here, read back at index 0 for the database
            // lookup below.
            baseIngredientIds.add(baseIngredientId);
            gramQuantities.add(gramEquivalentQuantity);
            // Nutrients are fetched only when the ingredient has none yet; this lookup passes
            // false, where the whole-recipe totals pass true.
            if (((Ingredient) recipe.getIngredients().get(selectedIngredientPos)).getNutrients() == null || ((Ingredient) recipe.getIngredients().get(selectedIngredientPos)).getNutrients().size() == 0) {
                ((Ingredient) recipe.getIngredients().get(selectedIngredientPos)).setNutrients(EntityDatabase.getInstance(getApplicationContext()).getNutrients((Integer) baseIngredientIds.get(0), (Float) gramQuantities.get(0), false));
            }
            // Sorted by name ignoring case and then reversed, giving Z-to-A order; for example
            // "Iron", "protein", "Zinc" end up as Zinc, protein, Iron.
            Collections.sort(((Ingredient) recipe.getIngredients().get(selectedIngredientPos)).getNutrients(), new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    String str1 = ((Nutrient) a).getName();
                    String str2 = ((Nutrient) b).getName();

                    return str1.compareToIgnoreCase(str2);
                }
            });

            Collections.reverse(((Ingredient) recipe.getIngredients().get(selectedIngredientPos)).getNutrients());
            if (((Ingredient) recipe.getIngredients().get(selectedIngredientPos)).getNutrients() != null && ((Ingredient) recipe.getIngredients().get(selectedIngredientPos)).getNutrients().size() != 0) {
                ((Ingredient) recipe.getIngredients().get(selectedIngredientPos)).getNutrients().size();
            }
            nutrientAdapter = new NutrientAdapter(this, this, ((Ingredient) recipe.getIngredients().get(selectedIngredientPos)).getNutrients());
            nutrientListView.setAdapter(nutrientAdapter);
            // The dialog closes here because this path binds synchronously; the whole-recipe path
            // closes it in showUnusedIngredients.
            progressDialog.cancel();
        }
        ingredientNameView.setText(AppUtils.capitalizeWords(recipe.getName(), " "));
        // The lowercased name is both the image key and the file name appended to the local save
        // path.
        imageName = recipe.getImage().toLowerCase();
        final String localImagePath = AppConfig.basePath + getString(R.string.imageSaveLocationPart) + imageName;

        loadCategoryImage(this, ingredientImageView, imageName, localImagePath, true);
    }

    /**
     * The home button finishes the activity; any other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        // Session and page logging run before super.onStart here, and errors from them are
        // printed, not rethrown.
        try {
            AppUtils.getInstance(this).startSession(this);
            AppUtils.getInstance(this).logPageStart(pageName + " page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(this).logPageEnd(pageName + " page");
            AppUtils.getInstance(this).endSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


    class NutrientLoadTask extends AsyncTask {
        /**
         * Ingredients with zero grams or no nutrient rows, collected for the message shown above
         * the list.
         */
        private List unusedIngredients = new ArrayList();
        private List ingredientNutrients = new ArrayList();
        private String unusedIngredientNames = new String();

        /**
         * The first ingredient's list becomes totalNutrients as it is, and each later one is
         * combined into it through Nutrient.merge. An ingredient marked unused is still passed to
         * the merge. Returns null.
         */
        protected String computeNutrients(Void... urls) {
            // If the recipe has no ingredients, totalNutrients keeps the empty list set in
            // onCreate.
            for (int i = 0; i < recipe.getIngredients().size(); i++) {
                ingredientNutrients = EntityDatabase.getInstance(NutrientValues.this).getNutrients(((Ingredient) recipe.getIngredients().get(i)).getId(), ((Ingredient) recipe.getIngredients().get(i)).getGramQuantity(), true);

                if (((Ingredient) recipe.getIngredients().get(i)).getGramQuantity() == 0f || ingredientNutrients == null || ingredientNutrients.size() == 0) {
                    unusedIngredients.add(recipe.getIngredients().get(i));
                }

                // Merge the nutrient values of all ingredients into one list
                totalNutrients = i == 0 ? ingredientNutrients : Nutrient.merge(totalNutrients, ingredientNutrients);
            }

            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute; res is the null returned by
         * computeNutrients.
         */
        protected void showUnusedIngredients(String res) {
            for (int i = 0; i < unusedIngredients.size(); i++) {
                // No separator comes before the first name, " and " before the last and ", "
                // otherwise: two names give "A and B", three give "A, B and C".
                unusedIngredientNames = (i == 0) ?
                        unusedIngredientNames :
                        ((i == unusedIngredients.size() - 1) ? unusedIngredientNames + " and " : unusedIngredientNames + ", ");
                unusedIngredientNames += AppUtils.capitalizeWords(((Ingredient) unusedIngredients.get(i)).getName(), " ");
            }

            // The singular and plural messages differ only in their closing string; with no unused
            // ingredients the message view is collapsed to zero height.
            if (unusedIngredients.size() == 1) {
                driView.setText(getString(R.string.nutrition_not_used_msg1) + " " + unusedIngredientNames + " " + getString(R.string.nutrition_not_used_msg2));
            } else if (unusedIngredients.size() > 1) {
                driView.setText(getString(R.string.nutrition_not_used_msg1) + " " + unusedIngredientNames + " " + getString(R.string.nutrition_not_used_msg3));
            } else {
                driView.setHeight(0);
            }

            quantityTitleView.setText(R.string.qty);

            // Named nutrients sort ascending by name, ignoring case, ahead of ones with a null
            // name, and any pair with a null Nutrient compares equal. After the reverse below,
            // null-named entries come first, then names from Z to A.
            Collections.sort(totalNutrients, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    Nutrient first = (Nutrient) a;
                    Nutrient second = (Nutrient) b;
                    if (first != null && second != null && first.getName() != null && second.getName() != null) {

                        return first.getName().compareToIgnoreCase(second.getName());
                    } else if (first != null && second != null && first.getName() != null && second.getName() == null) {
                        return -1;
                    } else if (first != null && second != null && first.getName() == null && second.getName() != null) {
                        return 1;
                    } else {
                        return 0;
                    }

                }
            });
            Collections.reverse(totalNutrients);
            nutrientAdapter = new NutrientAdapter(NutrientValues.this, NutrientValues.this, totalNutrients);
            nutrientListView.setAdapter(nutrientAdapter);
            progressDialog.cancel();
            super.onPostExecute(res);
        }


        /**
         * Runs computeNutrients on the background thread; the Object signature comes from the raw
         * AsyncTask type.
         */
        protected Object doInBackground(Object[] urls) {
            return computeNutrients();
        }


        /**
         * The cast holds because computeNutrients returns null.
         */
        protected void onPostExecute(Object res) {
            showUnusedIngredients((String) res);
        }

    }

}
