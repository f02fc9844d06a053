/*
 * Checked IOException subtype with no message and no members of its own.
 */
package com.priberio.lzwc.common.util.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
