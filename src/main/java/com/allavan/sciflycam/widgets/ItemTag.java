/*
 * Pairs an option string with its integer index in two public mutable fields.
 */
package com.allavan.sciflycam.widgets;

public class ItemTag {
    public String option;
    public int index;

    public ItemTag(String option, int index) {
        this.option = option;
        this.index = index;
    }
}
