/*
 * Collects decode statistics into one shared Decodeinfo record and posts it to a server. init()
 * must run first, because countCodeInfo and uploadData both use mDecodeinfo, which is null until
 * then. Each countCodeInfo call overwrites the descriptive fields with the latest scan. It also
 * adds one to a success or failure counter, one distance bucket and one quality bucket, so
 * counters keep growing across calls until init() replaces the record. uploadData sends whatever
 * the record holds at that moment.
 */
package com.priberio.decode.utils;

import com.priberio.decode.network.pojo.Decodeinfo;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.net.url.NetBaseUrl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class CodeParamsUtils {

    private final static String TAG = "CodeParamsUtils";

    private Decodeinfo mDecodeinfo;
    private CodeParamsUtils() {

    }

    /**
     * The holder defers creating the singleton until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class CodeParamsUtilsHolder {
        public static CodeParamsUtils instance = new CodeParamsUtils();
    }

    public static CodeParamsUtils getInstance() {
        return CodeParamsUtilsHolder.instance;
    }

    /**
     * Replaces the record, so all counts gathered before are dropped.
     */
    public void init() {
        mDecodeinfo = new Decodeinfo();
    }

    /**
     * Synchronized so concurrent calls do not lose counter increments. Numeric strings go through
     * Integer.parseInt, and a value such as "12.5" throws NumberFormatException partway through,
     * after the fields set before it have already changed.
     */
    public synchronized void countCodeInfo(String vid, String cid,
                                           String checkResult, String decodeDistance, String picQuality,
                                           String brand, String osversion, String model, int cameraType) {
        mDecodeinfo.vid = vid;
        mDecodeinfo.cid = cid;
        // A null or empty result becomes -1, which the success test below counts as a failure.
        mDecodeinfo.checkresult = checkResult == null ||
            checkResult.length() == 0 ? -1 : Integer.parseInt(checkResult);
        mDecodeinfo.brand = brand;
        mDecodeinfo.osversion = osversion;
        mDecodeinfo.model = model;
        mDecodeinfo.cameraType = cameraType;

        // -1 marks a missing distance or quality. It lands in the lowest bucket, so an empty
        // string counts in minInterval050 and minQuality050.
        int tempDistance = -1;
        int tempPicQuality = -1;

        if (decodeDistance != null && decodeDistance.length() != 0) {
            tempDistance = Integer.parseInt(decodeDistance);
        }
        if (picQuality != null && picQuality.length() != 0) {
            tempPicQuality = Integer.parseInt(picQuality);
        }

        // The parsed values, or -1, are kept as the latest scan's readings, in addition to being
        // bucketed below.
        mDecodeinfo.codeDistance = tempDistance;
        mDecodeinfo.picQuality = tempPicQuality;

        // Only a result of exactly 0 counts as success; every other value, including -1, counts as
        // failure.
        if (mDecodeinfo.checkresult == 0) {
            // success
            mDecodeinfo.decodeSuc++;
        } else {
            // fail
            mDecodeinfo.decodeFail++;
        }

        //Distance
        if (tempDistance <= 50) {
            // Distance buckets include their upper bound and step by 10 up to 200, then by 20 up
            // to 300. For example, 50 counts here, 95 in minInterval90100, 210 in
            // minInterval200220, and anything above 300 in maxInterval300.
            mDecodeinfo.minInterval050++;
        } else if (tempDistance > 50 && tempDistance <= 80) {
            mDecodeinfo.minInterval5080++;
        } else if (tempDistance > 80 && tempDistance <= 90) {
            mDecodeinfo.minInterval8090++;
        } else if (tempDistance > 90 && tempDistance <= 100) {
            mDecodeinfo.minInterval90100++;
        } else if (tempDistance > 100 && tempDistance <= 110) {
            mDecodeinfo.minInterval100110++;
        } else if (tempDistance > 110 && tempDistance <= 120) {
            mDecodeinfo.minInterval110120++;
        } else if (tempDistance > 120 && tempDistance <= 130) {
            mDecodeinfo.minInterval120130++;
        } else if (tempDistance > 130 && tempDistance <= 140) {
            mDecodeinfo.minInterval130140++;
        } else if (tempDistance > 140 && tempDistance <= 150) {
            mDecodeinfo.minInterval140150++;
        } else if (tempDistance > 150 && tempDistance <= 160) {
            mDecodeinfo.minInterval150160++;
        } else if (tempDistance > 160 && tempDistance <= 170) {
            mDecodeinfo.minInterval160170++;
        } else if (tempDistance > 170 && tempDistance <= 180) {
            mDecodeinfo.minInterval170180++;
        } else if (tempDistance > 180 && tempDistance <= 190) {
            mDecodeinfo.minInterval180190++;
        } else if (tempDistance > 180 && tempDistance <= 190) {
            mDecodeinfo.minInterval180190++;
        } else if (tempDistance > 190 && tempDistance <= 200) {
            mDecodeinfo.minInterval190200++;
        } else if (tempDistance > 200 && tempDistance <= 220) {
            mDecodeinfo.minInterval200220++;
        } else if (tempDistance > 220 && tempDistance <= 240) {
            mDecodeinfo.minInterval220240++;
        } else if (tempDistance > 240 && tempDistance <= 260) {
            mDecodeinfo.minInterval240260++;
        } else if (tempDistance > 260 && tempDistance <= 280) {
            mDecodeinfo.minInterval260280++;
        } else if (tempDistance > 280 && tempDistance <= 300) {
            mDecodeinfo.minInterval280300++;
        } else if (tempDistance > 300) {
            mDecodeinfo.maxInterval300++;
        }

        // PicQuality
        if (tempPicQuality <= 50) {
            // Quality buckets follow the same upper-inclusive steps up to 300, then widen to 50.
            // For example, 320 counts in maxQuality300350, and anything above 500 in
            // maxQuality500.
            mDecodeinfo.minQuality050++;
        } else if (tempPicQuality > 50 && tempPicQuality <= 80) {
            mDecodeinfo.minQuality5080++;
        } else if (tempPicQuality > 80 && tempPicQuality <= 90) {
            mDecodeinfo.minQuality8090++;
        } else if (tempPicQuality > 90 && tempPicQuality <= 100) {
            mDecodeinfo.minQuality90100++;
        } else if (tempPicQuality > 100 && tempPicQuality <= 110) {
            mDecodeinfo.minQuality100110++;
        } else if (tempPicQuality > 110 && tempPicQuality <= 120) {
            mDecodeinfo.minQuality110120++;
        } else if (tempPicQuality > 120 && tempPicQuality <= 130) {
            mDecodeinfo.minQuality120130++;
        } else if (tempPicQuality > 130 && tempPicQuality <= 140) {
            mDecodeinfo.minQuality130140++;
        } else if (tempPicQuality > 140 && tempPicQuality <= 150) {
            mDecodeinfo.minQuality140150++;
        } else if (tempPicQuality > 150 && tempPicQuality <= 160) {
            mDecodeinfo.minQuality150160++;
        } else if (tempPicQuality > 160 && tempPicQuality <= 170) {
            mDecodeinfo.minQuality160170++;
        } else if (tempPicQuality > 170 && tempPicQuality <= 180) {
            mDecodeinfo.minQuality170180++;
        } else if (tempPicQuality > 180 && tempPicQuality <= 190) {
            mDecodeinfo.minQuality180190++;
        } else if (tempPicQuality > 180 && tempPicQuality <= 190) {
            mDecodeinfo.minQuality180190++;
        } else if (tempPicQuality > 190 && tempPicQuality <= 200) {
            mDecodeinfo.minQuality190200++;
        } else if (tempPicQuality > 200 && tempPicQuality <= 220) {
            mDecodeinfo.minQuality200220++;
        } else if (tempPicQuality > 220 && tempPicQuality <= 240) {
            mDecodeinfo.minQuality220240++;
        } else if (tempPicQuality > 240 && tempPicQuality <= 260) {
            mDecodeinfo.minQuality240260++;
        } else if (tempPicQuality > 260 && tempPicQuality <= 280) {
            mDecodeinfo.minQuality260280++;
        } else if (tempPicQuality > 280 && tempPicQuality <= 300) {
            mDecodeinfo.minQuality280300++;
        } else if (tempPicQuality > 300 && tempPicQuality <= 350) {
            mDecodeinfo.maxQuality300350++;
        } else if (tempPicQuality > 350 && tempPicQuality <= 400) {
            mDecodeinfo.maxQuality350400++;
        } else if (tempPicQuality > 400 && tempPicQuality <= 450) {
            mDecodeinfo.maxQuality400450++;
        } else if (tempPicQuality > 450 && tempPicQuality <= 500) {
            mDecodeinfo.maxQuality450500++;
        } else if (tempPicQuality > 500) {
            mDecodeinfo.maxQuality500++;
        }
    }

    /**
     * Created with each instance and reused for every upload.
     */
    RetrofitManage mRetrofitManage = new RetrofitManage();

    /**
     * Hands the current record to postJsonNet with the path "decodeinfos/insert" on the NetBaseUrl
     * address. It subscribes on an IO scheduler and observes on the Android main thread. All three
     * callbacks are empty, so success and failure are both ignored, and counters are not reset
     * after sending.
     */
    public void uploadData() {
        Observable<Response<ResponseBody>> upload = mRetrofitManage
            .createService(NetBaseUrl.getNoDefaultIpFile())
            .postJsonNet("decodeinfos/insert", mDecodeinfo);
        // The observer is built on the first upload, and the same instance is subscribed for every
        // later one.
        if (mNetObserver == null) {
            mNetObserver = new NetObserver(new NetCallback() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onResponse(String response) {
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
        upload.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mNetObserver);
    }

    NetObserver mNetObserver;
}
