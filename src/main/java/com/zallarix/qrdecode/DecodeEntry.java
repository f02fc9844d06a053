/*
 * Forwards image bytes and geometry to a native decoder from the qrscan library, which loads when
 * the class initializes. Flags come from the BarcodeFormat, or are the fixed value 3 when it is
 * null, and the native string is returned unchanged.
 */
package com.zallarix.qrdecode;

public class DecodeEntry {
	public static native String decodeFromJNI(int flags, byte[] src, int width, int height, int pitch, int bytesPerPixel, int subWidth, int subHeight);
	
	public static String decode(BarcodeFormat barcodeFormat, byte[] src, int width, int height, int pitch, int bytesPerPixel, int subWidth, int subHeight) {

        String decoded = null;
		if(null != barcodeFormat){
	        decoded = decodeFromJNI(barcodeFormat.getFlags(), src, width, height, pitch, bytesPerPixel, subWidth, subHeight);
		}else{
        	decoded = decodeFromJNI(3, src, width, height, pitch, bytesPerPixel, subWidth, subHeight);
        }
		return decoded;
	}
	
    static {
		System.loadLibrary("qrscan");
	}    
}
