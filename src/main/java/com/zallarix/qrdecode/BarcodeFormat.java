/*
 * Collects format flags by bitwise OR, starting from zero; bits are never cleared.
 */
package com.zallarix.qrdecode;

public class BarcodeFormat {
    private int flags;

    public BarcodeFormat() {
		this.flags = 0;
    }
    public void addFlags(int flags) {
        this.flags |= flags;
    }
    public int getFlags() {
    	return this.flags;
    }
}
