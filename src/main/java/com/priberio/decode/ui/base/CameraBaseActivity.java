package com.priberio.decode.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's camera screens (ScanCodeActivity): an AppCompat activity, for
 * supportRequestWindowFeature and the support fragment manager its dialogs use.
 */
public abstract class CameraBaseActivity extends AppCompatActivity {
}
