/*
 * Shows reply entries held as raw JSONObjects, reading the nick, origtext and timestamp keys for
 * each row of list_view_item_response. addMoreData appends a page to the same list and refreshes
 * the view, and getView recycles rows through a ViewHolder kept in the tag.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujied.util.TimeUtil;

import java.util.List;

import org.json.JSONObject;

public class ResponseAdapter extends BaseAdapter {

    public List<JSONObject> alls;
    public Context context;

    public ResponseAdapter(Context con, List<JSONObject> list) {
        this.alls = list;
        this.context = con;
    }

    @Override
    public int getCount() {
        return alls.size();
    }


    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Appends to the list passed to the constructor, so the caller's list grows too;
     * notifyDataSetChanged then makes the list redraw with the new count.
     */
    public void addMoreData(List<JSONObject> moreStatus) {
        alls.addAll(moreStatus);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return alls.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null)
            holder = (ViewHolder) convertView.getTag();
        else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_view_item_response, null);
            holder = new ViewHolder();
            holder.tvItemDate = (TextView) convertView
                    .findViewById(R.id.textView_response_time);
            holder.tvItemName = (TextView) convertView
                    .findViewById(R.id.textView_response_nick);
            holder.tvItemContent = (IconTextView) convertView
                    .findViewById(R.id.textView_response_content);
            convertView.setTag(holder);

        }
        // getString and getLong throw when a key is missing or cannot be converted; the catch
        // prints the error and leaves the remaining views as they were, possibly holding values
        // from a recycled row.
        try {

            holder.tvItemName.setText(alls.get(position).getString("nick"));
            String origtext = alls.get(position).getString("origtext");
            holder.tvItemContent.setText(origtext);
            // The timestamp is read as a long and handed to TimeUtil.converTime for display.
            holder.tvItemDate.setText(TimeUtil.converTime(alls.get(position)
                    .getLong("timestamp")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;

    }

    private static class ViewHolder {
        // 昵称
        TextView tvItemName;
        // 时间
        TextView tvItemDate;
        // 内容
        IconTextView tvItemContent;
    }

}
