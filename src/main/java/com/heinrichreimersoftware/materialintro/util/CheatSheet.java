package com.heinrichreimersoftware.materialintro.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class CheatSheet {
    public static void setup(View view) {
        // Show the content description as a toast on long click
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(v, v.getContentDescription());
            }
        });
    }

    private static boolean showCheatSheet(View view, final CharSequence tooltipText) {

        if (TextUtils.isEmpty(tooltipText)) {
            return false;
        }

        final int[] screenPos = new int[2];  // origin is device display
        final Rect displayFrame = new Rect();  // includes decorations (e.g. status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int width = view.getWidth();
        final int height = view.getHeight();
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        Toast cheatSheet = Toast.makeText(context, tooltipText, Toast.LENGTH_SHORT);

        //min height is 48dp
        int minHeight = (int) (context.getResources().getDisplayMetrics().density * 48f);

        if (screenPos[1] < minHeight) {
            // Show below the view, horizontally centered on it
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, (screenPos[0] + width/2) - screenWidth/2, (height + (screenPos[1] - displayFrame.top)));
        } else {
            // Show above the view, horizontally centered on it
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, (screenPos[0] + width/2) - screenWidth/2, screenPos[1] - displayFrame.top - minHeight);
        }

        cheatSheet.show();
        return true;
    }

}
