/*
 * Lists Bluetooth devices in a RecyclerView. Callers append devices with addDevice, redraw one row
 * by address with refreshDevice, or empty the list with clearDevices. Binding compares each row
 * with BluetoothManager's connected device to choose its colors and status text, and it records
 * the matching row in connectedBean, which clearSelection later uses to redraw that row. Tapping a
 * row starts a connection to it, or opens the device info screen if that device is already
 * connected.
 */
package com.priberio.lzwc.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.R;
import com.priberio.lib.utils.bluetooth.BluetoothDeviceBean;
import com.priberio.lib.utils.bluetooth.BluetoothManager;
import com.priberio.lib.utils.bluetooth.ToastUtil;
import com.priberio.lzwc.ui.activities.BluetoothDeviceInfoActivity;
import com.priberio.lzwc.ui.activities.BluetoothSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class BlueToothDevicesAdapter extends RecyclerView.Adapter<BlueToothDevicesAdapter.ViewHolder> {
    /**
     * Kept in insertion order; addDevice does not check for duplicates, and lookups below take the
     * first row whose address matches.
     */
    private List<BluetoothDeviceBean> devices = new ArrayList<>();
    /**
     * Set only as a side effect of bind when a row matches the connected device, and reset by
     * clearSelection.
     */
    private BluetoothDeviceBean connectedBean;

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    @Nullable
    public BluetoothDeviceBean findByAddress(String address) {
        // Returns null for an empty list or empty address; every stored device needs a non-null
        // address, since equals is called on it.
        if (devices.size() == 0 || TextUtils.isEmpty(address)) {
            return null;
        }
        for (BluetoothDeviceBean bluetoothDeviceBean : devices) {
            if (bluetoothDeviceBean.getAddress().equals(address)) {
                return bluetoothDeviceBean;
            }
        }
        return null;
    }

    public void addDevice(BluetoothDeviceBean device) {

        devices.add(device);
        // Notifying only the new last index lets RecyclerView animate that row instead of
        // redrawing the whole list.
        notifyItemInserted(devices.size() - 1);
    }

    /**
     * Redraws the first row with this address so bind re-reads the connection state; an unknown
     * address does nothing.
     */
    public void refreshDevice(String address) {
        if (devices.size() == 0 || TextUtils.isEmpty(address)) {
            return;
        }
        int curPos = -1;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAddress().equals(address)) {
                curPos = i;
                break;
            }
        }
        if (curPos != -1) {
            notifyItemChanged(curPos);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void clearSelection() {
        // Nothing to redraw when the list is empty or no row has been bound as connected.
        if (devices.size() == 0 || connectedBean == null) {
            return;
        }
        int selectPos = -1;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAddress().equals(connectedBean.getAddress())) {
                selectPos = i;
                // connectedBean is reset only when its address is still in the list; otherwise it
                // stays set and no row is redrawn.
                connectedBean = null;
                break;
            }
        }
        if (selectPos != -1) {
            // The redraw runs bind again, which sets connectedBean again if the device is still
            // connected.
            notifyItemChanged(selectPos);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BluetoothDeviceBean device = devices.get(position);
        holder.bind(device);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches item views itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p, parent, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView statusView;

        ViewHolder(final View view) {
            super(view);
            Log.d("tangwei", "ViewHolder: ");
            nameView = view.findViewById(R.id.K0);
            statusView = view.findViewById(R.id.r0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is -1 during layout changes, e.g. right after the list
                    // was cleared; such a tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The position is read at tap time, so it reflects the list as it stands now,
                    // not as it was when the row was bound.
                    BluetoothDeviceBean connectBean = devices.get(getAdapterPosition());
                    BluetoothDevice device = BluetoothManager.getInstance().getConnectedDevice();
                    // A device without an address cannot be connected, so the tap ends with a
                    // failure toast.
                    if (TextUtils.isEmpty(connectBean.getAddress())) {
                        ToastUtil.showShort("连接失败");
                        return;
                    }
                    // Connects when nothing is connected or another device is; the progress dialog
                    // is shown only when the row sits in a BluetoothSearchActivity.
                    if (null == device || !device.getAddress().equals(connectBean.getAddress())) {
                        //开始连接
                        if (v.getContext() instanceof BluetoothSearchActivity) {
                            ((BluetoothSearchActivity) v.getContext()).showProgressDialog();
                        }
                        BluetoothManager.getInstance().connect(connectBean.getAddress());
                    } else {
                        // The tapped row is already the connected device, so the info screen opens
                        // instead of reconnecting.
                        Intent i = new Intent(v.getContext(), BluetoothDeviceInfoActivity.class);
                        v.getContext().startActivity(i);
                    }
                }
            });
        }

        void bind(BluetoothDeviceBean item) {
            Context context = nameView.getContext();
            String name = item.getName();
            nameView.setText(name);
            // The connected device is queried on every bind, so a redraw always shows the current
            // state.
            BluetoothDevice device = BluetoothManager.getInstance().getConnectedDevice();
            if (null != device) {
                if (device.getAddress().equals(item.getAddress())) {
                    nameView.setTextColor(Color.parseColor("#4473FE"));
                    statusView.setText(context.getResources().getString(R.string.B));
                    statusView.setTextColor(Color.parseColor("#3FCB89"));
                    // Remembers the connected row for clearSelection.
                    connectedBean = item;
                } else {
                    // Rows for other devices get the same colors and text as when no device is
                    // connected.
                    nameView.setTextColor(context.getResources().getColor(com.qmuiteam.qmui.R.color.a));
                    statusView.setText(context.getResources().getString(R.string.y));
                    statusView.setTextColor(Color.parseColor("#4473FE"));
                }

            } else {
                nameView.setTextColor(context.getResources().getColor(com.qmuiteam.qmui.R.color.a));
                statusView.setText(context.getResources().getString(R.string.y));
                statusView.setTextColor(Color.parseColor("#4473FE"));
            }
        }
    }
}
