/*
 * Renders a lawyer-introduction chat message on the right side. setView sets a bold
 * "<lawyerName>律师的简介" title and loads the lawyer's head image into the header ImageView with
 * Glide, using a bundled icon as placeholder and fallback.
 */
package com.sysator.cicada.chat.itemViewDelegate;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sysator.cicada.R;
import com.sysator.cicada.view.chat.ChatItemView;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.RulerEleganceImMessageContent;

public abstract class RulerEleganceRightItemViewDelegate extends PublicChatItemViewDelegate {


    @Override
    protected void setView(ChatItemView holder, ImMessage data, int position) {
        RulerEleganceImMessageContent content = (RulerEleganceImMessageContent) data.getImMessageContent();
        RulerEleganceImMessageContent.Info.ContentBean info = content.getInfo().getContent();
        TextView reTitleText = holder.getView(R.id.re_title_text);
        reTitleText.getPaint().setFakeBoldText(true);
        // String concatenation turns a null lawyer name into "null律师的简介". No empty check is done
        // here, unlike the law-firm delegate.
        reTitleText.setText(info.getLawyerName() + "律师的简介");
        // One drawable serves as both error and placeholder, so a failed or slow load shows the
        // same icon.
        Glide.with(holder.getContext()).load(info.getHeadImage()).apply(new RequestOptions().error(R.drawable.icon_ruler).placeholder(R.drawable.icon_ruler)).into((ImageView) holder.getView(R.id.re_header));
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.chat_item_ruler_elegance_right;
    }

}
