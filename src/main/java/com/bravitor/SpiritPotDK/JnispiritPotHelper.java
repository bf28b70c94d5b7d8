/*
 * An empty class with no fields or methods.
 */
package com.bravitor.SpiritPotDK;

public class JnispiritPotHelper {
}
