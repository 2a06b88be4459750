/*
 * Builds a resized copy of a pixel image by nearest-pixel sampling, choosing the indexed byte path
 * or the packed int path from the runtime type of the source data.
 */
package com.elvario.v1_6.util;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.bitmap.IndexedImage;
import com.elvario.v1_6.engine.bitmap.IndexPalette;
import com.elvario.v1_6.engine.bitmap.RgbImage;

/**
 * A utility class for performing a simple image resize.
 * This makes a copy of the given image at a specified
 * dimension.  Simple nearest pixel sampling is used.
 */
public final class ImageScaler {

    //
    //  Constructors and Methods
    //

    public final PixelImage scale (PixelImage source, int destWidth, int destHeight) {
        int sourceWidth;
        int sourceHeight;
        double xStep;
        double yStep;
        double sourceOffset;
        double sourceRow;
        int destX;
        int destY;
        int destRowStart;
        
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();
        
        // Source pixels advanced per destination pixel; scaling 4 wide to 2 gives 2.0 and samples
        // columns 0 and 2, while scaling 2 wide to 4 gives 0.5 and samples 0, 0, 1, 1.
        xStep = (double) sourceWidth / destWidth;
        yStep = (double) sourceHeight / destHeight;
        sourceOffset = sourceRow = 0.0;
        if (source.getData() instanceof byte[]) {
            byte[] sourcePixels;
            byte[] destPixels;
            sourcePixels = (byte[]) source.getData();
            destPixels = new byte[destWidth * destHeight];
            for (destY = 0; destY < destHeight; ++destY) {
                destRowStart = destY * destWidth;
                for (destX = 0; destX < destWidth; ++destX) {
                    // Truncating the fractional offset picks the source pixel at or left of the
                    // sample point.
                    destPixels[destX + destRowStart] = sourcePixels[
                        (int) sourceOffset
                    ];
                    sourceOffset += xStep;
                }
                sourceRow += yStep;
                // Each row restarts at the start of the truncated source row, so horizontal
                // fractions never carry between rows; with a yStep of 0.5, destination rows 0 and
                // 1 both read source row 0.
                sourceOffset = ((int) sourceRow) * sourceWidth;
            }
            // Byte data is treated as palette indices, so the copy is built with the source's
            // palette cast to IndexPalette.
            return  	new IndexedImage(destPixels, source.getName() + "_copy", 
                        destWidth, destHeight, (IndexPalette) source.getPalette());
        }
        int[] sourcePixels;
        int[] destPixels;
        // Any data that is not a byte array is cast to int pixels, so other array types fail here;
        // the loop mirrors the byte path.
        sourcePixels = (int[]) source.getData();
        destPixels = new int[destWidth * destHeight];
        for (destY = 0; destY < destHeight; ++destY) {
            destRowStart = destY * destWidth;
            for (destX = 0; destX < destWidth; ++destX) {
                destPixels[destX + destRowStart] = sourcePixels[
                    (int) sourceOffset
                ];
                sourceOffset += xStep;
            }
            sourceRow += yStep;
            sourceOffset = ((int) sourceRow) * sourceWidth;
        }
        return (new RgbImage(destPixels, source.getName() + "_copy", 
                destWidth, destHeight));
    }
    
}
