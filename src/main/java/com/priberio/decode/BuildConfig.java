package com.priberio.decode;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
