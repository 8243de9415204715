/*
 * Shows a list of ReReply replies, each row with the replier's avatar, nick, time and text, in the
 * list_view_item_fun_ly_relay layout. The constructor captures the key set of
 * TextUtil.faceNameToDrawableId, which getView uses to space out face names in each reply's text.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.haoyoujie.json.bean.ReReply;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.TextUtil;
import com.elvator.haoyoujied.util.TimeUtil;
import com.elvator.haoyoujied.util.ToolUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RereplyAdapter extends BaseAdapter {

    public List<ReReply> alls;
    public Context context;

    public View pro_more;
    public View process_fr_update;

    int round = 5;

    public RereplyAdapter(Context con, List<ReReply> list) {
        this.alls = list;
        this.context = con;
        Map<String, Integer> m = TextUtil.faceNameToDrawableId;
        // The face-name keys are read once here, so getView need not fetch the map for every row.
        set = m.keySet();

        round = ToolUtils.dip2px(con, round);
    }

    public int getCount() {
        return alls.size();
    }

    public Object getItem(int position) {
        return alls.get(position);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context)
                    .inflate(
                            R.layout.list_view_item_fun_ly_relay, null);
            holder.ivItemPortrait = (ImageView) convertView
                    .findViewById(R.id.imageView_f_ly_icon);
            holder.tvItemName = (TextView) convertView
                    .findViewById(R.id.textView_item_f_ly_nick);
            holder.tvItemtime = (TextView) convertView
                    .findViewById(R.id.textView_item_f_ly_time);
            holder.tvItemContent = (IconTextView) convertView
                    .findViewById(R.id.textView_item_f_ly_content);
            holder.tvReplay = (TextView) convertView.findViewById(R.id.tv_replay);
            convertView.setTag(holder);
        }

        // The reply button in this shared layout is always hidden for these rows.
        holder.tvReplay.setVisibility(View.GONE);

        final ReReply reRe;
        reRe = alls.get(position);
        try {
            holder.tvItemName.setText(reRe.getNick());
            // Line breaks are removed, then a space is put after every occurrence of each face
            // name, e.g. a key k in the text akb gives ak b.
            String content = reRe.getOrigtext().replace("\r\n", "");
            for (String s : set) {
                content = content.replace(s, s + " ");
            }
            holder.tvItemContent.setText(content);

            holder.tvItemtime.setText(TimeUtil.getStandardTime(reRe
                    .getTimestamp()));

            String imgUrl;
            // An empty head means no avatar, so the default icon is set below instead of a
            // download.
            if (!reRe.getHead().equals("")) {
                imgUrl = "http://open.demo-social.example/api" + reRe.getHead();
            } else {
                imgUrl = null;
            }

            if (imgUrl != null) {
                // The thumbnail URL is cut at the last dot and ends in _50.jpg, e.g. a head of
                // /u/p.png becomes the API base followed by /u/p_50.jpg.
                String add_url = imgUrl.substring(0, imgUrl.lastIndexOf("."))
                        + "_50.jpg";
                FileUtils.setSrc(context, holder.ivItemPortrait, add_url,
                        R.drawable.imag_icon);
            } else {
                holder.ivItemPortrait.setImageResource(R.drawable.imag_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Face-name keys from TextUtil.faceNameToDrawableId, filled in the constructor.
     */
    private Set<String> set;

    class ViewHolder {
        // 头像
        ImageView ivItemPortrait;
        // 昵称
        TextView tvItemName;
        // 时间
        TextView tvItemtime;
        // 内容
        IconTextView tvItemContent;

        TextView tvReplay;
    }

}
