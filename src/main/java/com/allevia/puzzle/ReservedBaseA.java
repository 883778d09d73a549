/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.allevia.puzzle;

public abstract class ReservedBaseA {}
