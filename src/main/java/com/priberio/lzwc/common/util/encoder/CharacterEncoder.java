/*
 * Abstract template for text encoders: encodeStream reads input in blocks of getBytesPerLine
 * bytes, cuts each block into atoms of getBytesPerAtom bytes for the subclass's encodeAtom, and
 * calls the prefix, line-end and suffix hooks around them. encodeBytes runs the same path over
 * in-memory streams and returns the output as ISO-8859-1 text.
 */
package com.priberio.lzwc.common.util.encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class CharacterEncoder {

    /**
     * Set by initPrintStream at the start of each encodeStream; writeLineEnd needs it, so it must
     * not run before that.
     */
    protected PrintStream printStream;

    /**
     * 初始化用于输出的 PrintStream。
     *
     * @param outStream 编码输出应发送到的流
     */
    protected void initPrintStream(OutputStream outStream) throws IOException {
        printStream = new PrintStream(outStream);
    }

    protected void writeLineEnd(OutputStream stream) throws IOException {
        printStream.println();
    }

    /**
     * 由流例程调用，写入块的前缀
     *
     * @param outStream   接收编码块前缀的流。
     * @param blockLength 本块的字节数
     */
    protected void writeBlockPrefix(OutputStream outStream, int blockLength) throws IOException {
    }

    /**
     * 由流例程在编码结束时调用，写入流的后缀。
     * @param outStream 接收后缀的流。
     */
    protected void writeStreamSuffix(OutputStream outStream) throws IOException {
    }

    /**
     * 编码器类的抽象方法，编码一个原子。
     *
     * @param outStream      编码结果写入的流。
     * @param atom           存放待编码字节的缓冲区。
     * @param start          原子在缓冲区中的起始位置。
     * @param atomLength     本原子的字节数。
     * @throws IOException 写入出错时
     * @see #getBytesPerAtom
     */
    protected abstract void encodeAtom(OutputStream outStream, byte[] atom, int start, int atomLength) throws IOException;

    /**
     * 编码器类的抽象方法。
     *
     * @return 每个原子的字节数
     * @see #encodeAtom
     */
    protected abstract int getBytesPerAtom();

    /**
     * 用于编码器类的抽象方法。
     *
     * @return 每行编码的字节数
     * @see #encodeAtom
     */
    protected abstract int getBytesPerLine();

    /**
     * 从输入流读取最多 buffer.length 个字节。
     *
     * @param inStream 输入流
     * @param buffer   存放读取字节的缓冲区
     * @return 实际读取的字节数
     * @throws IOException 如果有输入错误
     */
    protected int readBlock(InputStream inStream, byte[] buffer) throws IOException {
        // Returns fewer than buffer.length only at end of stream, e.g. 10 bytes left and a 57-byte
        // buffer gives 10.
        int i;
        for (i = 0; i < buffer.length; i++) {
            int nextByte = inStream.read();
            if (nextByte == -1) {
                return i;
            }
            buffer[i] = (byte) nextByte;
        }
        return buffer.length;
    }

    /**
     * 把输入流中的数据编码后写入输出流。
     */
    public void encodeStream(InputStream infStream, OutputStream outfStream)
            throws IOException {
        int j;
        int numBytes;
        // getBytesPerAtom must be positive or the atom loop never advances.
        byte[] tmpbuffer = new byte[getBytesPerLine()];
        initPrintStream(outfStream);
        while (true) {
            numBytes = readBlock(infStream, tmpbuffer);
            // Empty input ends here with only the suffix written.
            if (numBytes == 0) {
                break;
            }
            writeBlockPrefix(outfStream, numBytes);
            for (j = 0; j < numBytes; j += getBytesPerAtom()) {
                // With 3-byte atoms and 10 bytes read, atoms start at 0, 3 and 6 with length 3,
                // and the one at 9 gets length 1.
                if ((j + getBytesPerAtom()) <= numBytes) {
                    encodeAtom(outfStream, tmpbuffer, j, getBytesPerAtom());
                } else {
                    encodeAtom(outfStream, tmpbuffer, j, (numBytes) - j);
                }
            }
            // A short block marks end of input and gets no line end; a full block always gets one,
            // even when it is the last.
            if (numBytes < getBytesPerLine()) {
                break;
            } else {
                writeLineEnd(outfStream);
            }
        }
        writeStreamSuffix(outfStream);
    }

    public String encodeBytes(byte[] infBytes) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        ByteArrayInputStream inStream = new ByteArrayInputStream(infBytes);
        try {
            encodeStream(inStream, outStream);
            // Any exception from encoding or text conversion is rethrown as an Error.
            return outStream.toString("8859_1");
        } catch (Exception e) {
            throw new Error("CharacterEncoder.encode internal error");
        }
    }
}
