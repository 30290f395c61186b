/*
 * Mutable row model for the restore list, filled through setters. Only getApp_memory computes a
 * value; everything else is returned as stored.
 */
package com.jalmevan.appstore.nb.classes;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * One backed-up APK file in the backup folder. The size is read from the file each time, and
 * checked is the row's selection in the backups list.
 */
public class RestoreModel {
    private Drawable icon;
    private File file;
    private String path;
    private String name;
    private boolean checked = false;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads File.length on every call, so the size follows the file on disk. A deleted file gives
     * 0, and a model with no file set throws NullPointerException.
     */
    public long getApp_memory() {
        return file.length();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
