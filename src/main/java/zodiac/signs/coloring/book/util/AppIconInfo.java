/*
 * Mutable holder for one app's icon drawable, label, package name and description, with plain
 * getters and setters that neither validate nor set defaults, so each field reads as null until
 * its setter runs.
 */
package zodiac.signs.coloring.book.util;

import android.graphics.drawable.Drawable;

public class AppIconInfo {
    private Drawable icon;
    private String label;
    private String packageName;
    private String description;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
