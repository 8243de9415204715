package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.bean.Message;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujied.util.TimeUtil;

import java.util.List;

public class LastContactAdapter extends ArrayListAdapter<Message> {
    DelAction delAction;
    /**
     * Adapter for the recent-contacts list; every row is rebuilt in getView, since no view holder
     * is kept.
     */
    public LastContactAdapter(Context ctx,List<Message> list,ListView lv){
        super(list,ctx,lv);
    }
    /**
     * When true, each row's operation button becomes a delete button that reports its position to
     * delAction.
     */
    boolean isDel=false;
    public DelAction getDelAction() {
        return delAction;
    }

    public void setDelAction(DelAction delAction) {
        this.delAction = delAction;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every field below must be set on each call or a
        // row shows stale data.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.last_contact_item,null);

        }
        ImageButton userIcon=(ImageButton)convertView.findViewById(R.id.user_icon);

        TextView userName=(TextView)convertView.findViewById(R.id.user_name);
        TextView lastTime=(TextView)convertView.findViewById(R.id.last_time);
       final IconTextView lastMsg=(IconTextView)convertView.findViewById(R.id.last_msg);
        TextView unread=(TextView) convertView.findViewById(R.id.unread);
        ImageButton userOpera=(ImageButton)convertView.findViewById(R.id.item_oper);
        // Positions at or past the end of mList leave the row untouched, which keeps a reused
        // view's old contents.
        if(position<mList.size()){
            final Message msg= mList.get(position);
            userName.setText(msg.getUserName());
            // sendTime is parsed as a long and divided by 1000 before conversion, e.g.
            // "1500000000000" becomes 1500000000; a non-numeric value throws
            // NumberFormatException.
            lastTime.setText(TimeUtil.converTime(Long.parseLong(msg.getSendTime())/1000));
            // Kinds 1 and 17 show a photo label instead of text.
            if(msg.getMsgKind()==1||msg.getMsgKind()==17){
                lastMsg.setText(R.string.chat_photo);
            }
            else if(msg.getMsgKind()==4||msg.getMsgKind()==20||msg.getMsgKind()==99){
                lastMsg.setText(R.string.chat_sound);
            }
             else{
                lastMsg.setText(msg.getTextMsg());

            }
            final String imgUrl= msg.getIconUrl();
            if(msg.receiverUnread!=0){
                unread.setVisibility(View.VISIBLE);
                // Counts above 99 are shown as "99+", so 150 displays "99+" and 42 displays "42".
                if(msg.receiverUnread>99){
                    unread.setText("99+");
                }
                else{
                unread.setText(msg.receiverUnread+"");
                }

            }
           else{
               unread.setVisibility(View.GONE);
                }
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(mContext, UserAct.class);
                    // The icon click opens the receiver's profile, not the sender's.
                    i.putExtra("uid", msg.getReceiver());
                    mContext.startActivity(i);
                }
            });
            // The listener is set only in delete mode and is never cleared otherwise, so a
            // recycled row keeps its old listener with its old position.
            if(isDel){
              userOpera.setBackgroundResource(R.drawable.msg_del_bg);
                userOpera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(delAction!=null) {
                            delAction.onDeleted(position);
                        }
                    }
                });
            }else{
                userOpera.setBackgroundResource(R.drawable.icon_mine_to);
            }
          if(imgUrl!=null){
              setBackground(userIcon,imgUrl,R.drawable.imag_icon_l);
            }else{
              userIcon.setBackgroundResource(R.drawable.imag_icon_l);

            }

        }

        return convertView;
    }
    /**
     * Callback for a delete tap, given the adapter position of the row.
     */
    public interface DelAction{
        public void onDeleted(int position);
    }
}
