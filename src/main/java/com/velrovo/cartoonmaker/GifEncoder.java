package com.velrovo.cartoonmaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a GIF89a stream: start() writes the header, each addFrame() adds one image, and finish()
 * writes the trailer. The first frame carries the global color table, and later frames carry a
 * local one.
 */
public class GifEncoder {
	

	//dimensiones de la imagen
	protected int width;
	protected int height;
	
	protected int left = 0;
	protected int top  = 0;
	protected int transparentColor = -1;
	protected int repeat = -1;
	protected int delay  = 0;
	
	protected boolean started = false;
	
	protected OutputStream out;
	protected Bitmap image;
	
	protected byte[] pixels;
	protected byte[] indexedPixels;
	
	protected byte[] colorTab;
	protected boolean[] usedEntry = new boolean[256];
	
	protected int colorDepth;
	protected int paletteSize = 7;
	protected int bgIndex;
	protected int dispose = -1;		 // disposal code (-1 = use default)
	protected boolean closeStream = false;
	protected boolean firstFrame = true;
	protected boolean sizeSet = false;
	protected int sampleFactor = 10;
	
	public GifEncoder(){
		
	}
	
	/**
	 * Returns false for a null image, before start(), or when the stream throws. The canvas size
	 * comes from the first frame only, and a zero side falls back to 320 or 240.
	 */
	public boolean addFrame(Bitmap image) {
		if((image == null) || !started){
			return false;
		}
		
		boolean ok = true;
		
		try{
			if(!sizeSet){
				int w = image.getWidth();
				int h = image.getHeight();
				width  = w;
				height = h;
				if(width < 1) width  = 320;
				if(height< 1) height = 240;
				sizeSet = true;
			}
			
			this.image = image;
			getImagePixels();
			analyzePixels();
			
			if(firstFrame){
				  // logical screen size
				  writeShort(width);
				  writeShort(height);
				  // packed fields
				  out.write((0x80 | // interruptor 1 -- colur map global
				          0x70 |    // 2:4 -- color resolution
				          0x00 |    // 5 -- GCT sort flag
				         paletteSize)); // 6:8 
				  // background color index
				  out.write(0); 
				  // pixel aspect ratio - assume 1:1
				  out.write(0);
				writePalette();
				
				if(repeat >= 0){
					writeNetscapeExt();
				}
			}
			
			writeGraphicControlExt();
			writeImageDesc();
			
			// Later frames set the local-table flag in the image descriptor, so their palette must
			// follow it directly.
			if(!firstFrame){
				writePalette();
			}
			
			LzwEncoder enc = new LzwEncoder(width, height, indexedPixels, colorDepth);
			enc.encode(out);
			firstFrame = false;
			
		} catch(IOException e){
			ok = false;
		}
			
		return ok;
	}
	
	/**
	 * Quantizes the frame to 256 colors with a self-organizing color network. It then maps each
	 * pixel to its nearest entry and, if a transparent color is set, picks bgIndex.
	 */
	protected void analyzePixels(){
		int len = pixels.length;
		int nPix = len/3;
		
		indexedPixels = new byte[nPix];
		
		ColorQuantizer nq = new ColorQuantizer(pixels, len, sampleFactor);
		
		//Entrenamiento de la red de colores
		int step = 1509;
		// Below 1509 sample bytes, every pixel is trained on.
		if(nq.lengthCount < 1509){
			nq.sampleFac = 1;
		}
		// For sampleFac 10 this gives (10 - 1) / 3 + 30 = 33, so alpha shrinks by 1/33 at each
		// decay.
		nq.alphaDec = (nq.sampleFac - 1) / 3 + 30;
		byte[] picture = nq.picture;
		int lim = nq.lengthCount;
		// For lim 30000 and sampleFac 10 this gives 1000 samples, and decay happens every 10
		// samples (1%).
		int samplePixels = lim / (nq.sampleFac * 3);
		int delta = samplePixels / 100;
		for(int i = 0; i < 32; i++){
			// At i = 0 this is 1024 * 256 = 262144, the divisor used for neighbour updates, so
			// neighbours move by a fraction of a full step.
			nq.radPower[i] = (1024 - i * i) * 256 / 1024 * 1024;
		}
		
		//el paso recorre la imagen salteando pixeles segun un numero primo
		if(nq.lengthCount < 1509){
			step = 3;
		}else if(nq.lengthCount % 499 != 0){
			step = 3 * 499;
		}else if(nq.lengthCount % 491 != 0){
			step = 3 * 491;
		}else if(nq.lengthCount % 487 != 0){
			step = 3 * 487;
		}
		
		int radius = 2048;
		int rad = 32;
		int count = 0;
		int pix = 0;
		int alpha = 1024;
		while(count < samplePixels){
			// Channels are held ×16 for fixed-point precision until they are shifted back after
			// training.
			int b = (picture[pix + 0] & 0xFF) << 4;
			int g = (picture[pix + 1] & 0xFF) << 4;
			int r = (picture[pix + 2] & 0xFF) << 4;
			
			//busca la neurona mas cercana y la de menor sesgo
			int bestPos = -1;
			int bestBiasPos = -1;
			int bestDist = Integer.MAX_VALUE;
			int bestBiasDist = Integer.MAX_VALUE;
			// Uses Manhattan distance. bestPos is the plain nearest entry, while bestBiasPos
			// subtracts a bias that favours rarely chosen entries. Each entry's frequency decays
			// by 1/1024 per sample.
			for(int n = 0; n < 256; n++){
				int[] neuron = nq.network[n];
				int dist = neuron[0] - b;
				if(dist < 0) dist = -dist;
				int a = neuron[1] - g;
				if(a < 0) a = -a;
				dist += a;
				a = neuron[2] - r;
				if(a < 0) a = -a;
				dist += a;
				if(dist < bestDist){
					bestPos = n;
					bestDist = dist;
				}
				int biasDist = dist - (nq.bias[n] >> 12);
				if(biasDist < bestBiasDist){
					bestBiasPos = n;
					bestBiasDist = biasDist;
				}
				int betaFreq = nq.freq[n] >> 10;
				nq.freq[n] -= betaFreq;
				nq.bias[n] += betaFreq << 10;
			}
			// Makes the plain winner less likely to win the biased search next time.
			nq.freq[bestPos] += 64;
			nq.bias[bestPos] -= 65536;
			
			//acerca la neurona ganadora al color de la muestra
			int[] winner = nq.network[bestBiasPos];
			winner[0] -= (winner[0] - b) * alpha / 1024;
			winner[1] -= (winner[1] - g) * alpha / 1024;
			winner[2] -= (winner[2] - r) * alpha / 1024;
			
			if(rad != 0){
				//acerca tambien las neuronas vecinas dentro del radio
				int lo = bestBiasPos - rad;
				if(lo < -1) lo = -1;
				int hi = bestBiasPos + rad;
				if(hi > 256) hi = 256;
				int up = bestBiasPos + 1;
				int down = bestBiasPos - 1;
				int m = 1;
				while(up < hi || down > lo){
					int a = nq.radPower[m++];
					if(up < hi){
						int[] p = nq.network[up++];
						try{
							p[0] -= (p[0] - b) * a / 262144;
							p[1] -= (p[1] - g) * a / 262144;
							p[2] -= (p[2] - r) * a / 262144;
						}catch(Exception e){}
					}
					if(down > lo){
						int[] p = nq.network[down--];
						try{
							p[0] -= (p[0] - b) * a / 262144;
							p[1] -= (p[1] - g) * a / 262144;
							p[2] -= (p[2] - r) * a / 262144;
						}catch(Exception e){}
					}
				}
			}
			
			pix += step;
			if(pix >= lim){
				pix -= nq.lengthCount;
			}
			count++;
			// Fewer than 100 samples gives delta 0, and forcing it to 1 avoids a modulo by zero.
			if(delta == 0){
				delta = 1;
			}
			if(count % delta == 0){
				alpha -= alpha / nq.alphaDec;
				radius -= radius / 30;
				// radius starts at 2048, so rad starts at 2048 >> 6 = 32. Once rad <= 1, only the
				// winner moves.
				rad = radius >> 6;
				if(rad <= 1){
					rad = 0;
				}
				for(int j = 0; j < rad; j++){
					nq.radPower[j] = (rad * rad - j * j) * 256 / (rad * rad) * alpha;
				}
			}
		}
		
		//quita el desplazamiento de la red y guarda el indice original
		for(int n = 0; n < 256; n++){
			// Removes the ×16 scale and records each entry's original slot, which lookups return
			// as the palette index.
			nq.network[n][0] >>= 4;
			nq.network[n][1] >>= 4;
			nq.network[n][2] >>= 4;
			nq.network[n][3] = n;
		}
		
		//ordena la red por verde y construye el indice de busqueda
		int previousCol = 0;
		int startPos = 0;
		for(int n = 0; n < 256; n++){
			int[] p = nq.network[n];
			int smallVal = p[1];
			int smallPos = n;
			for(int j = n + 1; j < 256; j++){
				int[] other = nq.network[j];
				if(other[1] < smallVal){
					smallVal = other[1];
					smallPos = j;
				}
			}
			int[] q = nq.network[smallPos];
			if(n != smallPos){
				int t = q[0];
				q[0] = p[0];
				p[0] = t;
				t = q[1];
				q[1] = p[1];
				p[1] = t;
				t = q[2];
				q[2] = p[2];
				p[2] = t;
				t = q[3];
				q[3] = p[3];
				p[3] = t;
			}
			if(smallVal != previousCol){
				nq.netIndex[previousCol] = (startPos + n) >> 1;
				for(int j = previousCol + 1; j < smallVal; j++){
					nq.netIndex[j] = n;
				}
				startPos = n;
				previousCol = smallVal;
			}
		}
		nq.netIndex[previousCol] = (startPos + 255) >> 1;
		for(int j = previousCol + 1; j < 256; j++){
			nq.netIndex[j] = 255;
		}
		
		//Genera el mapa de colores
		byte[] map = new byte[3 * 256];
		int[] order = new int[256];
		// Inverts the sort, so colorTab entry k is the entry originally in slot k, matching the
		// p[3] that lookups return.
		for(int n = 0; n < 256; n++){
			order[nq.network[n][3]] = n;
		}
		int pos = 0;
		for(int n = 0; n < 256; n++){
			int j = order[n];
			map[pos++] = (byte) nq.network[j][0];
			map[pos++] = (byte) nq.network[j][1];
			map[pos++] = (byte) nq.network[j][2];
		}
		colorTab = map;
	
		// Network entries are in B,G,R order, while GIF palettes are R,G,B. usedEntry is also
		// reset for this frame.
		for(int i = 0; i < colorTab.length; i += 3){
			//intercambia rojo y azul. Esto se agrega por compatibilidad con bitmap
			byte temp = colorTab[i];
			colorTab[i] = colorTab[i+2];  //rojo pasa a la primera posicion
			colorTab[i+2] = temp;         //azul pasa a la tercera posicion
			usedEntry[i/3] = false;
		}
		
		int k = 0;
		for(int i = 0; i < nPix; ++i){
			int b = pixels[k++] & 0xFF;
			int g = pixels[k++] & 0xFF;
			int r = pixels[k++] & 0xFF;
			
			//busca el color mas cercano partiendo del indice de verde
			int up = nq.netIndex[g];
			int down = up - 1;
			int index = -1;
			// 1000 exceeds the largest possible distance of 765, so the first entry checked always
			// sets index. Each direction stops once the green gap alone reaches bestDist, because
			// entries are sorted by green.
			int bestDist = 1000;
			while(up < 256 || down >= 0){
				if(up < 256){
					int[] p = nq.network[up];
					int dist = p[1] - g;
					if(dist >= bestDist){
						up = 256;
					}else{
						up++;
						if(dist < 0) dist = -dist;
						int a = p[0] - b;
						if(a < 0) a = -a;
						dist += a;
						if(dist < bestDist){
							a = p[2] - r;
							if(a < 0) a = -a;
							dist += a;
							if(dist < bestDist){
								index = p[3];
								bestDist = dist;
							}
						}
					}
				}
				if(down >= 0){
					int[] p = nq.network[down];
					int dist = g - p[1];
					if(dist >= bestDist){
						down = -1;
					}else{
						down--;
						if(dist < 0) dist = -dist;
						int a = p[0] - b;
						if(a < 0) a = -a;
						dist += a;
						if(dist < bestDist){
							a = p[2] - r;
							if(a < 0) a = -a;
							dist += a;
							if(dist < bestDist){
								index = p[3];
								bestDist = dist;
							}
						}
					}
				}
			}
			
			usedEntry[index] = true;
			indexedPixels[i] = (byte)index;
		}
		
		pixels = null;
		colorDepth = 8;
		paletteSize = 7;
		// -1: no hay color transparente, la imagen es opaca
		if(transparentColor != -1){
			int index = -1;
			if(colorTab != null){
				int r = (transparentColor >> 16) & 0xFF;
				int g = (transparentColor >> 8)  & 0xFF;
				int b = (transparentColor >> 0)  & 0xFF;
				
				int len2 = colorTab.length;
				int dist = 256 * 256 * 256;
				index = 0;
				
				for(int i = 0; i < len2;){
					int dr = r - (colorTab[i++] & 0xFF);
					int dg = g - (colorTab[i++] & 0xFF);
					int db = b - (colorTab[i]   & 0xFF);
					
					int d = (dr * dr) + (dg * dg) + (db * db);
					// i points at the third byte here, so i / 3 is the entry: i = 5 gives entry 1.
					int j = i / 3;
					
					if(usedEntry[j] && (d < dist)){
						dist = d;
						index = j;
					}
					
					++i;
				}
			}
			
			bgIndex = index;
		}
	}
	
	/**
	 * Writes the trailer and clears per-stream state, and started becomes false even if writing
	 * fails. width, height and sizeSet are kept, so a reused encoder keeps the first size.
	 */
	public boolean finish() {
		if(!started) return false;
		boolean ok = true;
		started = false;
		
		try{
			out.write(0x3b); //GIF trailer
			out.flush();
			if(closeStream){
				out.close();
			}
		}catch (IOException e){
			ok = false;
		}
		
		//Resetea el estado de la codificacion
		bgIndex      = 0;
		out          = null;
		image        = null;
		pixels       = null;
		indexedPixels= null;
		colorTab     = null;
		closeStream  = false;
		firstFrame   = true;
		
		return ok;
	}
	
	/**
	 * A frame of another size is drawn at 0,0 onto an RGB_565 bitmap of the canvas size, which
	 * crops or pads it. Pixels are stored as B,G,R bytes, and alpha is dropped.
	 */
	protected void getImagePixels(){
		int w = image.getWidth();
		int h = image.getHeight();
		
		if((w != width) || (h != height)){
			//crea una nueva imagen con las dimensiones correctas y las color actuales
			Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas g = new Canvas(temp);
			
			g.drawBitmap(image, 0, 0, new Paint());
			image = temp;
		}
		
		int[] temp = new int[width * height];
		Bitmap src = image; 
		int width  = src.getWidth();
		int height = src.getHeight();
		
		src.getPixels(temp, 0, width, 0, 0, width, height);
		
		pixels = new byte[temp.length * 3];
		int k = 0;
		for(int i = 0; i < temp.length; i++){
			int c = temp[i];
			pixels[k++] = (byte) ((c >> 0) & 0xFF);  //azul
			pixels[k++] = (byte) ((c >> 8) & 0xFF);  //verde
			pixels[k++] = (byte) ((c >> 16) & 0xFF); //rojo
		}
	}
	
	/**
	 * started mirrors whether the header was written. closeStream is false, so the caller owns the
	 * stream.
	 */
	public boolean start(OutputStream os){
		boolean ok = true;
		closeStream = false;
		out = os;
		
		try{
			writeString("GIF89a");
		}catch (IOException e){
			ok = false;
		}
		
		return started = ok;
	}
	
	protected void writeGraphicControlExt() throws IOException {
		  //extension introducer
		  out.write(0x21);
		  // GCE label
		  out.write(0xf9);
		  // bytes in block
		  out.write(4); 
		  int transp, disp;
		  // With a transparent color, disposal 2 restores the background between frames. A dispose
		  // value >= 0 overrides this, masked to 3 bits.
		  if (transparentColor == -1) {
		    // dispose = no action
		    transp = 0;
		    disp = 0; 
		  } else {
		    transp = 1;
		    // force clear if using transparent color
		    disp = 2; 
		  }
		  if (dispose >= 0) {
		    // user override
		    disp = dispose & 7; 
		  }
		  // packed fields
		  disp <<= 2;
		  out.write(0 |  // 1:3 reserved
		        disp |   // 4:6 disposal
		            0 |  // 7   user input - 0 = none
		        transp); // 8   transparency flag

		  writeShort(delay); // delay x 1/100ths of a second
		  // transparent color if given
		  out.write(bgIndex); 
		  // block terminator
		  out.write(0); 
		}
	
	protected void writeImageDesc() throws IOException {

		  // seperador de imagen
		  out.write(0x2c); 
		  writeShort(left);   // image position x,y = 0,0
		  writeShort(top);
		  writeShort(width);   // dimensions
		  writeShort(height);
		  // packed fields
		  if (firstFrame) {
		    //sin color tab local
		    out.write(0); 
		  } else {
		    // color table local y tamaño del mapa
		    out.write(0x80 | paletteSize);
		  }
	}

	protected void writeNetscapeExt() throws IOException {
		  out.write(0x21); // extension introducer
		  out.write(0xff); // app extension label
		  out.write(11); // block size
		  writeString("NETSCAPE2.0"); // app id + auth code
		  out.write(3); // sub-block size
		  out.write(1); // loop sub-block id
		  // 0 means loop forever.
		  writeShort(repeat); // loop count (extra iterations, 0=repeat forever)
		  out.write(0); // block terminator
	}
	
	protected void writePalette() throws IOException {
		  out.write(colorTab, 0, colorTab.length);
		  int n = (3 * 256) - colorTab.length;
		  for (int i = 0; i < n; i++) {
			  out.write(0);
		  }
	}
	
	/**
	 * Little-endian: 320 is written as 0x40, 0x01.
	 */
	protected void writeShort(int val) throws IOException {
		out.write(val & 0xff);
		out.write((val >> 8) & 0xff);
	}
	
	protected void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++)
			out.write((byte) s.charAt(i));
	}
}
