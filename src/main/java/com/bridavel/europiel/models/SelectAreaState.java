/*
 * The area is fixed at construction, while the selection flag can be flipped through its setter as
 * the user picks.
 */
package com.bridavel.europiel.models;

/**
 * An area shown in the area picker with its selection flag.
 */
public class SelectAreaState {
    /**
     * Starts at the constructor's value and is the only mutable state here.
     */
    private boolean boolIsSeleted;
    private EuropielArea europielArea;

    public SelectAreaState(boolean boolIsSeleted, EuropielArea europielArea) {
        this.boolIsSeleted = boolIsSeleted;
        this.europielArea = europielArea;
    }

    public EuropielArea getEuropielArea() {
        return europielArea;
    }

    public boolean isBoolIsSeleted() {
        return boolIsSeleted;
    }

    public void setBoolIsSeleted(boolean boolIsSeleted) {
        this.boolIsSeleted = boolIsSeleted;
    }
}
