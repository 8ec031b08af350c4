package com.sysania.musicbeatsmaker.audiodecoder;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a 16-bit PCM WAV stream as mono samples in -1..1 (the channels are averaged). Chunks
 * before "data" (such as the LIST chunk ffmpeg writes) are skipped.
 */
public class WaveDecoder {
    private final InputStream in;
    private final int channels;
    private long remaining;
    private byte[] buffer = new byte[0];

    public WaveDecoder(InputStream stream) throws IOException {
        in = new BufferedInputStream(stream);
        String riff = readId();
        readInt(); // RIFF size
        if (!"RIFF".equals(riff) || !"WAVE".equals(readId())) {
            throw new IOException("not a RIFF WAVE stream");
        }
        int ch = 0;
        while (true) {
            String id = readId();
            long size = readInt() & 0xffffffffL;
            if ("fmt ".equals(id)) {
                int format = readShort();
                ch = readShort();
                readInt(); // sample rate
                readInt(); // byte rate
                readShort(); // block align
                int bits = readShort();
                if (format != 1 || bits != 16 || ch < 1) {
                    throw new IOException("only 16-bit PCM is supported");
                }
                skip(size - 16 + (size & 1));
            } else if ("data".equals(id)) {
                if (ch == 0) {
                    throw new IOException("data chunk before fmt chunk");
                }
                // ffmpeg writing to a pipe leaves the size unset (0 or 0xFFFFFFFF): read to the end
                remaining = size == 0 || size == 0xffffffffL ? Long.MAX_VALUE : size;
                break;
            } else {
                skip(size + (size & 1));
            }
        }
        channels = ch;
    }

    /**
     * Fills samples with the next mono samples and returns how many were read, 0 at the end of
     * the data. After a short last read the rest of the array is set to 0.
     */
    public int readSamples(float[] samples) {
        int frameBytes = 2 * channels;
        long want = Math.min((long) samples.length * frameBytes, remaining);
        int len = (int) (want - want % frameBytes);
        if (buffer.length < len) {
            buffer = new byte[len];
        }
        int got = 0;
        try {
            while (got < len) {
                int n = in.read(buffer, got, len - got);
                if (n < 0) {
                    break;
                }
                got += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        remaining -= got;
        int count = got / frameBytes;
        for (int i = 0; i < count; i++) {
            float sum = 0;
            for (int c = 0; c < channels; c++) {
                int p = (i * channels + c) * 2;
                sum += (short) ((buffer[p] & 0xff) | (buffer[p + 1] << 8));
            }
            samples[i] = sum / channels / 32768f;
        }
        for (int i = count; i < samples.length; i++) {
            samples[i] = 0;
        }
        return count;
    }

    private String readId() throws IOException {
        byte[] b = new byte[4];
        readFully(b);
        return new String(b, "US-ASCII");
    }

    private int readInt() throws IOException {
        byte[] b = new byte[4];
        readFully(b);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    private int readShort() throws IOException {
        byte[] b = new byte[2];
        readFully(b);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8;
    }

    private void readFully(byte[] b) throws IOException {
        int got = 0;
        while (got < b.length) {
            int n = in.read(b, got, b.length - got);
            if (n < 0) {
                throw new EOFException("WAV header ended early");
            }
            got += n;
        }
    }

    private void skip(long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) {
                    throw new EOFException("WAV header ended early");
                }
                s = 1;
            }
            n -= s;
        }
    }
}
