package com.ixletra.lib.bitmap;

/**
 * Abstracts a bitmap behind an interface for requesting greyscale luminance values row by row.
 */
public abstract class LuminanceSource {

	private final int width;
	private final int height;

	protected LuminanceSource(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @return The width of the bitmap.
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * @return The height of the bitmap.
	 */
	public final int getHeight() {
		return height;
	}


	/**
	 * Returns a row of luminance data. Because Java does not have an unsigned byte type, callers
	 * will have to bitmask the bytes as follows:
	 * <pre>int luminance = array[y * width + x] & 0xff;</pre>
	 *
	 * @param y The row to fetch
	 * @param row An optional preallocated array.
	 * Always use the returned object, and ignore the .length of the array.
	 * @return An array containing the luminance data.
	 */
	public abstract byte[] getRow(int y, byte[] row);


	// String graphic for debugging
	@Override
	public final String toString() {
		// One buffer is reused for every row. getRow may return a different array, so the returned
		// one is kept for the next call.
		byte[] row = new byte[width];
		StringBuilder result = new StringBuilder(height * (width + 1));
		for (int y = 0; y < height; y++) {
			row = getRow(y, row);
			for (int x = 0; x < width; x++) {
				int luminance = row[x] & 0xFF;
				char c;
				// Four bands of 64 luminance levels each map the darkest pixels to '#' and the
				// brightest to a space.
				if (luminance < 0x40) {
					c='#';
				}else if (luminance < 0x80){
					c='+';
				}else if (luminance < 0xC0) {
					c='.';
				}else{
					c=' ';
				}
				result.append(c);
			}
			result.append('\n');
		}
		return result.toString();
	}
}
