/*
 * Pairs a caption string with the Android Adapter that supplies that section's rows.
 */
package com.elvator.haoyoujie.adapter;

public class Section{String caption;

    public Section(String caption, android.widget.Adapter adapter) {
        this.caption = caption;
        this.adapter = adapter;
    }
    android.widget.Adapter adapter;

}
