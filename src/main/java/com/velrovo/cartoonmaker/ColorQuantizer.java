package com.velrovo.cartoonmaker;

class ColorQuantizer {
    protected int width;
    protected int height;

    /* Lista de los pixeles de la imagen */
    protected byte[] pixels;

    protected int sampleFactor;

    protected int[][] network;
    protected int[] radPower = new int[32];
    protected int[] bias = new int[256];
    protected int[] ranks = new int[256];
    protected int[] frequency = new int[256];


    public ColorQuantizer(byte[] pixels, int width,  int height){
        this.pixels = pixels;
        this.width = width;
        this.height = height;

        this.network = new int[256][];
        int i;

        for (i = 0; i < 256; i++) {
            network[i] = new int[4];
            int[] p = network[i];
            // Entry i starts as gray (i << 12) / 256 = i * 16 on the first three slots, e.g. entry
            // 255 gives 4080. The fourth slot stays 0.
            p[2] = p[1] = p[0] = (i << 12) / 256;  	// gray value - alternate start
            // All 256 entries start with the same frequency and a zero bias.
            frequency[i] = 256;
            bias[i] = 0;
        }
    }
}
