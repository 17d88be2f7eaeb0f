/*
 * Fills a ListView with Nutrient rows, each showing a name, a value with its unit, and a DRI
 * entry. getView reuses recycled rows, applies the row colours again, formats the name through
 * AppUtils.formatText and trims the value to two decimal places. Values that are null or "-" are
 * shown without a unit, and a blank DRI is shown as "-". Items must be Nutrient objects, since
 * every lookup casts to that type.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.ufa.R;

import java.util.List;
import java.util.Locale;

import models.Nutrient;
import j2.AppUtils;

public class NutrientAdapter extends BaseAdapter
{
    private Context context;
    List items;
    private NutrientValues activity;

    public NutrientAdapter(Context ctx, NutrientValues activity, List nutrientAmounts)
    {
        this.activity = activity;
        this.items = nutrientAmounts;
        this.context = ctx;
    }

    public int getCount()
    {
        return this.items.size();
    }

    public Object getItem(int i)
    {
        return this.items.get(i);
    }

    public long getItemId(int i)
    {
        // The row id is simply its position.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        if (view == null)
        {
            // New rows are inflated from the activity's application context with no parent, so the
            // layout's root params are not used.
            view = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.one_nutrient_layout, null);
        }
        TextView nutrient_name = (TextView) view.findViewById(R.id.nutrition_name);
        TextView nutrient_value = (TextView) view.findViewById(R.id.nutrition_value);
        TextView nutrition_dri = (TextView) view.findViewById(R.id.nutrition_dri);
        CardView card_layout = (CardView) view.findViewById(R.id.card_layout);
        LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_main);


        // Colours are set again on every call, so a recycled row shows the same colours as a new
        // one.
        card_layout.setCardBackgroundColor(context.getResources().getColor(R.color.bg_color_white_darkGrey));
        nutrient_name.setTextColor(context.getResources().getColor(R.color.text_color_black_white));
        nutrient_value.setTextColor(context.getResources().getColor(R.color.text_color_darkGrey_lightGrey));
        nutrition_dri.setTextColor(context.getResources().getColor(R.color.text_color_darkGrey_lightGrey));


        nutrient_name.setText(AppUtils.formatText(((Nutrient) this.items.get(i)).getName()));
        System.out.println("Nutrient Name : " + ((Nutrient) this.items.get(i)).getName());
        String nutri_text;
        // A missing value or a "-" placeholder is shown as it is, with no unit appended.
        if (((Nutrient) this.items.get(i)).getValue() == null || ((Nutrient) this.items.get(i)).getValue().equalsIgnoreCase("-"))
        {
            nutri_text = ((Nutrient) this.items.get(i)).getValue();
        }
        else
        {
            String strValue = ((Nutrient) this.items.get(i)).getValue();
            if (strValue != null)
            {
                // "12.3456" is cut to "12.34" (truncated, not rounded), "12.3" is reformatted to
                // "12.30", and "12.34", "12" and "12." are left unchanged.
                int decimalIndex = strValue.indexOf(".");
                if (decimalIndex != -1)
                {
                    String decimalPart = strValue.substring(decimalIndex + 1);
                    if (decimalPart.length() > 2)
                    {
                        strValue = strValue.substring(0, decimalIndex + 3);
                    }
                    else if (decimalPart.length() == 1)
                    {
                        // Locale.ENGLISH keeps the decimal separator a dot whatever the device
                        // locale is.
                        strValue = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(strValue));
                    }
                }
            }
            // For a value "12.30" and unit "mg" this gives "12.30 (mg)".
            nutri_text = strValue + " (" + ((Nutrient) this.items.get(i)).getUnit() + ")";
        }
        nutrient_value.setText(nutri_text);
        // A DRI that is null, empty or only whitespace is shown as "-".
        if (((Nutrient) this.items.get(i)).getDri() == null || ((Nutrient) this.items.get(i)).getDri().trim().equalsIgnoreCase(""))
        {
            nutrition_dri.setText("-");
        }
        else
        {
            nutrition_dri.setText(((Nutrient) this.items.get(i)).getDri());
        }
        return view;
    }
}
