package com.bridavel.europiel.custom_views;

/**
 * The same circular crop as PicassoCircleTransformation, under the name some callers use.
 */
public class CircleTransformation extends PicassoCircleTransformation {
}
