package com.privotix.unityplugin.images2mp4;

import android.graphics.Bitmap;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Encodes Bitmaps, one frame each, into an H.264 MP4 file at a fixed frame rate (jcodec).
 */
public class SequenceEncoder {
    private final org.jcodec.api.SequenceEncoder mEncoder;

    public SequenceEncoder(File out, int fps) throws IOException {
        mEncoder = org.jcodec.api.SequenceEncoder.createSequenceEncoder(out, fps);
    }

    public void encodeImage(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // jcodec keeps 8-bit samples shifted into -128..127, three per pixel in R, G, B order.
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        for (int i = 0, off = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            data[off++] = (byte) (((argb >> 16) & 0xff) - 128);
            data[off++] = (byte) (((argb >> 8) & 0xff) - 128);
            data[off++] = (byte) ((argb & 0xff) - 128);
        }
        mEncoder.encodeNativeFrame(picture);
    }

    public void finish() throws IOException {
        mEncoder.finish();
    }
}
