/*
 * Email answer that reuses the plain text answer fragment unchanged.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

public class SurveyAnswerEmailFragment extends SurveyAnswerTextFragment {
}
