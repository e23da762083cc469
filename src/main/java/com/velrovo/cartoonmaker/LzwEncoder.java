package com.velrovo.cartoonmaker;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the pixel data using GIF LZW compression and writes to the given output stream.
 */
class LzwEncoder {

    /**
     * Number of pixels left in the byte array.
     */
    private int remaining;

    /**
     * Index of next pixel in byte array.
     */
    private int pixelPos;

    int codeSize;	// number of bits/code
    int maxCode;	// maximum code for the current code size
    int globalInitBits;
    int clearCode;
    int endCode;
    int bufferCount;

    int maxBits = 12;	// max # bits/code
    int maxTableSize = 1 << maxBits; // maximum code + 1
    /**
     * Open addressing over 5003 slots, more than the 4096 possible codes. A key of -1 marks an
     * empty slot.
     */
    int[] hashKeys = new int[5003]; // open addressing hash table
    int[] codeTable = new int[5003];
    int hashSize = 5003;	// the current hash code table size
    int freeEntry = 0;   // first unused entry
    boolean clearFlag = false;

    int bitBuffer = 0;
    int bitCount = 0;

    /**
     * bitMasks[n] keeps the low n bits, for n from 0 to 16.
     */
    int[] bitMasks = {0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
            0x001F, 0x003F, 0x007F, 0x00FF,
            0x01FF, 0x03FF, 0x07FF, 0x0FFF,
            0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };
    // packet of bytes waiting to be written as a data sub-block
    byte[] accumBuffer = new byte[256];

    private int width;
    private int height;
    private byte[] pixels;
    private int initCodeSize;

    // adds a byte to the packet and flushes it once full
    void writeByte(byte bitsToWrite, OutputStream outs) throws IOException {
        accumBuffer[bufferCount++] = bitsToWrite;
        // Each packet holds at most 254 bytes and is written after its length byte, which fits the
        // GIF sub-block limit of 255.
        if (bufferCount >= 254 && bufferCount > 0) {
            outs.write(bufferCount);
            outs.write(accumBuffer, 0, bufferCount);
            bufferCount = 0;
        }
    }

    /**
     * Writes the minimum code size byte, a clear code, the codes, the end code and a zero-length
     * block terminator.
     */
    void encode(OutputStream os) throws IOException {
        int fcode;
        int code;
        int ent;
        int disp;
        int hsizeReg;
        int hshift;

        os.write(initCodeSize);

        remaining = width * height;
        pixelPos = 0;

        // Set up the globals:  globalInitBits - initial bits
        globalInitBits = initCodeSize + 1;

        // Set up the necessary values
        clearFlag = false;
        codeSize = globalInitBits;
        maxCode = getMaxCode(codeSize);

        // For initCodeSize 8: codes start at 9 bits, clear is 256, end is 257 and the first free
        // entry is 258.
        clearCode = 1 << (globalInitBits - 1);
        endCode = clearCode + 1;

        freeEntry = clearCode + 2;

        bufferCount = 0;

        ent = readPixel();

        // 5003 must double 4 times to pass 65536, so hshift is 4. (code << 4) ^ ent then stays
        // below 4096, inside the table.
        hshift = 0;
        hsizeReg = hashSize;
        while ( hsizeReg < 65536 ) {
            hshift++;
            hsizeReg *= 2;
        }
        hshift = 8 - hshift; // set hash code range (0 - 255)

        hsizeReg = hashSize;		// set hash code range
        int b = 0;

        while (b < hsizeReg) {
            hashKeys[b++] = -1;
        }

        output (clearCode, os);

        outer_loop:
                while ( (code = readPixel()) != -1 ) {
                    // Packs the pixel and prefix into one key: pixel << 12 plus prefix, which is
                    // unique because the prefix is under 4096.
                    fcode = ( code << maxBits ) + ent;
                    int hashIndex = ( code << hshift ) ^ ent; // xor hashing

                    if ( hashKeys[hashIndex] == fcode ) {
                        ent = codeTable[hashIndex];
                        continue;
                    }
                    // Non-empty slot
                    if ( hashKeys[hashIndex] >=0 ) {

                        // Probes backwards by hsize minus index, wrapping around. A step of 1 is
                        // used at index 0.
                        disp = hsizeReg - hashIndex; // secondary hash
                        if ( hashIndex == 0 )
                            disp = 1;
                        do {
                            if ( (hashIndex -= disp) < 0 )
                                hashIndex += hsizeReg;

                            if ( hashKeys[hashIndex] == fcode ) {
                                ent = codeTable[hashIndex];
                                continue outer_loop;
                            }
                        }
                        while (hashKeys[hashIndex] >= 0);
                    }
                    output ( ent, os );
                    ent = code;

                    // At 4096 codes (12 bits) the table is wiped and a clear code is sent.
                    // clearFlag makes output() drop back to the initial code size after writing
                    // it.
                    if ( freeEntry < maxTableSize ) {
                        codeTable[hashIndex] = freeEntry++; // code -> hashtable
                        hashKeys[hashIndex] = fcode;
                    } else {
                        // table full: clear it and start over
                        int ptr = 0;

                        while (ptr < hashSize) {
                            hashKeys[ptr++] = -1;
                        }
                        freeEntry = clearCode + 2;
                        clearFlag = true;

                        output ( clearCode, os );
                    }
                }
        output ( ent, os );
        output ( endCode, os );
        os.write(0);
    }

    void output(int code, OutputStream outs) throws IOException {
        // Bits above bitCount are discarded before the new code is ORed in.
        bitBuffer &= bitMasks[bitCount];

        if (bitCount > 0)
            bitBuffer |= (code << bitCount);
        else
            bitBuffer = code;

        bitCount += codeSize;

        while( bitCount >= 8 ) {
            writeByte( (byte) (bitBuffer & 0xff), outs );
            bitBuffer >>= 8;
            bitCount -= 8;
        }

        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.

        if (freeEntry > maxCode || clearFlag) {
            if (clearFlag) {
                maxCode = getMaxCode(codeSize = globalInitBits);
                clearFlag = false;
            } else {
                ++codeSize;
                maxCode = codeSize == maxBits ? maxTableSize : getMaxCode(codeSize);
            }
        }

        // The end code also flushes the partial byte and the last short packet.
        if (code == endCode) {

            // At EOF, write the rest of the buffer.
            while (bitCount > 0) {
                writeByte((byte) (bitBuffer & 0xff), outs );
                bitBuffer >>= 8;
                bitCount -= 8;
            }

            if (bufferCount > 0) {
                outs.write(bufferCount);
                outs.write(accumBuffer, 0, bufferCount);
                bufferCount = 0;
            }
        }
    }

    //----------------------------------------------------------------------------
    LzwEncoder( int width, int height, byte[] pixels, int colorDepth ) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        // GIF needs a minimum code size of at least 2, even for 1-bit images.
        this.initCodeSize = Math.max( 2, colorDepth );
    }

    // returns the next pixel, or -1 when all pixels have been read
    private int readPixel() {
        if (remaining == 0) {
            return -1;
        }

        --remaining;

        byte pixelValue = pixels[pixelPos++];
        return pixelValue & 0xff;
    }

    final int getMaxCode(int nBits) {
        return (1 << nBits) - 1;
    }
}
