/*
 * Shows the app's transient UI: a size-entry dialog that writes a byte count back into a form
 * field, system notifications, toasts, tap-target tutorial prompts, date and time pickers, and
 * snackbars. Each ByRes method resolves string resources and then delegates to its String
 * counterpart, so the behaviour lives in the last method of each chain. The picker and tutorial
 * methods cast the passed fragment to the listener type they need, so callers must pass a fragment
 * that implements it. The size dialog keeps its state in the size field's tag: a Long count of
 * bytes, or null for no size.
 */
package com.ralvoto.autofileorganise;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvoto.autofileorganise.dialog.FilterSizeAdvancedDialog;
import com.ralvoto.autofileorganise.storage.FileUtils;

import org.joda.time.LocalDateTime;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class DialogUtils
{

    /**
     * Opens a dialog with a unit picker and an amount box, pre-filled from the Long byte count
     * stored as the size field's tag (null is read as 0). On Set, the amount times the chosen unit
     * becomes the field's new tag and text, and confirmListener runs after that. Cancel leaves the
     * field untouched. sizeView must be a TextInputEditText.
     */
    public static void showSizePicker(Activity activity, View sizeView,
                                      final FilterSizeAdvancedDialog.ConfirmListener confirmListener)
    {
        NumberPicker sizePicker;
        View dialogView;

        final TextInputEditText sizeField = (TextInputEditText) sizeView;
        dialogView = AppUtils.inflate(activity, R.layout.sizepicker);
        sizePicker = dialogView.findViewById(R.id.number_size_picker);
        // The picker's index selects from FileUtils.SIZE_UNITS on confirm, so SIZE_UNIT_NAMES and
        // SIZE_UNITS must list the same units in the same order.
        sizePicker.setDisplayedValues(FileUtils.SIZE_UNIT_NAMES);
        sizePicker.setMaxValue(FileUtils.SIZE_UNIT_NAMES.length - 1);
        Long size = sizeField.getTag() == null ? 0L : (Long) sizeField.getTag();
        // Picks the unit and amount that the stored size is shown in, so reopening the dialog
        // displays the current value.
        sizePicker.setValue(FileUtils.getUnitIndex(size));
        final EditText sizeInput = dialogView.findViewById(R.id.number_picker);
        sizeInput.setText(FileUtils.getSizeInUnits(size).toString());
        MaterialDialog.SingleButtonCallback buttonListener = new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction)
            {
                // An emptied amount counts as zero, which clears the size below.
                String amount = sizeInput.getText().toString();
                // Text that is not a number makes Double.valueOf throw NumberFormatException here.
                Double size = amount.isEmpty() ? 0d : Double.valueOf(amount);
                Long unit = FileUtils.SIZE_UNITS[sizePicker.getValue()];
                size = size * unit;
                // size in bytes, cut to whole bytes
                Long bytes = TimeUtils.wholeUnits(size, 1L);
                // A zero result, from an empty amount or one below a single byte, clears both text
                // and tag rather than storing 0.
                if (bytes != 0L)
                {
                    sizeField.setText(FileUtils.formatSize(bytes));
                    sizeField.setTag(bytes);
                } else
                {
                    sizeField.setText("");
                    sizeField.setTag(null);
                }
                // Runs on both branches, so the listener sees a cleared field as well as a new
                // size.
                confirmListener.onConfirm();
            }
        };
        new MaterialDialog.Builder(activity)
                .customView(dialogView, true)
                .positiveText(R.string.dialogActionSet)
                .onPositive(buttonListener)
                .negativeText(R.string.dialogActionCancel)
                .show();
    }


    static public void cancelAllNotifications(Context context)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    static public void showNotificationByRes(Context context, int titleRes, int textRes, Class activity)
    {
        showNotification(context, context.getText(titleRes), context.getText(textRes), activity);
    }

    /**
     * Posts a notification with the given title and text. Tapping it opens the given activity on
     * top of its declared parent activities and then dismisses the notification.
     */
    static public void showNotification(Context context, CharSequence title, CharSequence text, Class activity)
    {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, text.toString());
        mBuilder.setSmallIcon(R.mipmap.ic_run_now);
        Intent resultIntent = new Intent(context, activity);
        // The task stack gives the opened activity a back stack, so Back returns to its parent
        // instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(activity);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call for the same activity updates
        // the existing PendingIntent rather than adding a new one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_color);
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setAutoCancel(true);
        // Sets the ticker text
        mBuilder.setTicker(text);
// mId allows you to update the notification later on.
        final int mId = 1;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call uses the same id, so a new notification replaces the one already showing
        // instead of stacking beside it.
        mNotificationManager.notify(mId, mBuilder.build());
    }

    public static void showToastByRes(Context context, Integer stringId)
    {
        showToast(context, context.getString(stringId));
    }

    public static void showToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The fragment must also implement the listener type it is cast to in showTutorial, or
     * the cast throws ClassCastException.
     */
    public static void showTutorialByRes(Fragment fragment, View view,
                                                Integer titleId,
                                                Integer textId)
    {
        showTutorial(fragment, view, fragment.getString(titleId),
                fragment.getString(textId));
    }

    /**
     * Highlights view with a rectangular tap-target prompt that finishes on its own. Touches
     * outside the prompt are not captured by it.
     */
    public static void showTutorial(Fragment fragment, View view,
                                           String title, String text)
    {
        new MaterialTapTargetPrompt.Builder(fragment.getActivity())
                .setTarget(view)
                .setPrimaryText(title)
                .setSecondaryText(text)
                .setAutoFinish(true)
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setCaptureTouchEventOutsidePrompt(false)
                .setPromptStateChangeListener((MaterialTapTargetPrompt.PromptStateChangeListener) fragment)
                .show();

    }

    public static void showDatePicker(Fragment fragment, Long timeStamp)
    {
        showDatePickerWithMin(fragment, timeStamp, false);
    }

    /**
     * Opens a date picker set to the local date of timeStamp and reports the chosen date to the
     * fragment, which must implement DatePickerDialog.OnDateSetListener.
     */
    public static void showDatePickerWithMin(Fragment fragment, Long timeStamp,
                                              Boolean hasMinDate)
    {
        // withMillis moves now to the instant timeStamp in the default time zone, and
        // toLocalDateTime drops the zone so the local fields can be read.
        LocalDateTime dateTime =
                org.joda.time.DateTime.now().withMillis(timeStamp)
                        .toLocalDateTime();
        // Joda months run from 1 to 12, while DatePickerDialog months run from 0 to 11, hence the
        // minus one: March (3) is passed as 2.
        DatePickerDialog dpd = new DatePickerDialog
                (fragment.getContext(),
                        (DatePickerDialog.OnDateSetListener) fragment,
                        dateTime.getYear(),
                        dateTime.getMonthOfYear() - 1,
                        dateTime.getDayOfMonth()
                );
        // The earliest selectable date is one minute before the start of the current minute, which
        // keeps today selectable.
        if (hasMinDate) dpd.getDatePicker()
                .setMinDate(TimeUtils.currentMinuteMillis() - TimeUtils.MILLIS_PER_MINUTE);

        // On Lollipop and older, a stored preference picks the picker style. Boolean.valueOf is
        // true only for the text "true" in any case, so a missing preference, read as "", shows
        // the calendar view instead of spinners.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
        {
            Boolean spinners = Boolean.valueOf(PrefsHelper.getString(fragment.getContext(),
                    fragment.getString(R.string.titleDatePicker)));
            dpd.getDatePicker().setSpinnersShown(spinners);
            dpd.getDatePicker().setCalendarViewShown(!spinners);
        }
        dpd.show();
    }

    /**
     * Opens a time picker at the local hour and minute of timeStamp, in 24-hour mode when the
     * device uses it. The fragment must implement TimePickerDialog.OnTimeSetListener.
     */
    public static void showTimePicker(Fragment fragment, Long timeStamp)
    {
        LocalDateTime dateTime =
                org.joda.time.DateTime.now().withMillis(timeStamp)
                        .toLocalDateTime();
        TimePickerDialog tpd = new TimePickerDialog(fragment.getContext(), (TimePickerDialog.OnTimeSetListener) fragment, dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), android.text.format
                .DateFormat
                .is24HourFormat(fragment
                        .getContext()));
        tpd.show();
    }

    /**
     * An empty action text with a null listener makes Snackbar hide its action button, leaving a
     * plain message.
     */
    public static void showSnackbarByRes(View view, Integer messageStringId)
    {
        showSnackbarAction(view, view.getContext().getString(messageStringId), "", null);
    }

    public static void showSnackbarActionByRes(View view, Integer messageStringId, Integer actionRes,
                                               View.OnClickListener onClickListener,
                                               Snackbar.Callback callback)
    {
        showSnackbarWithCallback(view, view.getContext().getString(messageStringId), view.getContext().getString(actionRes), onClickListener, callback);
    }

    public static void showSnackbarAction(View view, String message,
                                          String actionText, View.OnClickListener onClickListener)
    {
        showSnackbarWithCallback(view, message, actionText, onClickListener, null);
    }

    /**
     * Every snackbar chain ends here and shows a long snackbar anchored to view. callback may be
     * null when the caller needs no dismissal events.
     */
    public static void showSnackbarWithCallback(View view, String message, String actionText, View.OnClickListener onClickListener, Snackbar.Callback callback)
    {
        Snackbar snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_LONG);
        snackbar.setAction(actionText, onClickListener);
        snackbar.setCallback(callback);
        snackbar.show();
    }
}
