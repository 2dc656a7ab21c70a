package com.sysator.cicada.chat.itemViewDelegate;

import android.text.TextUtils;
import android.view.View;

import com.sysator.cicada.R;
import com.sysator.cicada.chat.UtilsKt;
import com.sysator.cicada.utils.glide.LoadKt;
import com.sysator.cicada.view.chat.ChatItemView;
import com.sysator.cicada.view.iconfont.IconFontTextView;
import com.sysator.cicada.zhy_base_adapter.base.ItemViewDelegate;
import com.sysator.cicada.zhy_base_adapter.base.ViewHolder;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.BeanInfo;

import org.joda.time.DateTime;

/**
 * Shared part of the chat rows: the row layout's root is a ChatItemView. Binds the sender's
 * avatar, name and time from the content's info, then lets the subclass bind the content.
 */
public abstract class PublicChatItemViewDelegate implements ItemViewDelegate<ImMessage> {

    @Override
    public void convert(ViewHolder holder, ImMessage data, int position) {
        ChatItemView itemView = (ChatItemView) holder.itemView;
        BeanInfo info = data.getImMessageContent().getInfo();
        if (info != null) {
            itemView.setName(info.getSend_user_name());
            String time = info.getTime();
            // The time is epoch milliseconds, possibly with a fraction: "1500000000000.5".
            if (!TextUtils.isEmpty(time)) {
                time = new DateTime(Long.parseLong(time.split("\\.")[0])).toString("yyyy.MM.dd HH:mm");
            }
            itemView.setTime(time);
            itemView.setCollaborative(info.isIs_co_work());
            View icon = itemView.getView(R.id.icon);
            if (icon instanceof IconFontTextView) {
                LoadKt.loadAvatar((IconFontTextView) icon, UtilsKt.toMember(info), true);
            }
        }
        setView(itemView, data, position);
    }

    protected abstract void setView(ChatItemView holder, ImMessage data, int position);
}
