/*
 * Mutable holder that pairs decoded text with its ScanType and also stores a timestamp that can
 * only be set.
 */
package com.priberio.decode.decode.info;

import com.priberio.decode.code.model.ScanType;

public class DecodeResultInfo {
	private String text;
	private ScanType scanType;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public ScanType getScanType() {
		return scanType;
	}
	public void setScanType(ScanType scanType) {
		this.scanType = scanType;
	}

	private long timestamp;
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
