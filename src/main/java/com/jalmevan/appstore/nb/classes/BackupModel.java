/*
 * Mutable holder for one row of the take-backup list. The screen fills it through the setters and
 * reads the name, version, icon, file and the two flags back when it binds or acts on the row.
 */
package com.jalmevan.appstore.nb.classes;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * One installed app on the take-backup screen. file is the app's installed APK, exist is set when
 * a backup of it is found, and checked is the row's selection.
 */
public class BackupModel {
    private String app_name;
    private String packageName;
    private String version_name;
    private int version_code;
    private Drawable app_icon;
    private File file;
    /**
     * Both flags start false, so a new model counts as not backed up and not selected until the
     * screen sets them.
     */
    private boolean exist = false;
    private boolean checked = false;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public Drawable getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(Drawable app_icon) {
        this.app_icon = app_icon;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
