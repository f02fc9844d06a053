/*
 * Mutable carrier of one scan outcome, posted as Message.obj to ResultHandler, which routes on
 * result, state and scanType.
 */
package com.priberio.decode.scan.result;

import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.result.test.TestInfo;

public class ScanResult {
    /**
     * 结果值
     */
    public String result;
    /**
     * 扫描状态
     */
    public int state;
    /**
     * 扫描类型
     */
    public int scanType;

    /**
     * 识别成功后的信息
     */
    public Product codeInfo;

    /**
     * 测试信息
     */
    public TestInfo testInfo;

}
