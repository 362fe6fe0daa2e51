/*
 * Holds a titled recommendation made of two text-and-drawable pairs, all set in the constructor.
 * Only the title and the first text have setters, so the drawables and the second text cannot
 * change once the object is built.
 */
package com.bridavel.europiel.models;

import android.graphics.drawable.Drawable;

public class Recomendation
{
    private String strRecomendatoinTitle;
    private String strRecomendation1;
    /**
     * Both Drawable fields keep whatever objects the constructor received; the class itself
     * creates or loads no drawables.
     */
    private Drawable drawableRecomendation1;
    private String strRecomendation2;
    private Drawable drawableRecomendation2;

    /**
     * Reads the same field as getStrRecomendatoinTitle, so either getter returns the same title.
     */
    public String getStrRecomendationTitle()
    {
        return strRecomendatoinTitle;
    }

    public Recomendation(String strRecomendatoinTitle, String strRecomendation1, Drawable drawableRecomendation1, String strRecomendation2, Drawable drawableRecomendation2)
    {
        this.strRecomendatoinTitle = strRecomendatoinTitle;
        this.strRecomendation1 = strRecomendation1;
        this.drawableRecomendation1 = drawableRecomendation1;
        this.strRecomendation2 = strRecomendation2;
        this.drawableRecomendation2 = drawableRecomendation2;
    }

    public String getStrRecomendatoinTitle()
    {
        return strRecomendatoinTitle;
    }

    public void setStrRecomendatoinTitle(String strRecomendatoinTitle)
    {
        this.strRecomendatoinTitle = strRecomendatoinTitle;
    }

    public void setStrRecomendation1(String strRecomendation1)
    {
        this.strRecomendation1 = strRecomendation1;
    }

    public String getStrRecomendation2()
    {
        return strRecomendation2;
    }

    public Drawable getDrawableRecomendation2()
    {
        return drawableRecomendation2;
    }

    public String getStrRecomendation1()
    {
        return strRecomendation1;
    }

    public Drawable getDrawableRecomendation1()
    {
        return drawableRecomendation1;
    }


}
