package menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ItemMenu or ItemPickerDialog: an id, an optional title and an icon.
 */
public class GridItem {

    private final int id;
    private final String title;
    private final Drawable icon;

    public GridItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public GridItem(int id, Drawable icon) {
        this(id, null, icon);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
