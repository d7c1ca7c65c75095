package com.garvetec.bizwork.bean;

/**
 * Academy values handed to an AcademyDAO. Its queries take their values as arguments, so no
 * property is read from it.
 */
public class AcademyBean {
}
