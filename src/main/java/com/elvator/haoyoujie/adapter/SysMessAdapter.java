/*
 * Shows system messages such as friend requests and activity notices in list_vistor_item rows with
 * an avatar, nick, age, sex icon, time and message line. setDel switches a delete mode in which
 * each row's checkbox becomes a live selector. Its changes go to the SysMessCallback set through
 * setSysmessback. Outside that mode the checkbox is a non-clickable indicator drawable. The mode
 * is read only in getView, so a change appears on rows only when they are bound again.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.haoyoujie.content.TSysMess;
import com.elvator.haoyoujie.json.bean.SysMessage;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.TimeUtil;

import java.util.List;

public class SysMessAdapter extends ArrayListAdapter<SysMessage> {
    /**
     * Off by default, so a new adapter shows its rows in normal mode.
     */
    private boolean isDel=false;
    /**
     * Must be set before delete mode is switched on, since checkbox changes in that mode call it
     * directly.
     */
    private TSysMess.SysMessCallback sysmessback;
    public TSysMess.SysMessCallback getSysmessback() {
        return sysmessback;
    }

    public void setSysmessback(TSysMess.SysMessCallback sysmessback) {
        this.sysmessback = sysmessback;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public SysMessAdapter(List<SysMessage> mList, Context mContext,View mListView) {
        super(mList, mContext, mListView);
    }

    /**
     * Holds the row's views; its private fields stay reachable from getView because the class is
     * nested in this adapter.
     */
    public static class HomeViewHolder_vistor {
        private ImageView vistor_headicon;
        private TextView vistor_nick;
        private TextView vistor_age;
        private ImageView vistor_sex;
        private TextView vistor_lasttime;
        private TextView vistor_mess;
        public CheckBox vistor_forward;

    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeViewHolder_vistor viewVistor;
        if (convertView == null) {
            viewVistor=new HomeViewHolder_vistor();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_vistor_item, null);
            viewVistor.vistor_headicon = (ImageView) convertView.findViewById(R.id.icon_vistor);

            viewVistor.vistor_nick = (TextView) convertView.findViewById(R.id.nick_vistor);
            viewVistor.vistor_age = (TextView) convertView.findViewById(R.id.age_vistor);
            viewVistor.vistor_sex = (ImageView) convertView.findViewById(R.id.sex_vistor);
            viewVistor.vistor_lasttime = (TextView) convertView.findViewById(R.id.time_vistor);
            viewVistor.vistor_mess = (TextView) convertView.findViewById(R.id.mess_vistor);
            viewVistor.vistor_forward = (CheckBox) convertView.findViewById(R.id.forward_v);
            convertView.setTag(viewVistor);
        }else{
            viewVistor=(HomeViewHolder_vistor) convertView.getTag();
        }
        SysMessage sys= mList.get(position);

        try {
            String imgUrl;
            if (!sys.getHead().equals("")) {
                imgUrl = sys.getHead();
            } else {
                imgUrl = null;
            }
            // The avatar thumbnail inserts _100 before the last extension and prefixes the API
            // base, e.g. a head of /h/a.jpg becomes the base followed by /h/a_100.jpg.
            if (imgUrl != null) {
                String add_url = "http://open.demo-social.example/api"+imgUrl.substring(0, imgUrl.lastIndexOf(".")) + "_100"
                        + imgUrl.substring(imgUrl.lastIndexOf("."));
                setImageSrc(viewVistor.vistor_headicon, add_url, R.drawable.imag_icon);
            } else {
                viewVistor.vistor_headicon.setImageResource(R.drawable.imag_icon);
            }
            viewVistor.vistor_nick.setText(sys.getNick());
            viewVistor.vistor_lasttime.setText(TimeUtil.converTime(sys.getTimestamp()));
            // Known type codes map to fixed Chinese phrases; code 12 adds the first part that
            // StringUtil.formatSysMess returns for the message format, and any other code shows
            // the message text with HTML stripped.
            int type = sys.getType();
            switch (type) {
                case 0:
                    viewVistor.vistor_mess.setText("请求加您为好友");
                    break;
                case 2:
                    viewVistor.vistor_mess.setText("添加了您为好友");
                    break;
                case 10:
                    viewVistor.vistor_mess.setText("拒绝了您的请求");
                    break;
                case 12:
                    viewVistor.vistor_mess.setText("取消了活动" + StringUtil.formatSysMess(sys.getFormat())[0]);
                    break;
                case 13:
                    viewVistor.vistor_mess.setText("通过了您的请求");
                    break;
                case 14:
                    viewVistor.vistor_mess.setText("赞了您一下");
                    break;
                case 16:
                    viewVistor.vistor_mess.setText("抱歉！您的头像未能通过审核");
                    break;
                case 17:
                    viewVistor.vistor_mess.setText("抱歉！您的活动XXX未能通过审核");
                    break;
                default:
                    viewVistor.vistor_mess.setText(StringUtil.stripHtml(sys.getText()));
                    break;
            }

            viewVistor.vistor_age.setText(StringUtil.formatAge(sys.getBirthyear()));
            String sex= sys.getSex();
            // Sex codes 1 and 2 pick the two sex icons; any other value clears the background, so
            // a recycled row does not keep an earlier icon.
            if(sex.equals("1")){
                viewVistor.vistor_sex.setBackgroundResource(R.drawable.sex_nan);
            }else if(sex.equals("2")){
                viewVistor.vistor_sex.setBackgroundResource(R.drawable.sex_nv);
            }else{
                viewVistor.vistor_sex.setBackgroundDrawable(null);
            }
            if(isDel){


                // A recycled row's earlier listener is cleared before the checked state is set,
                // so it cannot fire with its old position.
                viewVistor.vistor_forward.setOnCheckedChangeListener(null);
                viewVistor.vistor_forward.setChecked(sys.isCheck());

                // r_cb_bg is the drawable for the selectable state, and setClickable(true) undoes
                // the false set for normal mode on a recycled row.
                viewVistor.vistor_forward.setButtonDrawable(R.drawable.r_cb_bg);
                viewVistor.vistor_forward.setClickable(true);

                // position is captured at each bind, so the callback reports the index of the item
                // this row currently shows.
                viewVistor.vistor_forward.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        sysmessback.onCheck(isChecked, position);
                    }
                });
            }else{
                viewVistor.vistor_forward.setButtonDrawable(R.drawable.point_to_bg);
                viewVistor.vistor_forward.setClickable(false);

            }
        } catch (Exception e) {
            // A missing field or a failing helper is printed, and the row is returned only partly
            // updated.
            e.printStackTrace();
        }

        return convertView;
    }
}
