/*
 * Builds a popup of square icon cells anew on every show call from the items added so far. The
 * cells are laid out in a grid whose column count depends on orientation. A tap reports the cell's
 * position and item id to the selection listener, then dismisses the popup. Every dismissal of the
 * popup, whether from a tap, an outside touch or back, reaches the dismiss listener.
 */
package menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Small pop-up grid of icons shown next to a button; picking one reports its position and id.
 */
public class ItemMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(ItemMenu menu, int position, int itemId);
    }

    public interface OnMenuDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final int orientation;
    private final List<GridItem> items = new ArrayList<>();
    private int columns = 1;
    private OnItemSelectedListener itemSelectedListener;
    private OnMenuDismissListener dismissListener;
    /**
     * Holds only the popup from the latest show; a tap dismisses that one.
     */
    private PopupWindow window;

    /** orientation 0 lays the items out in rows of columns, otherwise in one column. */
    public ItemMenu(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void setColumns(int columns) {
        // Zero or a negative count becomes 1, so the grid always has at least one column.
        this.columns = Math.max(1, columns);
    }

    public void addItem(GridItem item) {
        items.add(item);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnDismissListener(OnMenuDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show(View anchor) {
        // Each cell is 48 dp square in pixels, for example 144 px at density 3.0.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(context);
        // Example: orientation 0 with 3 columns and 7 items gives rows of 3, 3 and 1. Any other
        // orientation stacks all 7 in one column.
        grid.setColumnCount(orientation == 0 ? columns : 1);
        grid.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            // Copied to a final local so each click lambda keeps its own index.
            final int position = i;
            ImageView icon = new ImageView(context);
            // Only the icon is drawn; an item's title is not shown in this menu.
            icon.setImageDrawable(items.get(i).getIcon());
            icon.setLayoutParams(new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
            icon.setOnClickListener(v -> {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(ItemMenu.this, position, items.get(position).getId());
                }
                window.dismiss();
            });
            grid.addView(icon);
        }
        // The focusable flag, together with the background drawable set below, lets an outside
        // touch or the back key close the popup.
        window = new PopupWindow(grid, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        // Runs on every dismissal path, including the one after a pick, so onDismiss comes after
        // onItemSelected.
        window.setOnDismissListener(() -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        window.showAsDropDown(anchor);
    }
}
