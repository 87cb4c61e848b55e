package com.privotix.videooverlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes a video with a watermark image and a text drawn on every frame: the frames are
 * decoded to YUV, drawn on as a bitmap, and encoded again as H.264; the sound is copied as it is.
 */
public class VideoOverlayProcessor {
    private static final long TIMEOUT_US = 10000;

    public interface ProgressListener {
        void onProgress(int percent);
    }

    private final String mInput;
    private final String mOutput;
    private Bitmap mWatermark;
    private Rect mWatermarkRect;
    private String mText;
    private int mTextLeft, mTextTop, mTextSize;
    private ProgressListener mListener;
    private volatile boolean mCancelled;

    public VideoOverlayProcessor(String input, String output) {
        mInput = input;
        mOutput = output;
    }

    /** Draws the bitmap into left, top, right, bottom (at its own size from left, top if the box is empty). */
    public void setWatermark(Bitmap watermark, int left, int top, int right, int bottom) {
        mWatermark = watermark;
        mWatermarkRect = right > left && bottom > top ? new Rect(left, top, right, bottom)
                : new Rect(left, top, left + watermark.getWidth(), top + watermark.getHeight());
    }

    public void setText(String text, int left, int top, int size) {
        mText = text;
        mTextLeft = left;
        mTextTop = top;
        mTextSize = size;
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    public void cancel() {
        mCancelled = true;
    }

    public void process() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null, encoder = null;
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(mInput);
            int videoTrack = -1, audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = i;
                } else if (mime != null && mime.startsWith("audio/") && audioTrack < 0) {
                    audioTrack = i;
                }
            }
            if (videoTrack < 0) {
                throw new IOException("no video track in " + mInput);
            }
            MediaFormat videoFormat = extractor.getTrackFormat(videoTrack);
            int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            long durationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION) ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0;

            decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder.configure(videoFormat, null, null, 0);
            decoder.start();
            MediaFormat encodeFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            encodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            encodeFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                    ? videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
            encodeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            encoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(mOutput, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            extractor.selectTrack(videoTrack);
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[width * height];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false, decodeDone = false, encodeDone = false;
            int videoOut = -1, audioOut = -1;
            while (!encodeDone) {
                if (mCancelled) {
                    throw new IOException("cancelled");
                }
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (out >= 0) {
                        boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        int in = encoder.dequeueInputBuffer(-1);
                        if (info.size > 0) {
                            fromYuv(decoder.getOutputImage(out), pixels, width, height);
                            frame.setPixels(pixels, 0, width, 0, 0, width, height);
                            drawOverlays(new Canvas(frame));
                            frame.getPixels(pixels, 0, width, 0, 0, width, height);
                            toYuv(pixels, encoder.getInputImage(in), width, height);
                        }
                        encoder.queueInputBuffer(in, 0, info.size > 0 ? width * height * 3 / 2 : 0,
                                info.presentationTimeUs, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        decoder.releaseOutputBuffer(out, false);
                        decodeDone = end;
                        if (mListener != null && durationUs > 0) {
                            mListener.onProgress((int) Math.min(99, info.presentationTimeUs * 100 / durationUs));
                        }
                    }
                }
                int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    videoOut = muxer.addTrack(encoder.getOutputFormat());
                    if (audioTrack >= 0) {
                        audioOut = muxer.addTrack(extractor.getTrackFormat(audioTrack));
                    }
                    muxer.start();
                } else if (out >= 0) {
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(videoOut, encoder.getOutputBuffer(out), info);
                    }
                    encodeDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(out, false);
                }
            }
            if (audioOut >= 0) {
                copyTrack(extractor, videoTrack, audioTrack, muxer, audioOut);
            }
            if (mListener != null) {
                mListener.onProgress(100);
            }
        } finally {
            extractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (IllegalStateException e) {
                    // never started: nothing was written
                }
                muxer.release();
            }
        }
    }

    private void drawOverlays(Canvas canvas) {
        if (mWatermark != null) {
            canvas.drawBitmap(mWatermark, null, mWatermarkRect, null);
        }
        if (mText != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(mTextSize);
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
            canvas.drawText(mText, mTextLeft, mTextTop - paint.ascent(), paint);
        }
    }

    private static void copyTrack(MediaExtractor extractor, int from, int track, MediaMuxer muxer, int to) {
        extractor.unselectTrack(from);
        extractor.selectTrack(track);
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int size; (size = extractor.readSampleData(buffer, 0)) >= 0; extractor.advance()) {
            info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
            muxer.writeSampleData(to, buffer, info);
        }
    }

    private static int plane(Image.Plane plane, int x, int y) {
        return plane.getBuffer().get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xff;
    }

    /** YUV 4:2:0 (BT.601) to ARGB. */
    private static void fromYuv(Image image, int[] argb, int width, int height) {
        Image.Plane[] planes = image.getPlanes();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int l = plane(planes[0], x, y) - 16;
                int u = plane(planes[1], x / 2, y / 2) - 128;
                int v = plane(planes[2], x / 2, y / 2) - 128;
                int r = (298 * l + 409 * v + 128) >> 8;
                int g = (298 * l - 100 * u - 208 * v + 128) >> 8;
                int b = (298 * l + 516 * u + 128) >> 8;
                argb[y * width + x] = Color.rgb(clamp(r), clamp(g), clamp(b));
            }
        }
    }

    /** ARGB to YUV 4:2:0 (BT.601). */
    private static void toYuv(int[] argb, Image image, int width, int height) {
        Image.Plane[] planes = image.getPlanes();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                put(planes[0], x, y, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (x % 2 == 0 && y % 2 == 0) {
                    put(planes[1], x / 2, y / 2, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    put(planes[2], x / 2, y / 2, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static void put(Image.Plane plane, int x, int y, int value) {
        plane.getBuffer().put(y * plane.getRowStride() + x * plane.getPixelStride(), (byte) clamp(value));
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
