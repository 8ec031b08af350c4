/*
 * Finds the first MPEG audio frame header in a file and keeps its sample rate and samples per
 * frame. The constructor skips a leading ID3v2 tag if there is one. It then scans byte by byte for
 * the 11-bit frame sync, checks the header fields and fills both fields from the first header that
 * passes; the getters only return them. A file with no such header throws IOException, and the
 * stream is closed on every path.
 */
package com.sysania.musicbeatsmaker.audiocutter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An MP3 file's sample rate and samples per frame, read from its first MPEG audio frame header. */
public class AudioSoundFile {
    private static final int[] RATES = {44100, 48000, 32000};

    private int sampleRate;
    private int samplesPerFrame;

    public AudioSoundFile(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] h = new byte[10];
            // The mark lets the ten bytes be read again when they are not an ID3 tag, so a frame
            // starting at byte 0 is still found.
            in.mark(h.length);
            int n = in.read(h);
            if (n == 10 && h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
                // ID3v2 tag: 10-byte header, syncsafe size, 10 more bytes when a footer is flagged
                long size = (h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f);
                // Example: size bytes 00 00 02 01 give 2 << 7 | 1 = 257 bytes after the 10-byte
                // header, or 267 with the footer flag.
                if ((h[5] & 0x10) != 0) {
                    size += 10;
                }
                while (size > 0) {
                    long s = in.skip(size);
                    if (s <= 0) {
                        break;
                    }
                    size -= s;
                }
            } else {
                in.reset();
            }
            int prev = in.read();
            int b;
            while (prev >= 0 && (b = in.read()) >= 0) {
                if (prev == 0xff && (b & 0xe0) == 0xe0) {
                    int version = (b >> 3) & 3; // 0: MPEG 2.5, 2: MPEG 2, 3: MPEG 1
                    int layer = (b >> 1) & 3;   // 1: III, 2: II, 3: I
                    int b2 = in.read();
                    if (b2 < 0) {
                        break;
                    }
                    int rateIndex = (b2 >> 2) & 3;
                    if (version != 1 && layer != 0 && (b2 >> 4) != 15 && rateIndex != 3) {
                        // Example: version 2 (MPEG 2) with rate index 0 gives 44100 >> 1 = 22050
                        // Hz; layer III there gives 576 samples per frame, but 1152 under MPEG 1.
                        sampleRate = RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                        samplesPerFrame = layer == 3 ? 384 : layer == 2 || version == 3 ? 1152 : 576;
                        return;
                    }
                    prev = b2;
                } else {
                    prev = b;
                }
            }
            throw new IOException("no MPEG audio frame in " + file);
        } finally {
            in.close();
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }
}
