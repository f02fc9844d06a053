/*
 * Home screen repository whose only addition to BaseRepository is one RetrofitManage instance made
 * per repository.
 */
package com.priberio.lzwc.home.source;

import com.priberio.lib.base.repository.BaseRepository;
import com.priberio.lib.net.RetrofitManage;

/**
 * Home数据层
 */
public class MainRepository extends BaseRepository {
    RetrofitManage retrofitManage = new RetrofitManage();
}
