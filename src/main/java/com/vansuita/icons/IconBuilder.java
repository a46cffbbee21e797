/*
 * Builds a state-dependent icon from a bitmap or drawable resource and puts it on whichever target
 * is set. StateDrawable adds one copy of the image per state: some copies are drawn at full alpha
 * and others are dimmed to a fixed lower alpha. It can also tint every copy with one colour.
 * apply() creates a fresh StateDrawable and installs it on the first non-null target, checked in
 * the order view, image view, text view, menu item.
 */
package com.vansuita.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IconBuilder
{
    private boolean dimmed = false;
    private int color = 0;
    /**
     * Alpha on the 0–255 scale for dimmed copies; 66 is about 26% opacity.
     */
    private int alpha = 66;

    private ImageView imageView;
    private View view;
    private Bitmap bitmap;
    private MenuItem menuItem;
    private TextView textView;

    private int drawableResId = 0;
    private int compoundIndex;

    /**
     * Focus mode, when on, replaces the pressed/disabled states entirely.
     */
    private boolean hasFocusState = false, hasPressState = true;

    IconBuilder(ImageView imageView)
    {
        this.imageView = imageView;
    }

    public static IconBuilder of(ImageView imageView)
    {
        return new IconBuilder(imageView);
    }

    public IconBuilder setColor(int color)
    {
        this.color = color;
        return this;
    }

    public IconBuilder setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        return this;
    }

    public class StateDrawable extends StateListDrawable
    {
        private int cachedColor = 0;
        private Context context;

        public StateDrawable(Context context) 
        {
            this.context = context;

            // StateListDrawable uses the first entry that matches, so the wildcard must be added
            // last. With the field dimmed false, focused draws at 255 and everything else at 66.
            if (hasFocusState) {
                addState(new int[]{android.R.attr.state_focused}, buildDrawable(dimmed));
                addState(StateSet.WILD_CARD, buildDrawable(!dimmed));
            } else {
                // By default pressed-and-enabled and disabled draw at alpha 66, and every other
                // state, the normal one included, falls to the wildcard at 255.
                if (hasPressState) {
                    addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, buildDrawable(!dimmed));
                    addState(new int[]{-android.R.attr.state_enabled}, buildDrawable(!dimmed));
                }

                addState(StateSet.WILD_CARD, buildDrawable(dimmed));
            }
        }

        private Drawable buildDrawable(boolean dimmed)
        {
            int alpha = 255;

            // A set bitmap takes priority over drawableResId.
            Drawable drawable = bitmap != null ?
                    new BitmapDrawable(context.getResources(), bitmap) :
                    ContextCompat.getDrawable(context, drawableResId);

            if(dimmed)
                alpha = IconBuilder.this.alpha;

            // The source must be a BitmapDrawable for this cast; the result is a new bitmap with
            // the chosen alpha.
            return new BitmapDrawable(context.getResources(), BitmapUtils.setAlpha(((BitmapDrawable) drawable).getBitmap(), alpha));
        }

        public int getColor()
        {
            // 0 marks "not yet resolved", so a colour that resolves to 0 is looked up again on
            // every call.
            if(cachedColor == 0)
                try  {
                    // The value is tried first as a colour resource ID; if no such resource
                    // exists, it is used as a literal ARGB colour.
                    cachedColor = ContextCompat.getColor(context, color);
                } catch (Resources.NotFoundException ex)
                {
                    cachedColor = color;
                }

            return cachedColor;
        }

        @Override
        protected boolean onStateChange(int[] states)
        {
            // SRC_IN keeps each pixel's alpha and replaces its colour, so the dimming still shows
            // after tinting.
            if(context != null && color != 0)
                setColorFilter(getColor(), PorterDuff.Mode.SRC_IN);

            return super.onStateChange(states);
        }
    }

    private Drawable getCompoundDrawable(int index)
    {
        // Only the side whose Gravity constant equals compoundIndex gets the icon; the other three
        // sides are cleared to null.
        return compoundIndex == index ? new StateDrawable(textView.getContext()) : null;
    }

    public void apply()
    {
        if(view != null)
            view.setBackground(new StateDrawable(view.getContext()));
        else
        if(imageView != null)
            imageView.setImageDrawable(new StateDrawable(imageView.getContext()));
        else
        if(textView != null)
        {
            // On API 17 and later the relative setter is used, so the LEFT and RIGHT slots mean
            // start and end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        getCompoundDrawable(Gravity.LEFT),
                        getCompoundDrawable(Gravity.TOP),
                        getCompoundDrawable(Gravity.RIGHT),
                        getCompoundDrawable(Gravity.BOTTOM));
            else
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        getCompoundDrawable(Gravity.LEFT),
                        getCompoundDrawable(Gravity.TOP),
                        getCompoundDrawable(Gravity.RIGHT),
                        getCompoundDrawable(Gravity.BOTTOM));
        }
        else
        if(menuItem != null)
        {
            // If no context can be found, the menu icon is left unchanged.
            Context context = BitmapUtils.getContext(menuItem);
            if(context != null)
                menuItem.setIcon(new StateDrawable(context));
        }
    }
}
