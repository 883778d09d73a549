/*
 * Declares an abstract class with an empty body and no members.
 */
package com.allevia.puzzle;

public abstract class ReservedBaseU {}
