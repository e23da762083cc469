/*
 * Holds image bytes and two size values, and seeds a 256-entry table with an evenly spaced gray
 * ramp, alongside per-entry frequency and bias arrays.
 */
package com.velrovo.cartoonmaker;

class ColorQuantizer {
    protected int lengthCount;
    protected int sampleFac;

    /* Lista de los pixeles de la imagen */
    protected byte[] picture;

    protected int sampleFactor;
    protected int alphaDec;

    protected int[][] network;
    protected int[] radPower = new int[32];
    protected int[] bias = new int[256];
    protected int[] netIndex = new int[256];
    protected int[] freq = new int[256];


    public ColorQuantizer(byte[] pixels, int width,  int height){
        this.picture = pixels;
        this.lengthCount = width;
        this.sampleFac = height;

        this.network = new int[256][];
        int i;

        for (i = 0; i < 256; i++) {
            network[i] = new int[4];
            int[] p = network[i];
            // The first three slots all get i*16, so entry 0 holds 0 and entry 255 holds 4080; the
            // fourth slot stays 0.
            p[2] = p[1] = p[0] = (i << 12) / 256;  	// gray value - alternate start
            freq[i] = 256;
            bias[i] = 0;
        }
    }
}
