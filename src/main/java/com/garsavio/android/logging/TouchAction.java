/*
 * Touch phases; playEvents injects them as down, move and up.
 */
package com.garsavio.android.logging;

public enum  TouchAction {
	Start,Move,End
}
