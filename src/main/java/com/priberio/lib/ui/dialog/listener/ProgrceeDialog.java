package com.priberio.lib.ui.dialog.listener;

import com.priberio.lib.ui.dialog.base.BaseDialogFragment;

/**
 * 弹窗进度条
 */
public class ProgrceeDialog extends BaseDialogFragment {
}
