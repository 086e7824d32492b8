/*
 * Declares an empty class with no fields or methods.
 */
package com.oblafen.montecarlo;

public class TempClass {

}
