/*
 * Immutable description of one tab. All four values are set once in the constructor, and there are
 * no setters. The fragment is held as a Class rather than an instance.
 */
package com.cyrivia.otc.bean;

/**
 * One bottom tab: tag, title, icon and the fragment class it hosts.
 */
public class TabInfo {
    private String tabTag;
    private String title;
    private int icon;
    private Class<?> fragment;

    public TabInfo(String tabTag, String title, int icon, Class<?> fragment) {
        this.tabTag = tabTag;
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
    }

    public String getTabTag() {
        return tabTag;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public Class<?> getFragment() {
        return fragment;
    }
}
