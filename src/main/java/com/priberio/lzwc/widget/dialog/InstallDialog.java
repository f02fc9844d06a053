/*
 * Shows an app-update prompt, downloads the package set by bindVersion and hands it to the
 * installer. The constructor builds the window and views and registers the dialog as listener of
 * the shared DownloadHelper. bindVersion must be called before the download button is pressed,
 * since startDownload reads versionData. A press clears earlier downloads, queues one task and
 * starts the worker, and the progress and failure callbacks update the bar and button. onCompleted
 * either installs a downloaded .apk directly or unpacks a .zip on a new thread, finds the first
 * .apk inside and installs that, then closes the dialog.
 */
package com.priberio.lzwc.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lib.utils.toast.ToastUtil;
import com.priberio.lzwc.entities.VersionUpgradeResponse;
import com.priberio.lzwc.managers.SystemManager;
import com.priberio.lzwc.utils.DownloadHelper;
import com.priberio.lzwc.utils.FileUtils;
import com.priberio.lzwc.utils.InstallUtil;
import com.priberio.lzwc.utils.ZipUtils;
import com.priberio.lzwc.widget.NumberProgressBar;

import java.io.File;

/**
 * @Describe 软件版本更新
 */
public class InstallDialog extends Dialog implements DownloadHelper.Listener {
    private Button downloadButton;
    private NumberProgressBar progressBar;
    private TextView versionText;
    private TextView descriptionText;
    private ImageView closeImage;
    /**
     * Name of the folder under the app's external files directory that download tasks write into
     * and onCompleted reads back from.
     */
    private final String downloadDirName = "com.qccvas.org.quantumcloudyards.new.apk"; // 下载文件存放的目录名
    /**
     * Folder under the external files directory whose .apk files are removed before each new
     * download.
     */
    private final String appDirName = "com.qccvas.org.quantumcloudyards.new"; // 旧文件所在的目录名
    Context context;
    /**
     * Written on the unzip thread in onCompleted: the zip file name without its ".zip" part.
     */
    private String unzipDirName;

    public InstallDialog(Context context) {
        super(context);
        this.context = context;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.r, null);
        setContentView(dialogView);
        setupWindow();
        initViews(dialogView);
        setListeners();
        // Registers on the shared helper instance; the progress, failure and completion callbacks
        // below depend on this.
        DownloadHelper.getInstance().setListener(this);
    }

    /**
     * 删除旧的文件
     */
    private void deleteOldFiles() {
        // getExternalFilesDir creates the folder when it does not exist yet, so both paths point
        // at real directories.
        String appDirPath = context.getExternalFilesDir(appDirName).getPath();
        FileUtils.deleteApkFiles(new File(appDirPath));
        String downloadDirPath = context.getExternalFilesDir(downloadDirName).getPath();
        Log.i("InstallDialog", "deleteApk:" + downloadDirPath);
        // Removes the whole download folder, including any earlier package and its unpacked
        // contents, so findApkFile later sees only the new download.
        boolean deleted = FileUtils.deleteDirectory(downloadDirPath);
        if (deleted) {
            Log.i("InstallDialog", "删除成功");
        }
    }
    /**
     * 开始下载
     */
    private void startDownload() {
        String url = versionData.getDlUrl();
        LogUtil.i("InstallDialog", "onNext: " + url);
        DownloadHelper.Task task = new DownloadHelper.Task();
        // Old files are removed before the task is queued, so the new file lands in an emptied
        // folder.
        deleteOldFiles();
        // The saved name is the version id plus the extension found in the URL; for example, id 42
        // with a URL ending in "pkg.zip" gives "42.zip". ".apk" is tested first, and a URL with
        // neither extension leaves the name unset.
        if (versionData.getDlUrl().contains(".apk")) {
            task.setFileName(versionData.getId() + ".apk");
        } else if (versionData.getDlUrl().contains(".zip")) {
            task.setFileName(versionData.getId() + ".zip");
        }
        task.setTag(url);
        // Same folder name that deleteOldFiles cleared and onCompleted looks in.
        task.setDirectory(downloadDirName + "/");
        task.setUrl(url);
        DownloadHelper.getInstance().addTask(task);
        // After queuing, makes sure the helper's worker is running so the task gets picked up.
        DownloadHelper.getInstance().ensureWorkerRunning();
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // 下载按钮
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the button while a download runs so it cannot be pressed again; onFailed
                // shows it once more.
                downloadButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                startDownload();
            }
        });

        // 关闭按钮
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initViews(View view) {
        descriptionText = view.findViewById(R.id.J0);
        closeImage = view.findViewById(R.id.l);
        downloadButton = view.findViewById(R.id.e);
        versionText = view.findViewById(R.id.U0);
        // Placeholder text until bindVersion replaces it with the app version.
        versionText.setText("V " + context.getPackageName());
        progressBar = view.findViewById(R.id.D);
        progressBar.setReachedBarHeight(15);
        progressBar.setUnreachedBarHeight(15);
        progressBar.setProgressTextColor(Color.parseColor("#0a9dff"));
        progressBar.setReachedBarColor(Color.parseColor("#0a9dff"));
        progressBar.setUnreachedBarColor(Color.parseColor("#edeef0"));

    }

    /**
     * 设置窗体样式及属性
     */
    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Clears the default window background so only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 90% of the screen width; for example, 1080 px gives 972 px, and the cast drops
        // any fraction.
        params.width = (int) (dm.widthPixels * 0.9f);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    VersionUpgradeResponse.DataBean versionData;

    @Override
    public void onProgress(DownloadHelper.Task task) {
        // 用于更新UI界面的任务 (下载进度)
        LogUtil.i("InstallDialog", "下载的进度条: " + task.getProgress());
        progressBar.setProgress((int) task.getProgress());
    }

    @Override
    public void onStarted(DownloadHelper.Task task) {

    }

    @Override
    public void onStopped(DownloadHelper.Task task) {

    }

    @Override
    public void onFailed(String error, DownloadHelper.Task task) {
        String name = task.getFileName();
        String path = task.getDirectory();
        String url = task.getUrl();
        ToastUtil.show(context, name + "apk下载失败，请重试");
        // Restores the download button and hides the bar so the user can start again; nothing
        // retries on its own.
        downloadButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        LogUtil.i("InstallDialog", "onFailed  name: " + name);
        LogUtil.i("InstallDialog", "onFailed: path" + path);
        LogUtil.i("InstallDialog", "onFailed: url" + url);
    }

    @Override
    public void onCompleted(DownloadHelper.Task task) {
        // One second later the bar is set to 100 when the task reports 100; any other value leaves
        // the bar as it was.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (task.getProgress() == 100) {
                    progressBar.setProgress((int) task.getProgress());
                }
            }
        }, 1000);
        // apk包解压后在外部存放的地址
        final String apkDir = context.getExternalFilesDir(downloadDirName).getPath();
        final String fileName = task.getFileName(); // 下载的文件名称
        // The extension in the stored name picks the path; a name containing neither ".zip" nor
        // ".apk" leads to no install.
        if (fileName.contains(".zip")) {
            // Unpacking runs on a new thread; the try covers unzip, lookup and install, and any
            // exception is only logged, leaving the dialog open.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 解压
                        unzipDirName = fileName.replace(".zip", ""); // 压缩包解压后的文件夹名
                        Log.i("InstallDialog", "解压的路径: " + apkDir + "/" + unzipDirName);
                        ZipUtils.unzip(apkDir + "/" + task.getFileName(), apkDir + "/" + unzipDirName);
                        SystemManager.prepareInstallDir(apkDir + "/" + unzipDirName);
                        /**解压后的文件夹名"/"zip压缩包解压出来的东西*/
                        String path = findApkFile(apkDir + "/" + unzipDirName);
                        Log.i("InstallDialog", "apk名字: " + path);
                        //安装Apk
                        InstallUtil.installApk(context, path);
                        dismiss();
                    } catch (Exception e) {
                        Log.d("laipengxu", "解压或者安装apk出错: " + e.getMessage());
                    }
                }
            }).start();
        } else if (fileName.contains(".apk")) {
            // No unpacking here: the downloaded file itself is the .apk looked up in the download
            // folder.
            SystemManager.prepareInstallDir(apkDir);
            String path = findApkFile(apkDir);
            LogUtil.i("InstallDialog", "apk名字: " + path);
            InstallUtil.installApk(context, path);
            dismiss();
        }
    }

    /**
     * 查找解压之后的文件夹里面的apk文件全路径名
     *
     * @param path sd路径
     */
    public String findApkFile(String path) {
        // Only the top level of the folder is searched, so an .apk inside a subfolder of the
        // unpacked zip is not found.
        File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            Log.e("error", "空目录");
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            // The first name ending in ".apk" wins; listFiles gives no order, so with several .apk
            // files which one is returned is not fixed.
            if (files[i].getName().endsWith(".apk")) {
                return files[i].getAbsolutePath();
            }
        }
        return null;
    }


    /**
     * 绑定版本信息
     *
     * @param data
     */
    public void bindVersion(VersionUpgradeResponse.DataBean data) {
        versionData = data;
        versionText.setText("V " + data.getAppVersion());

        descriptionText.setText(data.getUpdateDesc());
        //如果是强制升级，则隐藏关闭按钮
        closeImage.setVisibility(data.getForceUpdate() == 0 ? View.VISIBLE : View.GONE);
        if (data.getForceUpdate() == 1) {
            setCanceledOnTouchOutside(false);
        }
    }
}
