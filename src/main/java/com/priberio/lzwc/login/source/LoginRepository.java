/*
 * Empty subclass of BaseRepository; all behaviour comes from the base class.
 */
package com.priberio.lzwc.login.source;

import com.priberio.lib.base.repository.BaseRepository;

public class LoginRepository extends BaseRepository {

}
