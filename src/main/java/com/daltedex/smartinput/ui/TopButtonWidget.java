/*
 * Empty class with no members or behavior.
 */
package com.daltedex.smartinput.ui;

public class TopButtonWidget {
}
