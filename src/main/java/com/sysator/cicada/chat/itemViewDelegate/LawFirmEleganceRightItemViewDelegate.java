/*
 * Renders a law-firm introduction chat message as a card with a bold "<name>的简介" title and a logo
 * image. setView first shows the bundled icon, then, if a logo URL is present, loads it with
 * Picasso. A custom Transformation resizes the ImageView's height from the downloaded bitmap's
 * aspect ratio, so the logo's proportions decide the card height.
 */
package com.sysator.cicada.chat.itemViewDelegate;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.sysator.cicada.R;
import com.sysator.cicada.view.chat.ChatItemView;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.LawFirmEleganceImMessageContent;

/**
 * 风采
 */
public abstract class LawFirmEleganceRightItemViewDelegate extends PublicChatItemViewDelegate {

    @Override
    protected void setView(ChatItemView holder, ImMessage data, int position) {
        // Casting throws for other content types, and the getInfo().getContent() chains below
        // assume both levels are non-null.
        LawFirmEleganceImMessageContent content = (LawFirmEleganceImMessageContent) data.getImMessageContent();
        LawFirmEleganceImMessageContent.Info info = content.getInfo();
        TextView lfTitle = holder.getView(R.id.lf_title);
        lfTitle.getPaint().setFakeBoldText(true);
        // A missing or empty name falls back to "", so the title becomes just "的简介" rather than
        // "null的简介".
        lfTitle.setText(String.format("%s的简介", TextUtils.isEmpty(info.getContent().getName()) ? "" : info.getContent().getName()));
        ImageView lfIv = holder.getView(R.id.lf_img);
        // The local icon is set before any load, so the card shows an image even when no logo URL
        // exists.
        lfIv.setImageResource(R.drawable.icon_low_firm);
        ViewGroup.LayoutParams lp = lfIv.getLayoutParams();
        // The height is reset to WRAP_CONTENT on each bind, which clears any height a previous
        // transform left in the layout params.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        String logo = info.getContent().getLogo();
        if (!TextUtils.isEmpty(logo)) {
            // The icon serves as both placeholder and error image, so a failed download looks the
            // same as no logo.
            Picasso.with(holder.getContext())
                    .load(logo)
                    .error(R.drawable.icon_low_firm)
                    .placeholder(R.drawable.icon_low_firm)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // Width divided by height, e.g. a 400x200 source gives 2.0.
                            float aspectRatio = (float) source.getWidth() / (float) source.getHeight();
                            int width = lfIv.getWidth();
                            ViewGroup.LayoutParams lp = lfIv.getLayoutParams();
                            // With that 2.0 ratio and a view 600 px wide, the height is set to 600
                            // / 2.0 = 300 px. The bitmap itself is returned unchanged; only the
                            // view's params change.
                            lp.height = (int) ((float) width / aspectRatio);
                            return source;
                        }

                        @Override
                        public String key() {
                            return "wh" + System.currentTimeMillis();
                        }
                    })
                    .into(lfIv);
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.chat_item_law_firm_elegance_right;
    }

}
