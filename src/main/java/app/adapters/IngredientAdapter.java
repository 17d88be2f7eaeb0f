/*
 * Feeds a list view with one row per ingredient, showing its name, quantity and unit beside a
 * delete button. Pressing delete asks the hosting ContributionActivity to remove the ingredient at
 * that row's position, so the context must be that activity.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.ufa.R;

import java.util.List;

import models.Ingredient;

public class IngredientAdapter extends BaseAdapter {

    private Context context;
    private List ingredients;
    /**
     * Reassigned on every getView call; it only holds the holder of the row being bound.
     */
    private IngredientHolder holder;

    public IngredientAdapter(Context context, List ingredients) {
        this.context = context;
        this.ingredients = ingredients;
    }

    @Override
    public Ingredient getItem(int i) {
        return (Ingredient) ingredients.get(i);
    }

    @Override
    public int getCount() {
        return ingredients.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row brings its holder in the tag, and the new holder made here is then
        // replaced by it.
        holder = new IngredientHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.one_item_ingredient_contribute, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.ingredient_name);
            holder.quantityView = (TextView) convertView.findViewById(R.id.ingredient_quantity);
            holder.unitView = (TextView) convertView.findViewById(R.id.ingredient_unit);
            holder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);

            // The tag carries the holder so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (IngredientHolder) convertView.getTag();
        }


        holder.nameView.setText(((Ingredient) ingredients.get(position)).getName());
        holder.quantityView.setText(((Ingredient) ingredients.get(position)).getQuantity());
        holder.unitView.setText(((Ingredient) ingredients.get(position)).getUnit());
        // The listener is set again on each bind, so a recycled row deletes the ingredient now
        // shown in it, not the one it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContributionActivity) context).removeIngredient(position);
            }
        });
        return convertView;
    }


    class IngredientHolder {
        TextView nameView;
        TextView unitView;
        TextView quantityView;
        Button deleteButton;
    }
}
