package com.velsazo.mijnstucommapp.controller.fragments.survey;

/**
 * Phone answers reuse the plain text fragment with no rules of their own.
 */
public class SurveyAnswerPhoneFragment extends SurveyAnswerTextFragment {
}
