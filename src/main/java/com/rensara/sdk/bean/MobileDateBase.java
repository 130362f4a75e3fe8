/*
 * Holds two shared constants: a name string and a version number.
 */
package com.rensara.sdk.bean;

public class MobileDateBase {

    public static final String NAME = "MobileDateBase";

    public static final int VERSION = 1;

}
