/*
 * Shows a star-rating prompt from the codemybrainsout rating library. It is titled with the app
 * name and uses the launcher image from a raw resource as its icon. The library calls one of two
 * listeners, depending on the given rating against a threshold of 3. Each listener closes the
 * rating dialog and opens a follow-up MaterialDialog whose title includes the rating. The
 * follow-up's positive button leads to AppUtils.rateApp on the cleared branch and to
 * AppUtils.sendFeedback on the failed one, while its negative button only closes it.
 */
package com.ralvoto.autofileorganise;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;

public class RatingDialog
{
    static public void showRatingDialog(Context context)
    {
        // The raw stream stays open until the builder has decoded it into the icon drawable. It is
        // closed only after the dialog is built and shown.
        InputStream inputStream = context.getResources()
                .openRawResource(R.raw.ic_launcher);
        // session(3) and threshold(3F) are passed straight to the library, which decides when the
        // prompt appears and which listener a given rating reaches.
        new com.codemybrainsout.ratingdialog.RatingDialog.Builder(context)
                .session(3)
                .threshold(3F)
                .title(context.getString(R.string.ratingTitle,
                        context.getString(R.string.app_name)))
                .negativeButtonText(context.getString(R.string.ratingDismiss))
                .icon(Drawable.createFromResourceStream(context.getResources(),
                        new TypedValue(), inputStream, null))
                .onThresholdCleared(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingThresholdClearedListener()
                {
                    @Override
                    public void onThresholdCleared(com.codemybrainsout.ratingdialog.RatingDialog ratingDialog,
                                                    float rating, boolean
                                                            fromUser)
                    {
                        // Dismissing first keeps the rating dialog from staying open beneath the
                        // follow-up.
                        ratingDialog.dismiss();
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(ratingDialog.getContext());
                        builder.title(ratingDialog.getContext()
                                .getString(R.string.ratingFeedBackTitle,
                                        String.valueOf(rating)));
                        // This matches the failed branch's dialog except for the content text and
                        // the action behind the positive button.
                        builder.content(R.string.ratingPositive);
                        builder.positiveText(R.string.ratingSure);
                        builder.onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog
                                                                   materialDialog,
                                                           com.afollestad.materialdialogs.DialogAction dialogAction)
                            {
                                AppUtils.rateApp(materialDialog.getContext());
                            }
                        });
                        // The never button has no callback, so pressing it only closes the
                        // follow-up.
                        builder.negativeText(R.string.ratingNever);
                        builder.show();
                    }
                })
                .onThresholdFailed(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingThresholdFailedListener()
                {
                    @Override
                    public void onThresholdFailed(com.codemybrainsout.ratingdialog.RatingDialog ratingDialog,
                                    float rating, boolean fromUser)
                    {
                        ratingDialog.dismiss();
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(ratingDialog.getContext());
                        builder.title(ratingDialog.getContext()
                                .getString(R.string.ratingFeedBackTitle,
                                        String.valueOf(rating)));
                        builder.content(R.string.ratingNegative);
                        builder.positiveText(R.string.ratingSure);
                        builder.onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog
                                                                   materialDialog,
                                                           com.afollestad.materialdialogs.DialogAction dialogAction)
                            {
                                AppUtils.sendFeedback(materialDialog.getContext
                                        ());
                            }
                        });
                        builder.negativeText(R.string.ratingNever);
                        builder.show();
                    }
                })
                .build().show();
        try {
            inputStream.close();
        } catch (IOException e) {
            // The icon is already decoded, so a failed close loses nothing.
        }
    }
}
