/*
 * Carries one app's label, icon, package name and selected mark for a manage-apps row;
 * toApplicationInfo() reduces it to the package-name-only entry that is saved.
 */
package com.renrelin.flashesalerts.callsms.datamodel;

import android.graphics.drawable.Drawable;

/**
 * A launcher app as a row of the manage-apps list shows it.
 */
public class ApplicationInfoToShow {
    private String name;
    private Drawable icon;
    private String packageName;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Keeps only the package name, so two rows for the same package yield equal ApplicationInfo
     * entries whatever their name, icon or mark.
     */
    public ApplicationInfo toApplicationInfo() {
        return new ApplicationInfo(packageName);
    }
}
