/*
 * Shows string tags in gridview_inter_item cells, each with a background color picked from
 * Const.colors by its position.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Const;

import java.util.ArrayList;

public class TagAdapter extends BaseAdapter {

    public ArrayList<String> alls;
    public Context context;

    public TagAdapter(Context con, ArrayList<String> list) {
        this.alls = list;
        this.context = con;
    }


    public int getCount() {
        return alls.size();
    }

    public Object getItem(int position) {
        return alls.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        HomeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HomeViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.gridview_inter_item, null);
            viewHolder.Xingqu_tag_bg = (FrameLayout) (convertView
                    .findViewById(R.id.frame_inter_bg));
            viewHolder.Xingqu_tag_name = (TextView) convertView
                    .findViewById(R.id.inter_text_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HomeViewHolder) convertView.getTag();
        }
        viewHolder.Xingqu_tag_name.setText(alls
                .get(position));
        // The color is set on every bind, so a recycled cell never keeps another tag's color.
        viewHolder.Xingqu_tag_bg.setBackgroundColor(Const.colors[getRadom(position)]);
        return convertView;
    }

    /**
     * Maps a position to a color index from 0 to 6 by adding one and taking the remainder by
     * seven, e.g. position 0 gives 1, 5 gives 6, 6 gives 0 and 7 gives 1; colors therefore repeat
     * every seven tags, and Const.colors must hold at least seven entries.
     */
    public int getRadom(int postion) {
        return (postion + 1) % 7;
    }

    static class HomeViewHolder {
        private TextView Xingqu_tag_name;
        private FrameLayout Xingqu_tag_bg;
    }

}
