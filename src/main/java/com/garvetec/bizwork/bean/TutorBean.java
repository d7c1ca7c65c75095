package com.garvetec.bizwork.bean;

/**
 * Tutor values handed to a TutorDAO. Its queries take their values as arguments, so no property is
 * read from it.
 */
public class TutorBean {
}
