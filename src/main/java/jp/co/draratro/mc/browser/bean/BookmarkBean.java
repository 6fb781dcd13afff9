/*
 * A plain serializable holder for one record of the Bookmark table, with a getter and a setter for
 * each field. Each setter stores its argument unchanged and each getter returns it, with no
 * checks. Any value, null included, goes through as given. Implementing Serializable lets a whole
 * instance be written and read with Java serialization.
 */
package jp.co.draratro.mc.browser.bean;

import java.io.Serializable;

/**
 * One row of the Bookmark table: a bookmark, or a folder when folder is true. A null folderName
 * means the root.
 */
public class BookmarkBean implements Serializable {

    /**
     * Stays 0 until setId is called. Numeric and boolean fields all take their Java defaults until
     * they are set.
     */
    private long id;
    private String title;
    private String url;
    private String icon;
    private String folderName;
    private String addDateBookmark;
    private String addDateFolder;
    private int shortCutIndex;
    private boolean folder;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getAddDateBookmark() {
        return addDateBookmark;
    }

    public void setAddDateBookmark(String addDateBookmark) {
        this.addDateBookmark = addDateBookmark;
    }

    public String getAddDateFolder() {
        return addDateFolder;
    }

    public void setAddDateFolder(String addDateFolder) {
        this.addDateFolder = addDateFolder;
    }

    public int getShortCutIndex() {
        return shortCutIndex;
    }

    public void setShortCutIndex(int shortCutIndex) {
        this.shortCutIndex = shortCutIndex;
    }

    /**
     * The boolean getter is named getFolder, not isFolder, so callers must use this name.
     */
    public boolean getFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }
}
