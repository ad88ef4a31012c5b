/*
 * Shows a recipe as a consumption entry. onCreate adapts the shared edit layout: it shows the
 * ingredients and footnote, hides the favorite icon, and turns the next button into a link to the
 * recipe website. retrieveAllData requests the recipe asynchronously. responseReceived stores the
 * result in both mProduct and mRecipe and then calls retrieveAllData again, which now renders the
 * amount and ingredient rows. Saving sends addRecipe; a later ConsumptionList response finishes
 * the activity using the flag that was kept in mContinueWithNextConsumption.
 */
package nl.almelin.eetmeter.activities.consumptionedit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Locale;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Recipe;
import nl.almelin.eetmeter.dataobjects.RecipeIngredient;
import nl.almelin.eetmeter.views.HeaderView;

import org.json.JSONException;

/**
 * Activity to allow editing of a recipe
 */
public class RecipeConsumptionEditActivity extends ConsumptionEditBaseActivity {
    // Bundle Arguments
    public final static String EXTRA_RECIPE_ID = "RecipeConsumptionEditActivity.recipeId";

    private Recipe mRecipe = null;
    private String mRecipeId = null;
    private TableLayout mIngredientsTable = null;
    /**
     * Holds the save's continue flag across the asynchronous addRecipe call until its response
     * arrives.
     */
    private Boolean mContinueWithNextConsumption = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the id is set during the base class's setup.
        mRecipeId = getIntent().getStringExtra(EXTRA_RECIPE_ID);

        super.onCreate(savedInstanceState);

        // Views are looked up after super.onCreate, because this method never sets a layout of its
        // own.
        mIngredientsTable = (TableLayout)findViewById(R.id.consumptionedit_ingredients_list);

        // Show ingredients container
        LinearLayout ingredientsContainer = (LinearLayout)findViewById(R.id.consumptionedit_ingredients_container);
        ingredientsContainer.setVisibility(View.VISIBLE);

        // Make some changes needed for recipe
        TextView lblAmount = (TextView)findViewById(R.id.consumptionedit_amount_description);
        lblAmount.setText(R.string.recipeAmountCaption);

        // No Fav
        ImageView imgFav = (ImageView)findViewById(R.id.consumptionedit_fav_icon);
        imgFav.setVisibility(View.GONE);

        // Set Header text
        HeaderView header = (HeaderView)findViewById(R.id.consumptionedit_product_header);
        header.setText(getResources().getString(R.string.HeaderRecipe));

        // Show footnote
        LinearLayout footnoteContainer = (LinearLayout)findViewById(R.id.consumptionedit_amount_footnote_container);
        footnoteContainer.setVisibility(View.VISIBLE);
        TextView footnote = (TextView)findViewById(R.id.consumptionedit_amount_footnote);
        footnote.setText(R.string.recipeNutritionalValuesNotGuaranteed);

        // Show Button to navigate to website
        Button btnViewRecipe = (Button)findViewById(R.id.consumptionedit_nextbutton);
        btnViewRecipe.setText(R.string.viewOnRecipeSite);
        btnViewRecipe.setVisibility(View.VISIBLE);
        btnViewRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mRecipe.key is read at click time, so nothing happens if the recipe has not
                // loaded yet.
                if (mRecipe == null) {
                    return;
                }
                // The recipe key fills the path, so the link opens that recipe's page.
                String url = String.format("https://www.recipesite.example/recepten/recept/%s.aspx", mRecipe.key);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
    }

    /**
     * Refreshes the amount fields first and then rebuilds the ingredient table from mRecipe.
     */
    private void reloadRecipe() {
        fillAmountData();

        fillIngredientRows();
    }

    protected void fillIngredientRows() {
        // The table is cleared on every call so that repeated loads do not duplicate rows.
        mIngredientsTable.removeAllViews();
        // A missing recipe or an empty ingredient list leaves the table empty, with no total row.
        if (mRecipe != null && !mRecipe.ingredients.isEmpty()) {
            for (RecipeIngredient ingredient : mRecipe.ingredients) {
                TableRow ingredientRow = (TableRow)getLayoutInflater().inflate(R.layout.tablerow_ingredient, null);
                TextView txtIngredientAmount = (TextView)ingredientRow.findViewById(R.id.tablerow_ingredient_amount);
                TextView txtIngredientName = (TextView)ingredientRow.findViewById(R.id.tablerow_ingredient_name);

                // Formats with at most one decimal and drops a trailing zero: 2.0 shows as "2",
                // 1.5 as "1.5", and 0.333 as "0.3".
                DecimalFormat numberFormat = new DecimalFormat("#.#");
                numberFormat.setMinimumFractionDigits(0);
                numberFormat.setMaximumFractionDigits(1);

                txtIngredientAmount.setText(String.format("%s %s", numberFormat.format(ingredient.amount), ingredient.unitName));
                txtIngredientName.setText(ingredient.name);
                mIngredientsTable.addView(ingredientRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }

            TableRow totalRow = (TableRow)getLayoutInflater().inflate(R.layout.tablerow_recipe_total, null);
            TextView txtTotalLabel = (TextView)totalRow.findViewById(R.id.tablerow_recipe_total_description);
            TextView txtTotal = (TextView)totalRow.findViewById(R.id.tablerow_recipe_total_amount);
            txtTotalLabel.setText(R.string.energy);
            // Energy is printed as a whole number, so 450 becomes "450 kcal*"; the asterisk pairs
            // with the footnote shown in onCreate.
            txtTotal.setText(String.format(Locale.getDefault(), "%d kcal*", mRecipe.energy));
            mIngredientsTable.addView(totalRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected String getProductName() {
        // The name is empty until the recipe has arrived.
        return (mRecipe!=null)?mRecipe.name:"";
    }

    @Override
    protected void retrieveAllData() {
        // On the second pass, after responseReceived has stored the recipe, this branch renders
        // it.
        if (mRecipe != null) {
            reloadRecipe();
            return;
        }
        // Without a recipe id, nothing is requested and the screen stays empty.
        if (mRecipeId != null) {
            client().getRecipe(mRecipeId, this);
        }
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        switch (response.responseType) {
            // Treated as completion of the addRecipe save, and it uses the flag stored when the
            // save started.
            case ConsumptionList:
                finishWithSuccess(mContinueWithNextConsumption);
                break;
            case Recipe:
                Recipe recipe = (Recipe)response.item;
                // A null recipe or one without an entityId counts as not found; either way the
                // response is reported as handled.
                if (recipe==null || recipe.entityId == null){
                    productNotFound();
                }
                else {
                    mProduct = recipe;
                    this.mRecipe = recipe;
                    // Re-enters retrieveAllData, which now takes the render branch because mRecipe
                    // is set.
                    retrieveAllData();
                }
                return true;
            default:
                break;
        }
        // Any other response type, and ConsumptionList after finishing, goes to the base class.
        return super.responseReceived(response);
    }

    @Override
    protected void saveConsumption(final Boolean continueWithNextConsumption) {
        mAmount = getFilledInAmount();

        try {
            // The flag is stored before the request, so the response handler sees the value for
            // this save.
            mContinueWithNextConsumption = continueWithNextConsumption;
            client().addRecipe(mRecipeId, mDay, mAmount, mPeriod, this);
        } catch (JSONException e) {
        }
    }

    @Override
    protected boolean isFavorite() {
        // Recipes are never favorites; this matches the hidden favorite icon and the empty
        // saveFavorite.
        return false;
    }

    @Override
    protected void saveFavorite() {
    }
}
