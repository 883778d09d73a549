/*
 * An empty abstract class; it declares no fields or methods.
 */
package com.allevia.puzzle;

public abstract class ReservedBaseO {}
