/*
 * Turns a list of sections into a paged panel in which each section becomes one GridView showing
 * that section's own adapter. The layout depends on the face type passed in: DEFAULT_FACE gets a
 * fixed-height grid with 7 stretched columns, and any other type gets 4 columns with spacing. A
 * click on a grid cell goes to the GridViewListener as the adapter's face type, the clicked view
 * and the cell's position inside that section. The listener is read at click time, so setListener
 * can be called before or after views are built.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.elvator.haoyoujie.widget.FaceLayout;
import com.elvator.haoyoujied.util.ToolUtils;

import java.util.List;

public class ExpressSetAdapter extends BaseAdapter {
    Context ctx;
    List<com.elvator.haoyoujie.bean.Section> list;
    FaceLayout.FACE_TYPE face;
    GridViewListener   listener;

    public GridViewListener getListener() {

        return listener;
    }

    public void setListener(GridViewListener listener) {

        this.listener = listener;
    }

    public interface GridViewListener {

        public void onClick(FaceLayout.FACE_TYPE type, View v, int position);
    }

    /**
     * These defaults are replaced in the constructor by 5 dp and 180 dp converted to pixels.
     */
    int space = 5;
    int height = 190;

    public ExpressSetAdapter(Context ctx, List<com.elvator.haoyoujie.bean.Section> list, FaceLayout.FACE_TYPE face) {

        this.ctx = ctx;
        this.list = list;
        this.face = face;
        space = ToolUtils.dip2px(ctx, 5);
        height = ToolUtils.dip2px(ctx, 180);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridView gv = null;
        if (convertView == null) {
            gv = new GridView(ctx);
        } else {
            gv = (GridView) convertView;
        }
        // The face type is fixed for the adapter's lifetime, so a recycled GridView always goes
        // through the same branch and keeps a consistent configuration.
        if (face == FaceLayout.FACE_TYPE.DEFAULT_FACE) {
            gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            gv.setNumColumns(7);
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setGravity(Gravity.CENTER);
        } else {
            gv.setNumColumns(4);
            gv.setVerticalSpacing(space);
            gv.setHorizontalSpacing(space);
        }
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                // A null listener makes clicks do nothing; pos counts from 0 within this section's
                // grid, not across the whole list.
                if (listener != null)
                    listener.onClick(face, v, pos);
            }
        });
        // The inner adapter is set again on every call, so a recycled GridView shows the new
        // section's cells rather than the ones it showed before.
        gv.setAdapter(list.get(position).adapter);
        return gv;
    }
}
