/*
 * Checks the server for a newer app version and reports the result to registered listeners. The
 * first getInstance call creates the singleton and starts a polling chain that asks the server
 * every 10 seconds until a successful response arrives. That response sets the static upgradeData
 * and hasUpgrade, every live listener is told, and the chain is disposed. A failed response or a
 * stream error starts a fresh chain with a 10-second initial delay. Listeners are held as soft
 * references keyed by activity name, and refreshListener cancels pending chains and checks again
 * at once.
 */
package com.priberio.lzwc.managers;

import com.priberio.lzwc.App;
import com.priberio.lzwc.entities.VersionUpgradeResponse;
import com.priberio.lzwc.network.RetrofitManager;
import com.priberio.lzwc.utils.SystemsUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VersionUpgradeManager {
    private static VersionUpgradeManager instance;
    /**
     * Holds every polling chain, including the retry chains, so that refreshListener can cancel
     * them all at once.
     */
    private static CompositeDisposable disposables;
    /**
     * Maps an activity name to a SoftReference of its listener. The map is static, so all callers
     * share it.
     */
    private static HashMap listeners = new HashMap();
    /**
     * Null until the first successful response arrives. After that it holds the latest server
     * data, whether or not an upgrade was found.
     */
    private static VersionUpgradeResponse.DataBean upgradeData = null;
    private static boolean hasUpgrade = false;

    /**
     * Double-checked locking lets only one thread run the creation block. The disposables
     * container is created before the first request because requestVersionInfo adds its chain to
     * it.
     */
    public static VersionUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (VersionUpgradeManager.class) {
                if (instance == null) {
                    instance = new VersionUpgradeManager();
                    disposables = new CompositeDisposable();
                    requestVersionInfo(0);
                }
            }
        }

        return instance;
    }

    private static void requestVersionInfo(long delaySeconds) {
        // The parameter map is built once per chain and reused on every tick: the package name as
        // appId and osType 1.
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("appId", App.getInstance().getApplicationContext().getPackageName());
        parameterMap.put("osType", 1);

        // interval emits its first tick after delaySeconds and then one every 10 s. concatMap
        // waits for each checkVersion call to finish before starting the next, so requests within
        // one chain never overlap. The call runs on the io scheduler, and results are handled on
        // the main thread.
        disposables.add(
                Observable.interval(delaySeconds, 10, TimeUnit.SECONDS)
                        .concatMap(new Function<Long, ObservableSource<VersionUpgradeResponse>>() {
                            @Override
                            public ObservableSource<VersionUpgradeResponse> apply(Long tick) throws Exception {
                                return RetrofitManager.getInstance().getManagerApi().checkVersion(parameterMap);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<VersionUpgradeResponse>() {
                            @Override
                            public void onNext(VersionUpgradeResponse versionUpgradeResponse) {
                                if (versionUpgradeResponse.isSuccess()) {
                                    String versionName = SystemsUtil.getAppVersionName();
                                    // upgradeData is replaced even when no upgrade is found, so
                                    // getUpgradeData returns the server's latest data either way.
                                    upgradeData = versionUpgradeResponse.getData();
                                    // The comparison runs up to three times with the same
                                    // arguments. A result of 0 or 1 clears hasUpgrade, -1 sets it,
                                    // and any other value leaves the previous flag. Following the
                                    // inline comments, an installed 1.2.0 against a server 1.3.0
                                    // gives -1, which sets hasUpgrade to true.
                                    if (0 == SystemsUtil.compareVersions(versionName, upgradeData.getAppVersion()) // 若当前版本等于服务器返回的版本信息则不提示升级
                                            || 1 == SystemsUtil.compareVersions(versionName, upgradeData.getAppVersion())) { //若当前版本大于服务器返回的版本信息则不提示升级
                                        hasUpgrade = false;
                                    } else if (-1 == SystemsUtil.compareVersions(versionName, upgradeData.getAppVersion())) { //若当前版本小于服务器返回的版本信息则提示升级
                                        hasUpgrade = true;
                                    }
                                    if (listeners.size() > 0) {
                                        Iterator<Map.Entry<String, SoftReference<VersionUpgradeListener>>> it = listeners.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry<String, SoftReference<VersionUpgradeListener>> item = it.next();
                                            SoftReference<VersionUpgradeListener> entryValue = item.getValue();
                                            // Entries whose listener has been garbage-collected
                                            // are skipped but stay in the map.
                                            if (entryValue == null || entryValue.get() == null) continue;
                                            VersionUpgradeListener listener = entryValue.get();
                                            listener.onVersionChecked(hasUpgrade, upgradeData);
                                        }
                                    }
                                    // Disposing this observer stops its interval, so one
                                    // successful answer ends the polling.
                                    dispose();
                                } else {
                                    // An unsuccessful response is handled like a stream error.
                                    // onError(null) starts a new chain that begins after 10 s, and
                                    // dispose then stops this chain's interval.
                                    onError(null);
                                    dispose();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e != null)
                                    e.printStackTrace();
                                // Each failure adds one more chain to disposables. That chain
                                // first waits 10 s and then polls every 10 s, as before.
                                requestVersionInfo(10);
                            }

                            @Override
                            public void onComplete() {

                            }
                        })
        );
    }

    /**
     * A later call with the same activityName replaces the earlier listener. Adding a listener
     * does not start a check, so one added after the successful response gets no callback until
     * refreshListener runs.
     */
    public void addListener(VersionUpgradeListener listener, String activityName) {
        SoftReference<VersionUpgradeListener> softReference = new SoftReference<VersionUpgradeListener>(listener);
        listeners.put(activityName, softReference);
    }

    public void refreshListener(VersionUpgradeListener listener, String activityName) {
        // A null listener leaves the map untouched, but the check below still runs.
        if (listener != null) {
            SoftReference<VersionUpgradeListener> softReference = new SoftReference<VersionUpgradeListener>(listener);
            listeners.put(activityName, softReference);
        }
        // clear disposes every chain in progress, including the retry chains, but keeps the
        // container usable for the immediate request that follows.
        disposables.clear();
        requestVersionInfo(0);
    }

    public VersionUpgradeResponse.DataBean getUpgradeData() {
        return upgradeData;
    }

    /**
     * Returns false until a successful response shows a server version newer than the installed
     * one.
     */
    public boolean isUpgradeAvailable() {
        return hasUpgrade;
    }

    public interface VersionUpgradeListener {
        public void onVersionChecked(boolean hasUpgrade, VersionUpgradeResponse.DataBean upgradeData);
    }
}
