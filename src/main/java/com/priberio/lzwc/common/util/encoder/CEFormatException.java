/*
 * Checked IOException subtype that carries only a caller-supplied message string.
 */
package com.priberio.lzwc.common.util.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String s) {
		super(s);
	}
}
