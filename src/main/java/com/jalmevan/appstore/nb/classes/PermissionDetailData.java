/*
 * Holds one permission's category, name and usage text, set once by the constructor and read
 * through getters, with no setters.
 */
package com.jalmevan.appstore.nb.classes;

public class PermissionDetailData {

    private String mCategory;
    private String mPermissionName;
    private String mPermissionUsage;

    /**
     * The first argument is the category, read back through getCategory.
     */
    public PermissionDetailData(String category,String permission, String usage) {
        mCategory = category;
        mPermissionName = permission;
        mPermissionUsage = usage;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getPermission() {
        return mPermissionName;
    }

    /**
     * Returns the usage text exactly as given to the constructor, so null stays null.
     */
    public String getUsage() { return mPermissionUsage; }
}
