/*
 * Read-only set of three int colour values (basic, darkened and lightened); there are no setters,
 * so the values are filled only from outside the class.
 */
package com.jalmeria.instantfeedback.model;

public class Colors {
    private int basic_colour;
    private int darken_basic_colour;
    private int lighten_basic_colour;

    public int getBasicColour() {
        return basic_colour;
    }

    public int getDarkenBasicColour() {
        return darken_basic_colour;
    }

    public int getLightenBasicColour() {
        return lighten_basic_colour;
    }
}
