/*
 * An abstract class declared here with no members inside it.
 */
package com.allevia.puzzle;

public abstract class ReservedBaseV {}
