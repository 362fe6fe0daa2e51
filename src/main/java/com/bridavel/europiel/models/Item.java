/*
 * Declares two methods for implementers: a section flag and a title.
 */
package com.bridavel.europiel.models;

public interface Item {
    boolean isSection();

    String getTitle();
}
