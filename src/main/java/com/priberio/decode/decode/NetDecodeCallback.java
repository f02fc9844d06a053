package com.priberio.decode.decode;

/**
 * Receives the outcome of decodeByNet; both success and failure carry a string result.
 */
public interface NetDecodeCallback {
    /**
     * 成功的回调
     *
     * @param result
     */
    void onSuccess(String result);

    /**
     * 失败的回调
     *
     * @param result
     */
    void onFailure(String result);
}
