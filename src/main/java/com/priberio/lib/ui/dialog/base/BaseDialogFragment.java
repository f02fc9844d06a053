package com.priberio.lib.ui.dialog.base;

import androidx.fragment.app.DialogFragment;

/**
 * 弹窗基类
 */
public class BaseDialogFragment extends DialogFragment {
}
