package com.bridavel.europiel.models;

/**
 * A section header of a sectioned list, e.g. "CITA A 1 MES".
 */
public class SectionItem implements Item {
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
