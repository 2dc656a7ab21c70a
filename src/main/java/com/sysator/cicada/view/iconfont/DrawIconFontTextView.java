/*
 * Renders a string in the asset font iconfont.ttf into a bitmap and attaches it as a compound
 * drawable on one side of the text. The constructor reads icon text, pixel size, colour, gap and
 * side from XML attributes. Each setter stores its value and then calls createDrawable, which
 * rebuilds the bitmap from all five fields together. Nothing is drawn while the icon string is
 * null or empty.
 */
package com.sysator.cicada.view.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sysator.cicada.R;

/**
 * description: 绘制带图标的 IconFontTextView
 */
public class DrawIconFontTextView extends AppCompatTextView {

    private String icon;
    private int color;
    private int size;
    private int space;
    private DrawIconFontTextView.IconPosition position;

    public DrawIconFontTextView(Context context) {
        this(context, null);
    }

    public DrawIconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawIconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawIconFontTextView, defStyleAttr, 0);
        icon = typedArray.getString(R.styleable.DrawIconFontTextView_diftIcon);
        size = typedArray.getDimensionPixelSize(R.styleable.DrawIconFontTextView_diftSize, 32);
        space = typedArray.getDimensionPixelSize(R.styleable.DrawIconFontTextView_diftSpace, 16);
        // The integer attribute is used as an ordinal into IconPosition, so 0 to 3 map to START,
        // END, TOP and BOTTOM, and any other value throws ArrayIndexOutOfBoundsException. Without
        // the attribute the icon goes at START.
        position = IconPosition.values()[typedArray.getInt(R.styleable.DrawIconFontTextView_diftPosition, 0)];
        color = typedArray.getColor(R.styleable.DrawIconFontTextView_diftColor, Color.BLACK);
        typedArray.recycle();

        // Runs only after every field is read, because it uses all of them; with no diftIcon
        // attribute it returns at once and the view shows plain text.
        createDrawable();
    }

    public void setIcon(String icon) {
        this.icon = icon;
        createDrawable();
    }

    public String getIcon() { return icon; }
    public int getColor() { return color; }
    public int getSize() { return size; }
    public int getSpace() { return space; }
    public IconPosition getPosition() { return position; }

    public String getDIFTIcon() {
        return icon;
    }

    public void setSize(int size) {
        this.size = size;
        createDrawable();
    }

    public void setSpace(int space) {
        this.space = space;
        createDrawable();
    }

    public void setColor(int color) {
        this.color = color;
        createDrawable();
    }

    public void setPosition(IconPosition position) {
        this.position = position;
        createDrawable();
    }

    private void createDrawable() {
        // A null or empty icon returns before any drawable call, so whatever compound drawables
        // were set earlier stay in place.
        if (icon == null || icon.length() == 0) {
            return;
        }

        Paint p = new Paint();
        p.setColor(color);
        p.setTextSize(size);
        p.setAntiAlias(true);
        // Drawing at y = -ascent puts the top of the glyphs at the top of the bitmap, and the
        // bitmap is made ascent plus descent tall.
        float baseline = -p.ascent();
        Typeface mTypeFace = Typeface.createFromAsset(getContext().getAssets(), "iconfont.ttf");
        p.setTypeface(mTypeFace);
        // Adding 0.5 before the int cast rounds to the nearest pixel: a measured width of 31.6
        // becomes 32, and 31.4 becomes 31.
        int width = (int) (p.measureText(icon)+0.5f);
        int height = (int) (baseline+p.descent()+0.5f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(icon, 0, baseline, p);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // setCompoundDrawables uses the drawable's bounds as given, so without this the icon would
        // have no size.
        drawable.setBounds(0, 0, width, height);
        // Each branch passes null for the other three sides, so changing the position moves the
        // icon instead of adding a second one.
        switch (position) {
            case START:
                setCompoundDrawables(drawable, null, null, null);
                break;
            case END:
                setCompoundDrawables(null, null, drawable, null);
                break;
            case TOP:
                setCompoundDrawables(null, drawable, null, null);
                break;
            case BOTTOM:
                setCompoundDrawables(null, null, null, drawable);
                break;
            default:
                break;
        }
        setCompoundDrawablePadding(space);
    }


    public enum IconPosition {
        START(0), END(1), TOP(2), BOTTOM(3);

        private int value = 0;

        private IconPosition(int value) {
            this.value = value;
        }
    }

}
