/*
 * Builds the result activity through Robolectric twice, once with a content extra and once with
 * none. It checks the text the content view shows and that the back button finishes the activity.
 */
package com.priberio.decode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.priberio.decode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's result screen shows the "qr_content" it is given. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeResultActivityTest {

    @Test
    public void resultScreenShowsContentAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeResultActivity.class)
                .putExtra("qr_content", "WIFI:S:office;T:WPA;;");
        QrcodeResultActivity activity = Robolectric.buildActivity(QrcodeResultActivity.class, intent).setup().get();
        // The content is shown exactly as given, separators included.
        assertEquals("WIFI:S:office;T:WPA;;", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());

        activity.findViewById(R.id.back_btn).performClick();
        // isFinishing turns true once the back button's handler has called finish.
        assertTrue(activity.isFinishing());

        QrcodeResultActivity empty = Robolectric.buildActivity(QrcodeResultActivity.class).setup().get();
        // Without the extra the view shows an empty string and setup does not fail.
        assertEquals("", ((TextView) empty.findViewById(R.id.tv_content)).getText().toString());
    }
}
