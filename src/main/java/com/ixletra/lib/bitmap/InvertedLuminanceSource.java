package com.ixletra.lib.bitmap;

/**
 * A wrapper implementation of {@link LuminanceSource} which inverts the luminances it returns -- black becomes
 * white and vice versa, and each value becomes (255-value).
 */
public final class InvertedLuminanceSource extends LuminanceSource {

    @Override
    public byte[] getRow(int y, byte[] row) {
        byte[] result = source.getRow(y, row);
        int width = getWidth();
        for (int i = 0; i < width; i++) {
            // Masking first treats the byte as unsigned, so 0x10 becomes 0xEF and 0xFF becomes
            // 0x00.
            result[i] = (byte) (255 - (result[i] & 0xFF));
        }
        return result;
    }

    private LuminanceSource source;
    public InvertedLuminanceSource(LuminanceSource source) {
        super(source.getWidth(), source.getHeight());
        this.source = source;
    }

}
