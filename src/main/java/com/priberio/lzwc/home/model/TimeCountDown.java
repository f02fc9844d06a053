/*
 * Empty class with no fields or methods.
 */
package com.priberio.lzwc.home.model;

public class TimeCountDown {
}
