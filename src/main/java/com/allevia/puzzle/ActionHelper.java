/*
 * Abstract class whose static init hook has an empty body.
 */
package com.allevia.puzzle;

public abstract class ActionHelper {

    public static void init() {
    }

}
