/*
 * Shows a date picker that starts on today and, each time the user picks another day, turns that
 * day into a Joda DateTime at its start. It stores the formatted text as the single answer value
 * and copies that value into the shared survey progress. The base onCreate runs first, so progress
 * and listener are ready before the answer object is created.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.velsazo.framework.survey.answers.SCFSingleChoiceAnswer;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;

import java.util.Calendar;

import org.joda.time.DateTime;

public class SurveyAnswerDateFragment extends SurveyAnswerFragment {

    /**
     * Last date the user picked; it stays null until the picker reports a change, because init
     * does not call the listener.
     */
    private DateTime date;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.currentAnswer = new SCFSingleChoiceAnswer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_answer_date_layout, container, false);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, Joda months start at 1
                date = getDate(year, monthOfYear + 1, dayOfMonth);

                // The answer holds the formatted text, not the DateTime, and the listener hears on
                // every change that the question is filled in.
                currentAnswer.setValue(SCFDateTimePrinter.dateToPrettyStr(date));
                answerChangedListener.answerCorrectlyFilledIn();

                currentProgress.setCurrentQuestionValue(currentAnswer.getValue());
            }
        });
        return view;
    }

    /**
     * Starts from the current moment, swaps in the year, the 1-based month and the day in that
     * order, then zeroes hour, minute and second; each with-call returns a new immutable DateTime,
     * so the result must be reassigned every time.
     */
    public DateTime getDate(int year, int month, int day) {
        DateTime dateTime = new DateTime();
        dateTime = dateTime.withYear(year);
        dateTime = dateTime.withMonthOfYear(month);
        dateTime = dateTime.withDayOfMonth(day);
        dateTime = dateTime.withHourOfDay(0);
        dateTime = dateTime.withMinuteOfHour(0);
        dateTime = dateTime.withSecondOfMinute(0);

        return dateTime;
    }
}
