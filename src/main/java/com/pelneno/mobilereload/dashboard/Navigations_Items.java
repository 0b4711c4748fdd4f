package com.pelneno.mobilereload.dashboard;

/**
 * One drawer menu entry: its title and its icon's drawable id.
 */
public class Navigations_Items {

    private String title;
    private Integer icon;

    public Navigations_Items(String title, Integer icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Integer getIcon() {
        return icon;
    }
}
