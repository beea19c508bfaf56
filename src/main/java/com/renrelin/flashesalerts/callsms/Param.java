/*
 * Holds the "level" key string as a shared constant.
 */
package com.renrelin.flashesalerts.callsms;

public class Param {

    public static final String LEVEL = "level";

}
