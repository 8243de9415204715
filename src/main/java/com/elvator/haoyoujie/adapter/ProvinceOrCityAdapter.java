/*
 * Lists Entry items in the supplied text layout, where ArrayAdapter shows each item's toString;
 * the list field points at the same list the adapter displays.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elvator.haoyoujie.bean.Entry;

import java.util.List;

public class ProvinceOrCityAdapter extends ArrayAdapter<Entry> {
    List<Entry> list;

    public ProvinceOrCityAdapter(Context context, int textViewResourceId,
            List<Entry> objects) {
        super(context, textViewResourceId, objects);
        list = objects;

    }
}
