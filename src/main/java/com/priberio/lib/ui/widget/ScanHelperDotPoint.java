/*
 * Declares an empty point type with no fields or behavior.
 */
package com.priberio.lib.ui.widget;

public class ScanHelperDotPoint {
}
