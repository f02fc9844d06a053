/*
 * Merges the dialog click callback and Serializable into one listener type.
 */
package com.priberio.lib.ui.dialog.listener;

import android.content.DialogInterface;

import java.io.Serializable;

public interface OnClickListener extends DialogInterface.OnClickListener, Serializable {
}
