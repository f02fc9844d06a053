package com.priberio.lzwc.utils.download;

import android.app.Activity;
import android.widget.Toast;

import com.priberio.R;
import com.priberio.lzwc.entities.VersionUpgradeResponse;
import com.priberio.lzwc.managers.VersionUpgradeManager;
import com.priberio.lzwc.widget.dialog.InstallDialog;

/**
 * Update check of the drawer scanner (home/ui/MainActivity) and its settings screen: asks the
 * gateway through VersionUpgradeManager; a newer version opens InstallDialog (download and
 * install), otherwise the "latest version" toast when showLatest is set.
 */
public class DownloadAppUtil {

    /**
     * The listener is registered under the caller's simple class name. With showLatest false, an
     * up-to-date check shows nothing, which suits a silent background check.
     */
    public void checkUpdate(final Activity activity, final boolean showLatest) {
        VersionUpgradeManager.getInstance().refreshListener(new VersionUpgradeManager.VersionUpgradeListener() {
            @Override
            public void onVersionChecked(boolean hasUpgrade, VersionUpgradeResponse.DataBean upgradeData) {
                if (hasUpgrade) {
                    InstallDialog installDialog = new InstallDialog(activity);
                    // Touches outside the dialog do not close it. The user must use its buttons.
                    installDialog.setCanceledOnTouchOutside(false);
                    installDialog.bindVersion(upgradeData);
                    installDialog.show();
                } else if (showLatest) {
                    Toast.makeText(activity, R.string.g, Toast.LENGTH_SHORT).show();
                }
            }
        }, activity.getClass().getSimpleName());
    }
}
