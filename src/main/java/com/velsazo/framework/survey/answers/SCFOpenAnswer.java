package com.velsazo.framework.survey.answers;

/**
 * Class that represents an open answer.
 */
public class SCFOpenAnswer extends SCFAnswer {}
