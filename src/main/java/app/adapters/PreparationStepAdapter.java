/*
 * Feeds a list view with the preparation steps being written on the contribution screen, numbering
 * rows from one and giving each a delete button. Delete asks the hosting ContributionActivity to
 * remove the step at that position, so the context must be that activity.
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

import models.PreparationStep;

public class PreparationStepAdapter extends BaseAdapter {

    private Context context;
    private List steps;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private PreparationStepHolder holder;

    public PreparationStepAdapter(Context context, List steps) {
        this.context = context;
        this.steps = steps;
    }


    @Override
    public PreparationStep getItem(int i) {
        return (PreparationStep) steps.get(i);
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row brings its holder in the tag, which replaces the new one made here.
        holder = new PreparationStepHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.one_item_preparation_step_contribute, null);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
            holder.deleteButton = (Button) convertView.findViewById(R.id.delete);
            holder.stepView = (TextView) convertView.findViewById(R.id.step);
            convertView.setTag(holder);
        } else {
            holder = (PreparationStepHolder) convertView.getTag();
        }


        holder.descriptionView.setText(((PreparationStep) steps.get(position)).getDescription());
        // The number comes from the position, not the step, so position 0 shows 1 and the rows
        // renumber when the list is drawn again after a removal.
        holder.stepView.setText("" + (position + 1));
        // The listener is set on each bind, so a recycled row removes the step it shows now.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContributionActivity) context).removePreparationStep(position);
            }
        });
        return convertView;
    }


    class PreparationStepHolder {
        TextView descriptionView;
        TextView stepView;
        Button deleteButton;
    }
}
