/*
 * Keeps one vertical list of inflated rows that addItem builds up and that is reused across show
 * calls. Each show wraps the list in a fresh scroll view inside a fresh focusable popup. A row's
 * index is its position at insertion, and a tap passes that index and the constructor's amount to
 * the pick listener. Selection is only visual: selectItem moves the selected state from the
 * previous row to the new one.
 */
package menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltavik.cg.ufa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop-up list of items with an icon, a title and a tick (R.id.chk_icon) that the caller sets.
 * Tapping an item reports it to the pick listener; the list stays open unless asked to close.
 */
public class ItemPickerDialog {

    public interface OnPickListener {
        void onPick(ItemPickerDialog dialog, int item, int amt);
    }

    private final Context context;
    private final LinearLayout list;
    private final List<View> itemViews = new ArrayList<>();
    private OnPickListener pickListener;
    private boolean dismissOnPick;
    /**
     * -1 means no row is selected yet, and selectItem then has nothing to clear.
     */
    private int selectedItem = -1;
    private PopupWindow window;

    /** amount is the count reported with each pick. */
    private final int amount;

    public ItemPickerDialog(Context context, int amount) {
        this.context = context;
        this.amount = amount;
        this.list = new LinearLayout(context);
        this.list.setOrientation(LinearLayout.VERTICAL);
        this.list.setBackgroundColor(Color.WHITE);
    }

    public void addItem(GridItem item) {
        // Read before the add, so the first row gets 0 and the second 1, matching getItemView
        // indexes.
        final int index = itemViews.size();
        View view = LayoutInflater.from(context).inflate(R.layout.item_picker_row, list, false);
        ((ImageView) view.findViewById(R.id.picker_icon)).setImageDrawable(item.getIcon());
        ((TextView) view.findViewById(R.id.picker_title)).setText(item.getTitle());
        view.setOnClickListener(v -> {
            if (pickListener != null) {
                pickListener.onPick(ItemPickerDialog.this, index, amount);
            }
            // window is null before the first show, so no dismiss is tried then.
            if (dismissOnPick && window != null) {
                window.dismiss();
            }
        });
        itemViews.add(view);
        list.addView(view);
    }

    /**
     * Indexes follow insertion order; an index outside the rows makes the list throw
     * IndexOutOfBoundsException.
     */
    public View getItemView(int index) {
        return itemViews.get(index);
    }

    public void setOnPickListener(OnPickListener listener, boolean dismissOnPick) {
        this.pickListener = listener;
        this.dismissOnPick = dismissOnPick;
    }

    /** Marks the item last picked. */
    public void selectItem(int index) {
        // The bounds check keeps the initial -1 from reaching the list.
        if (selectedItem >= 0 && selectedItem < itemViews.size()) {
            itemViews.get(selectedItem).setSelected(false);
        }
        selectedItem = index;
        // index must name an added row, or get throws IndexOutOfBoundsException.
        itemViews.get(index).setSelected(true);
    }

    public void show(View anchor) {
        // On a second show the list is still inside the previous scroll view. A view can have only
        // one parent, so it is detached here before addView.
        if (list.getParent() != null) {
            ((ViewGroup) list.getParent()).removeView(list);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // A new window is created on every show, replacing the reference used by the pick-time
        // dismiss.
        window = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }
}
