/*
 * Shows found Bluetooth devices as list rows, each with the device name, its address and a
 * distance estimated from signal strength. getView inflates a row only when no recycled view is
 * given, and otherwise reads the cached ViewHolder from the view tag.
 */
package com.priberio.lzwc.bluetooth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.priberio.R;
import com.priberio.lzwc.bluetooth.manager.BlueDevice;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BLDeviceAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, so the count and rows
     * follow whatever that list holds.
     */
    private ArrayList<BlueDevice> devices = new ArrayList<>();
    private Context context;
    /**
     * Keeps two decimals and at least one integer digit, so 1.5 becomes "1.50" and 0.316 becomes
     * "0.32".
     */
    DecimalFormat decimalFormat=new DecimalFormat("######0.00");

    public BLDeviceAdapter(Context context, ArrayList<BlueDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_available_service_list, null);
            viewHolder.serviceName = convertView.findViewById(R.id.tv_service_name);
            viewHolder.serviceLogo = convertView.findViewById(R.id.iv_service_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = devices.get(position).device;
        // Rows whose device is null get no text or icon set here.
        if (device != null) {
            int rssi=devices.get(position).rssi;
            // Both null and empty names show the unknown-device label without any distance.
            if(device.getName() == null || device.getName().equals("")) {
                viewHolder.serviceName.setText(context.getResources().getString(R.string.unknown_bluetooth_device));
            }
            else {
                // estimated distance in metres from the signal strength
                double metres = Math.pow(10, (Math.abs(rssi) - 59) / (10 * 2.0));
                // Because of abs, the sign of rssi does not matter, and dividing by 20.0 keeps the
                // fraction: -79 gives 10^1 = "10.00", -59 gives "1.00", and -49 gives about
                // "0.32".
                String distance=decimalFormat.format(metres);//格式化小数，不足的补0
                viewHolder.serviceName.setText(device.getName() + "(" + device.getAddress() + ")  " + distance + "m");
            }
            viewHolder.serviceLogo.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_bluetooth_image_blue_tooth_in_black));
        }
        return convertView;
    }

    class ViewHolder {
        TextView serviceName;
        ImageView serviceLogo;
    }

}
