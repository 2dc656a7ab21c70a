/*
 * Renders a project-progress chat message on the right side, with a bold title, a body text, a
 * sender name and a formatted timestamp. The time string is cut at its first dot and parsed as
 * epoch milliseconds with Joda-Time. Glide then loads a circle-cropped law-firm icon into the
 * title's icon-font view, and the holder is marked as not collaborative.
 */
package com.sysator.cicada.chat.itemViewDelegate;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sysator.cicada.R;
import com.sysator.cicada.utils.glide.IconFontTextViewTarget;
import com.sysator.cicada.view.chat.ChatItemView;
import com.sysator.cicada.view.iconfont.IconFontTextView;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.ProjectProgressImMessageContent;

import org.joda.time.DateTime;

public abstract class ProjectProgressRightItemViewDelegate extends PublicChatItemViewDelegate {

    @Override
    protected void setView(ChatItemView holder, ImMessage data, int position) {
        ProjectProgressImMessageContent content = (ProjectProgressImMessageContent) data.getImMessageContent();
        TextView titleTextView = holder.getView(R.id.title_txt);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setText("项目进度");
        holder.setText(R.id.content_txt, content.getBody());
        // A null or empty body name becomes "", so setName never receives null.
        String bodyName = TextUtils.isEmpty(content.getBodyName()) ? "" : content.getBodyName();
        // An empty time falls back to "", so the check below skips formatting.
        String time = TextUtils.isEmpty(content.getTime()) ? "" : content.getTime();
        if (!TextUtils.isEmpty(time)) {
            // The regex escapes the dot. Only the part before the first dot is used, e.g.
            // "1500000000000.25" yields 1500000000000 milliseconds. A non-numeric prefix makes
            // Long.parseLong throw NumberFormatException.
            String[] split = time.split("\\.");
            // The result is formatted in the default time zone as "yyyy.MM.dd HH:mm".
            time = new DateTime(Long.parseLong(split[0])).toString("yyyy.MM.dd HH:mm");
        }
        holder.setName(bodyName);
        holder.setTime(time);
        // A local drawable is loaded through Glide so the circleCrop transform can round it.
        // IconFontTextViewTarget receives an empty icon string and a transparent color.
        Glide.with(holder.getContext()).load(R.drawable.icon_lawfirm).apply(new RequestOptions().circleCrop()).into(new IconFontTextViewTarget((IconFontTextView) holder.getView(R.id.title_icon), "", Color.TRANSPARENT));
        holder.setCollaborative(false);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.chat_item_title_text_right;
    }

}
