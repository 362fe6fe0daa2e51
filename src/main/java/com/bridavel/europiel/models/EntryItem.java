package com.bridavel.europiel.models;

/**
 * A row of a sectioned list (an area description).
 */
public class EntryItem implements Item {
    private final String title;

    public EntryItem(String title) {
        this.title = title;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
