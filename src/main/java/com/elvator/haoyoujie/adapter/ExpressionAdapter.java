/*
 * Serves one page of a flat list of face entries, with page number index and page size 28 for
 * DEFAULT_FACE or 16 for any other type. DEFAULT_FACE entries are drawn as square ImageViews from
 * the map's "drawable" value. Other entries are drawn as bold MyButtons from the map's "textface"
 * string. getCount, getItem and getView all use the same offset, index times page size plus
 * position, to reach the shared list.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvator.haoyoujie.custom.MyButton;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.FaceLayout;
import com.elvator.haoyoujied.util.ToolUtils;

import java.util.List;
import java.util.Map;

public class ExpressionAdapter extends BaseAdapter {

    List<Map<String, Object>> list;
    FaceLayout.FACE_TYPE      face;
    int                       index;
    Context                   ctx;
    /**
     * Side length in pixels (40 dp) of each DEFAULT_FACE image cell.
     */
    int                       size;
    int                       width;

    public ExpressionAdapter(Context ctx, List<Map<String, Object>> list, int index, FaceLayout.FACE_TYPE face) {

        this.ctx = ctx;
        this.list = list;
        this.index = index;
        this.face = face;
        size = ToolUtils.dip2px(ctx, 40);
    }

    @Override
    public int getCount() {
        // Every page before the last full one holds a whole page, and any index at or past the
        // count of full pages holds the remainder. Example: 60 entries with size 28 give page = 2,
        // so index 0 and 1 return 28 and index 2 returns 60 - 56 = 4. With exactly 56 entries,
        // index 2 returns 0.
        int total = (face == FaceLayout.FACE_TYPE.DEFAULT_FACE ? 28 : 16);
        int page = list.size() / total;
        int c=total;
        if(index+1>page)
        	c=list.size()-page*total;

        return c;
	}

    @Override
    public Object getItem(int position) {

        // Maps a page-local position to the flat list, e.g. index 1, position 3 in a 16-entry page
        // reads element 19.
        return list.get((index * (face == FaceLayout.FACE_TYPE.DEFAULT_FACE ? 28 : 16)) + position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (face == FaceLayout.FACE_TYPE.DEFAULT_FACE) {

            ImageView iv = null;
            if (convertView == null) {
                iv = new ImageView(ctx);
            } else {
                iv = (ImageView) convertView;
            }
            iv.setScaleType(ImageView.ScaleType.CENTER);
            // AbsListView.LayoutParams is the type the hosting grid expects for children returned
            // by an adapter.
            iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            int pos = index * 28 + position;
            // An out-of-range offset leaves the image unchanged instead of throwing.
            if (pos >= 0 && pos < list.size()) {
                Drawable draw = (Drawable) list.get((index * 28) + position).get("drawable");
                iv.setImageDrawable(draw);
            }
            convertView = iv;
        } else {
            if (convertView == null) {
                // Styling is applied only when the button is created; a recycled button keeps it,
                // and only its text is rebound below.
                convertView = new MyButton(ctx);
                ((MyButton) convertView).setGravity(Gravity.CENTER);
                ((MyButton) convertView).setBackgroundResource(R.drawable.button);
                ((MyButton) convertView).setTextColor(Color.parseColor("#333333"));
                ((MyButton) convertView).setTextSize(12.0f);
                ((MyButton) convertView).setHeight(ToolUtils.dip2px(ctx, 40));
                ((MyButton) convertView).getPaint().setFakeBoldText(true);
            }
            int pos = index * 16 + position;
            // As in the image branch, an out-of-range offset keeps the button's previous text.
            if (pos >= 0 && pos < list.size()) {
                String text = (String) list.get((index * 16) + position).get("textface");
                ((MyButton) convertView).setText(text);
            }
        }
        return convertView;
    }
}
