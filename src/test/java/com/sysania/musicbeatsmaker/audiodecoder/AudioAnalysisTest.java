/*
 * Checks the WAVE decoder and the FFT on inputs built by hand: a little-endian RIFF image with a
 * stereo 16-bit PCM format, an odd-sized chunk ahead of the data and three frames read back as
 * mono, and a sine placed exactly on one FFT bin.
 */
package com.sysania.musicbeatsmaker.audiodecoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioAnalysisTest {

    @Test
    public void waveDecoderSkipsListChunkAndMixesChannelsToMono() throws Exception {
        // 70 bytes: 12 for the RIFF header, 24 for fmt, 14 for LIST with its pad byte, 8 for the
        // data header and 12 for the samples; the RIFF size 62 is 70 minus its first 8 bytes.
        ByteBuffer b = ByteBuffer.allocate(70).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(62).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16);
        // an odd-sized LIST chunk, as ffmpeg writes one, padded to an even length
        b.put("LIST".getBytes()).putInt(5).put("INFOx\0".getBytes());
        b.put("data".getBytes()).putInt(12);
        // Three stereo frames; scaled by 32768 and averaged they give 0.5, (-1 + 0) / 2 = -0.5 and
        // 0.
        b.putShort((short) 16384).putShort((short) 16384).putShort((short) -32768).putShort((short) 0)
                .putShort((short) 1000).putShort((short) -1000);
        WaveDecoder decoder = new WaveDecoder(new ByteArrayInputStream(b.array(), 0, b.position()));

        float[] samples = new float[2];
        assertEquals(2, decoder.readSamples(samples));
        assertArrayEquals(new float[]{0.5f, -0.5f}, samples, 1e-6f);
        assertEquals(1, decoder.readSamples(samples));
        // Only one frame is left, so the second slot, which held -0.5, must come back as 0 rather
        // than keep the earlier value.
        assertArrayEquals(new float[]{0f, 0f}, samples, 1e-6f);
        assertEquals(0, decoder.readSamples(samples));
    }

    @Test
    public void fftPeaksAtTheSineBinWithHalfTheWindowAsMagnitude() {
        FFT fft = new FFT(1024, 44100);
        float[] window = new float[1024];
        for (int i = 0; i < window.length; i++) {
            window[i] = (float) Math.sin(2 * Math.PI * 37 * i / 1024);
        }
        fft.forward(window);
        float[] spectrum = fft.getSpectrum();
        assertEquals(513, spectrum.length);
        int peak = 0;
        for (int i = 1; i < spectrum.length; i++) {
            if (spectrum[i] > spectrum[peak]) peak = i;
        }
        assertEquals(37, peak);
        // An unscaled transform of a unit sine gives N/2 = 512 at its bin, and 513 is N/2 + 1
        // bins.
        assertEquals(512, spectrum[peak], 0.5);
    }
}
