/*
 * Edits the date-modified filter of a Profile: an earliest bound and a latest bound, each shown as
 * a date field and a time field. The chosen LocalDateTime for each bound lives in the tag of the
 * pair's parent view, and a null tag means the bound is unset and saves as null. Clicking a field
 * opens a date or time picker with this dialog as its listener, and lastClickedId tells onDateSet
 * and onTimeSet which bound to change. On save, the tags become epoch millis on the DateFilter
 * along with the invert flag, and the whole Profile goes to the listener. onCreate must run first,
 * since every later step reads the deserialized profile.
 */
package com.ralvoto.autofileorganise.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.filters.DateFilter;

import org.joda.time.LocalDateTime;

public final class FilterDateDialog
    extends BaseFilterDialog
    implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {

  /**
   * The date field and time field of a bound both show the single LocalDateTime held in the
   * parent's tag.
   */
  private TextInputEditText dateFromEdit, dateToEdit;
  private TextInputEditText timeFromEdit, timeToEdit;
  /**
   * Clear buttons for the earliest and latest bound, shown while either field of their pair has
   * text.
   */
  private AppCompatImageView clearDateOneButton;
  private AppCompatImageView clearDateTwoButton;
  /**
   * Deserialized from the arguments in onCreate; the save handler changes its DateFilter and
   * passes the profile on.
   */
  private Profile filter;
  /**
   * Id of the last clicked view, so the picker callbacks know which bound opened them.
   */
  private Integer lastClickedId;

  /**
   * The bundle must hold a serialized Profile under Profile's class name, which onCreate reads.
   */
  public static FilterDateDialog newInstance(Bundle filterBundle, FilterSettingsListener listener) {
    FilterDateDialog dialog = new FilterDateDialog();
    dialog.setArguments(filterBundle);
    dialog.setListener(listener);
    return dialog;
  }

  /**
   * bindViews must run before populateFields: it finds the fields that populateFields writes, and
   * its text watchers are already attached when the stored values are filled in, so the clear
   * buttons appear for them.
   */
  private View createDialogView() {
    setLayoutById(R.layout.filterdatemodified);
    bindViews();
    populateFields();
    return getView();
  }

  private void populateFields() {
    DateFilter dateFilter = filter.getFilterRules().getDateFilter();
    Long earliestDate = dateFilter.getEarliestDate();
    Long latestDate = dateFilter.getLatestDate();

    // An unconfigured filter leaves both bounds empty with null tags. A configured filter with a
    // null bound shows the current-date label but leaves the tag null, so saving keeps that bound
    // open.
    if (dateFilter.isConfigured()) {
      //earliest date settings
      if (earliestDate == null) {
        dateFromEdit.setText(R.string.currentDate);
      } else {
        // Millis become a local date-time in the device's default zone; save and the pickers read
        // this tag, not the text.
        final LocalDateTime earliestDateTime = org.joda.time.DateTime.now().withMillis(earliestDate).toLocalDateTime();
        dateFromEdit.setText(TimeUtils.formatDate(earliestDateTime));
        timeFromEdit.setText(TimeUtils.formatTime(getContext(), earliestDateTime));
        View earliestDateTimeParent = getView().findViewById(R.id.editTextDateFromParent);
        earliestDateTimeParent.setTag(earliestDateTime);
      }

      //latest date settings
      if (latestDate == null) {
        dateToEdit.setText(R.string.currentDate);
      } else {
        final LocalDateTime latestDateTime = org.joda.time.DateTime.now().withMillis(latestDate).toLocalDateTime();
        dateToEdit.setText(TimeUtils.formatDate(latestDateTime));
        timeToEdit.setText(TimeUtils.formatTime(getContext(), latestDateTime));
        View latestDateParent = getView().findViewById(R.id.editTextDateToParent);
        latestDateParent.setTag(latestDateTime);
      }
    }

    // The invert state is restored even when no bound is configured.
    getInvertCheckBox().setChecked(dateFilter.isInverted());
  }

  private void bindViews() {
    dateFromEdit = getView().findViewById(R.id.editTextDateFrom);
    // Clicks on all four fields and both clear buttons go to onClick.
    dateFromEdit.setOnClickListener(this);
    dateFromEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable editable) {
        // A pair's button hides only when both of its fields are empty, so the date watcher and
        // the time watcher each check the other field.
        if (editable.toString().isEmpty() && timeFromEdit.getText().toString().isEmpty()) {
          hideViewById(R.id.clearDateOne);
          return;
        }
        showViewById(R.id.clearDateOne);
      }
    });

    dateToEdit = getView().findViewById(R.id.editTextDateTo);
    dateToEdit.setOnClickListener(this);
    dateToEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable.toString().isEmpty() && timeToEdit.getText().toString().isEmpty()) {
          hideViewById(R.id.clearDateTwo);
          return;
        }
        showViewById(R.id.clearDateTwo);
      }
    });

    timeFromEdit = getView().findViewById(R.id.editTextTimeFrom);
    timeFromEdit.setOnClickListener(this);
    timeFromEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable.toString().isEmpty() && dateFromEdit.getText().toString().isEmpty()) {
          hideViewById(R.id.clearDateOne);
          return;
        }
        showViewById(R.id.clearDateOne);
      }
    });

    timeToEdit = getView().findViewById(R.id.editTextTimeTo);
    timeToEdit.setOnClickListener(this);
    timeToEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable.toString().isEmpty() && dateToEdit.getText().toString().isEmpty()) {
          hideViewById(R.id.clearDateTwo);
          return;
        }
        showViewById(R.id.clearDateTwo);
      }
    });

    clearDateOneButton = getView().findViewById(R.id.clearDateOne);
    clearDateOneButton.setOnClickListener(this);

    clearDateTwoButton = getView().findViewById(R.id.clearDateTwo);
    clearDateTwoButton.setOnClickListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    filter = (Profile) getArguments()
                                    .getSerializable(Profile.class.getName());
  }

  @Override
  protected void updateInvertLabel(Boolean checked) {
    if (checked) {
      getInvertCheckBox().setText(R.string.invertDateTrue);
    } else {
      getInvertCheckBox().setText(R.string.invertDateFalse);
    }
  }

  /**
   * Returns the stored date-time, or the current minute when none is stored. The default is not
   * stored, so an unset bound stays unset until a picker sets it.
   */
  public LocalDateTime getDateTag(View view) {
    Object tag = view.getTag();
    if (tag == null) {
      return TimeUtils.currentMinute();
    }
    return (LocalDateTime) tag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    return new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle(R.string.filterByDate)
                                              .setIcon(R.mipmap.ic_calendar)
                                              .setView(createDialogView())
                                              .setNegativeButton(R.string.dialogActionCancel, null)
                                              .setPositiveButton(R.string.savetxt,
                                                  new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                      // Each tag is converted with toDateTime in the
                                                      // default zone, so a bound saves as the millis of
                                                      // that local time.
                                                      DateFilter dateFilter = filter.getFilterRules().getDateFilter();
                                                      // The null checks must come before getDateTag, which
                                                      // would otherwise give the current minute and save
                                                      // a bound the user never chose.
                                                      if (getView().findViewById(R.id.editTextDateFromParent).getTag() == null)
                                                        dateFilter.setStartDate(null);
                                                      else
                                                        dateFilter.setStartDate(getDateTag(getView().findViewById(R.id.editTextDateFromParent)).toDateTime().getMillis());
                                                      if (getView().findViewById(R.id.editTextDateToParent).getTag() == null) 
                                                          dateFilter.setEndDate(null);
                                                      else
                                                          dateFilter.setEndDate(getDateTag(getView().findViewById(R.id.editTextDateToParent)).toDateTime().getMillis());
                                                      // The invert flag is saved whatever the bounds are,
                                                      // and the listener gets the whole Profile rather
                                                      // than only the DateFilter.
                                                      dateFilter.setInverted(
                                                          getInvertCheckBox().isChecked());
                                                      getListener().onFilterChanged(filter);
                                                    }
                                                  }).create();
  }

  /**
   * Opening a picker reads the current tag, or the current minute, as its initial value. Clearing
   * empties both fields, which hides the button through the watchers, and resets the tag so the
   * bound saves as null.
   */
  @Override
  public void onClick(View view) {
    View parent;
    View dateParent;
    // Picker results come back through onDateSet or onTimeSet, not here.
    switch (view.getId()) {
      case R.id.editTextDateFrom:
        dateParent = getView().findViewById(R.id.editTextDateFromParent);
        DialogUtils.showDatePicker(this, getDateTag(dateParent).toDateTime().getMillis());
        break;
      case R.id.editTextDateTo:
        dateParent = getView().findViewById(R.id.editTextDateToParent);
        DialogUtils.showDatePicker(this, getDateTag(dateParent).toDateTime().getMillis());
        break;
      case R.id.editTextTimeFrom:
        parent = getView().findViewById(R.id.editTextDateFromParent);
        DialogUtils.showTimePicker(this, getDateTag(parent).toDateTime().getMillis());
        break;
      case R.id.editTextTimeTo:
        parent = getView().findViewById(R.id.editTextDateToParent);
        DialogUtils.showTimePicker(this, getDateTag(parent).toDateTime().getMillis());
        break;
      case R.id.clearDateOne:
        dateFromEdit.setText("");
        timeFromEdit.setText("");
        parent = getView().findViewById(R.id.editTextDateFromParent);
        parent.setTag(null);
        break;
      case R.id.clearDateTwo:
        dateToEdit.setText("");
        timeToEdit.setText("");
        parent = getView().findViewById(R.id.editTextDateToParent);
        parent.setTag(null);
        break;
    }
    // Recorded for every click, clear buttons included; each picker callback returns early on any
    // id that is not one of its own two fields.
    lastClickedId = view.getId();
  }

  /**
   * Only the date part of the stored value changes; the existing time of day is kept. Both text
   * fields are rewritten, so picking a date on an unset bound also shows the default time, the
   * current minute.
   */
  @Override
  public void onDateSet(DatePicker datePicker, int year, int month, int day) {

    LocalDateTime date;
    View dateParent;
    TextInputEditText timeEdit;
    int dateEditId;

    // A result with no matching last click is dropped.
    switch (lastClickedId) {
      case R.id.editTextDateFrom:
        dateParent = getView().findViewById(R.id.editTextDateFromParent);
        // DatePicker months start at 0 and Joda months at 1, so March arrives as 2 and is stored
        // as 3. The month is set before the day: a stored 15 February with 31 March picked becomes
        // 15 March and then 31 March, whereas setting the day first would ask for 31 February and
        // fail.
        date = getDateTag(dateParent).withYear(year)
                                             .withMonthOfYear(month + 1)
                                             .withDayOfMonth(day);
        dateEditId = dateFromEdit.getId();
        timeEdit = timeFromEdit;
        break;
      case R.id.editTextDateTo:
        dateParent = getView().findViewById(R.id.editTextDateToParent);
        date = getDateTag(dateParent).withYear(year)
                                             .withMonthOfYear(month + 1)
                                             .withDayOfMonth(day);
        dateEditId = dateToEdit.getId();
        timeEdit = timeToEdit;
        break;

      default:
        return;
    }

    ((TextInputEditText) getView().findViewById(dateEditId)).setText(TimeUtils.formatDate(date));
    timeEdit.setText(TimeUtils.formatTime(getContext(), date));
    // The tag is set last and looked up again by id; the save button and the next picker read it.
    getView().findViewById(dateParent.getId()).setTag(date);
  }

  @Override
  public void onTimeSet(TimePicker timePicker, int hour, int minute) {

    LocalDateTime date;
    View dateParent;
    TextInputEditText timeEdit;
    int dateEditId;

    switch (lastClickedId) {
      case R.id.editTextTimeFrom:
        dateParent = getView().findViewById(R.id.editTextDateFromParent);
        // Only the hour and minute change; the date part of the tag is kept, or today's date for
        // an unset bound.
        date = getDateTag(dateParent).withHourOfDay(hour)
                                             .withMinuteOfHour(minute);
        dateEditId = dateFromEdit.getId();
        timeEdit = timeFromEdit;
        break;
      case R.id.editTextTimeTo:
        dateParent = getView().findViewById(R.id.editTextDateToParent);
        date = getDateTag(dateParent).withHourOfDay(hour)
                                             .withMinuteOfHour(minute);
        dateEditId = dateToEdit.getId();
        timeEdit = timeToEdit;
        break;

      default:
        return;
    }

    ((TextInputEditText) getView().findViewById(dateEditId)).setText(TimeUtils.formatDate(date));
    // Both fields are rewritten, so setting a time on an unset bound also fills the date field
    // with today's date.
    timeEdit.setText(TimeUtils.formatTime(getContext(), date));
    // Storing the tag marks the bound as set, so from now on it is saved as millis.
    getView().findViewById(dateParent.getId()).setTag(date);
  }
}
