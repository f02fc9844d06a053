/*
 * Serves rows and ARGB pixels from a crop window of a luminance byte buffer, addressing each crop
 * row by its offset into the full-width buffer. The buffer is kept by reference, so the optional
 * horizontal flip done in the constructor rewrites the caller's array in place before any row is
 * read.
 */
package com.ixletra.lib.bitmap;

/**
 * Luminance source over Y plane data of PlanarYUV images. This class supports cropping the image data
 * and optionally reversing the rows horizontally.
 * 这个类用于处理仅包含Y平面数据的PlanarYUV格式图像，支持裁剪图像数据，并可水平翻转每一行。
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

	private final byte[] data;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public PlanarYUVLuminanceSource(byte[] yuvData,
									int dataWidth,
									int dataHeight,
									int left,
									int top,
									int width,
									int height,
									boolean reverseHorizontal) {
		super(width, height);

		// With dataWidth 640, left 100 and width 600, the crop ends at column 700, past the data,
		// so the constructor throws.
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}

		this.data = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
		if (reverseHorizontal){
			reverseRows(width,height);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// With top 10, left 20 and dataWidth 640, row 0 starts at index 6420.
		int offset = (y + top) * dataWidth + left;
		System.arraycopy(data, offset, row, 0, width);
		return row;
	}

	/**
	 * @return The width of images from this source.
	 */
	public int getSampledWidth() {
		return getWidth();
	}

	/**
	 * @return The height of images from this source.
	 */
	public int getSampledHeight() {
		return getHeight();
	}

	public int[] getPixels() {
		int width = getSampledWidth();
		int height = getSampledHeight();

		int[] pixels = new int[width * height];
		byte[] yuv = data;
		int inputOffset = top * dataWidth + left;

		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				int grey = yuv[inputOffset + x] & 0xff;
				// Copies the grey byte into red, green and blue with full alpha, so 0x80 becomes
				// 0xFF808080.
				pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
			}
			inputOffset += dataWidth;
		}

		return pixels;
	}

	private void reverseRows(int width, int height) {
		byte[] yuvData = data;
		int start = top * dataWidth + left;
		for (int y = 0; y < height; y++, start+=dataWidth) {
			int end = start + width - 1;
			// Swapping stops at the midpoint, so for width 5 the pairs 0-4 and 1-3 swap and pixel
			// 2 stays put.
			int middle = start + width / 2;
			for (int x = start; x < middle; x++, end--) {
				byte temp = yuvData[x];
				yuvData[x] = yuvData[end];
				yuvData[end] = temp;
			}
		}
	}
}
