package com.priberio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
