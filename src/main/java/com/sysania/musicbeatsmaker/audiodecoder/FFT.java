/*
 * Computes the magnitude spectrum of a real, power-of-two window with an iterative radix-2 FFT.
 * The constructor precomputes the bit-reversal permutation and the twiddle factors once. forward
 * copies the window into real in bit-reversed order with imag zeroed, runs log2(timeSize)
 * butterfly passes in place, and writes the magnitudes of the lower half plus Nyquist. getSpectrum
 * returns that same internal array, so the next forward overwrites it.
 */
package com.sysania.musicbeatsmaker.audiodecoder;

/**
 * Radix-2 FFT of a real window of timeSize samples (a power of two). getSpectrum gives the
 * timeSize / 2 + 1 magnitudes of bins 0 .. Nyquist, bin k at k * sampleRate / timeSize Hz.
 */
public class FFT {
    private final int timeSize;
    private final int[] reverse;
    private final float[] cos;
    private final float[] sin;
    private final float[] real;
    private final float[] imag;
    private final float[] spectrum;

    public FFT(int timeSize, float sampleRate) {
        // x & (x - 1) clears the lowest set bit, so the result is zero only for powers of two;
        // values below 2 are rejected before that test.
        if (timeSize < 2 || (timeSize & (timeSize - 1)) != 0) {
            throw new IllegalArgumentException("timeSize must be a power of two");
        }
        this.timeSize = timeSize;
        real = new float[timeSize];
        imag = new float[timeSize];
        spectrum = new float[timeSize / 2 + 1];
        reverse = new int[timeSize];
        int bits = Integer.numberOfTrailingZeros(timeSize);
        for (int i = 0; i < timeSize; i++) {
            // Example: timeSize 8 gives bits 3, so i = 1 (001) maps to 4 (100) and i = 3 (011)
            // maps to 6 (110).
            reverse[i] = Integer.reverse(i) >>> (32 - bits);
        }
        cos = new float[timeSize / 2];
        sin = new float[timeSize / 2];
        for (int i = 0; i < timeSize / 2; i++) {
            cos[i] = (float) Math.cos(-2 * Math.PI * i / timeSize);
            sin[i] = (float) Math.sin(-2 * Math.PI * i / timeSize);
        }
    }

    /** Transforms the first timeSize samples of buffer and fills the spectrum. */
    public void forward(float[] buffer) {
        if (buffer.length < timeSize) {
            throw new IllegalArgumentException("buffer is shorter than timeSize");
        }
        for (int i = 0; i < timeSize; i++) {
            real[i] = buffer[reverse[i]];
            imag[i] = 0;
        }
        for (int half = 1; half < timeSize; half *= 2) {
            // Example with timeSize 8: the pass with half 2 uses step 2, so k = 0 and 1 read
            // twiddles 0 and 2, the angles 0 and -pi/2.
            int step = timeSize / (2 * half);
            for (int start = 0; start < timeSize; start += 2 * half) {
                for (int k = 0; k < half; k++) {
                    int a = start + k;
                    int b = a + half;
                    float wr = cos[k * step];
                    float wi = sin[k * step];
                    float tr = wr * real[b] - wi * imag[b];
                    float ti = wr * imag[b] + wi * real[b];
                    real[b] = real[a] - tr;
                    imag[b] = imag[a] - ti;
                    real[a] += tr;
                    imag[a] += ti;
                }
            }
        }
        for (int i = 0; i < spectrum.length; i++) {
            // Magnitudes are not divided by timeSize.
            spectrum[i] = (float) Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
        }
    }

    public float[] getSpectrum() {
        return spectrum;
    }
}
