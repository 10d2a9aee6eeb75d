package com.velsazo.framework.survey.answers;

/**
 * Class that represents a closed answer.
 */
public class SCFClosedAnswer extends SCFAnswer {}
