package com.jalmevan.appstore.nb.classes;

/**
 * Holds a category, a permission name and its usage text, in constructor argument order.
 */
public class PermissionDetailData {

    private String mPermissionMainName;
    private String mPermissionName;
    private String mPermissionUsage;

    /**
     * The first argument is the category. It is stored as the main name and read back through
     * getCategory.
     */
    public PermissionDetailData(String category,String permission, String usage) {
        mPermissionMainName = category;
        mPermissionName = permission;
        mPermissionUsage = usage;
    }

    public String getCategory() {
        return mPermissionMainName;
    }

    public String getPermission() {
        return mPermissionName;
    }

    public String getUsage() { return mPermissionUsage; }
}
