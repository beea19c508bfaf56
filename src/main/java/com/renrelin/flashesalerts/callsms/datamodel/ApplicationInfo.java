package com.renrelin.flashesalerts.callsms.datamodel;

/**
 * An app the user picked for notification flashes, as saved in the Gson JSON list under
 * "apps_list". Two entries are equal when their package names are.
 */
public class ApplicationInfo {
    private String packageName;

    public ApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationInfo && packageName.equals(((ApplicationInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
