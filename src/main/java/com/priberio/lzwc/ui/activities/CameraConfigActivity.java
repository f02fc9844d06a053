/*
 * Shows camera settings passed in as JSON. The intent extra is parsed into a CameraParameter, and
 * its API, camera id, preview size and zoom, followed by each extra key-value pair, are written as
 * lines into one text view. With no extra, or one that parses to null, the text view keeps its
 * layout text.
 */
package com.priberio.lzwc.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.priberio.R;
import com.priberio.decode.camera.CameraAgent;
import com.priberio.lzwc.base.activity.BaseActivity;

import java.util.Map;

/**
 * 相机参数界面：显示开发者面板传入的当前相机参数（EXTRA_CAMERA_PARAMETER，JSON）
 */
public class CameraConfigActivity extends BaseActivity {

    /**
     * Key under which callers put the JSON form of CameraAgent.CameraParameter.
     */
    public static final String EXTRA_CAMERA_PARAMETER = "extra_camera_parameter";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_config);
        initBackToolbar(getResources().getString(R.string.camera_config_title));

        TextView parameterText = findViewById(R.id.camera_config_text);
        String json = getIntent().getStringExtra(EXTRA_CAMERA_PARAMETER);
        CameraAgent.CameraParameter parameter = json == null ? null : JSON.parseObject(json, CameraAgent.CameraParameter.class);
        if (parameter == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // For a preview of 1920 by 1080, the third line reads "Preview: 1920 x 1080". The trailing
        // newline, together with the newline before each map entry, leaves a blank line between
        // these lines and the map entries.
        builder.append("API: ").append(parameter.getCameraApi())
                .append("\nCamera: ").append(parameter.getCameraId())
                .append("\nPreview: ").append(parameter.getPreviewWidth()).append(" x ").append(parameter.getPreviewHeight())
                .append("\nZoom: ").append(parameter.getZoom())
                .append('\n');
        // Map entries follow in the map's own iteration order, and a null map adds nothing.
        if (parameter.getParameters() != null) {
            for (Map.Entry<String, String> entry : parameter.getParameters().entrySet()) {
                builder.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        parameterText.setText(builder.toString());
    }
}
