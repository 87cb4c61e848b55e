/*
 * Renders a string into a transparent bitmap with Android's Canvas and uploads it as level 0 of
 * the given GL texture, then builds mipmaps. It returns the bitmap's padded width and height, or
 * null when the text is empty or a GL call reports an error. The GL calls need a GL context that
 * is current on the calling thread.
 */
package cn.uc.librendr.lib.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.uc.librendr.lib.log.LibLogger;

public class GLText {

    /**
     * draw text
     *
     * @param textureId 目标纹理
     * @param text 文本
     * @param textSizeInPixels 文本字体大小
     * @param textColor 文本颜色
     * @return 生成纹理宽高数组[w, h]，若失败则为null
     */
    public static int[] drawTextOnTexture(int textureId, String text, int textSizeInPixels,
                                          int textColor) {
        // Null or empty text returns before any bitmap or GL work.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        final int FONT_SIZE_MIN = 8;
        final int FONT_SIZE_MAX = 500;

        // The size is clamped to 8..500, so a request of 4 becomes 8 and one of 600 becomes 500.
        if (textSizeInPixels < FONT_SIZE_MIN) {
            textSizeInPixels = FONT_SIZE_MIN;
        } else if (textSizeInPixels > FONT_SIZE_MAX) {
            textSizeInPixels = FONT_SIZE_MAX;
        }
        Paint textPaint = new TextPaint();
        textPaint.setTextSize(textSizeInPixels);
        textPaint.setFakeBoldText(false);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);

        Bitmap bitmap;
        // The measured width is truncated and then padded up to an even number: 100 becomes 102
        // and 101 becomes 102.
        int textureWidth = (int) textPaint.measureText(text);
        if (textureWidth % 2 == 0) {
            textureWidth += 2;
        } else {
            textureWidth += 1;
        }
        // One pixel of margin is added above and below the font size, so size 20 gives a height of
        // 22.
        int textureHeight = textSizeInPixels + 2;

        // 宽度补为偶数，四周留出1像素边距
        bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(0, 0, 0, 0));

        int offset = 1;
        // 指定基线起始
        float textBaseY = (float) textSizeInPixels * 0.8f;
        float textBaseX = offset;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, textBaseX, textBaseY + offset, textPaint);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        try {
            // Any earlier pending GL error also lands in the else branch, and nothing is uploaded.
            int glError = GLES10.glGetError();
            if (glError == GLES10.GL_NO_ERROR) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, 0);

                glError = GLES10.glGetError();
                if (glError != GLES10.GL_NO_ERROR) {
                    LibLogger.d("texImage2D failed: %d", glError);
                    return null;
                }
                // If mipmap generation fails, null is returned even though level 0 has already
                // been uploaded.
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                glError = GLES10.glGetError();
                if (glError != GLES10.GL_NO_ERROR) {
                    LibLogger.d("glGenerateMipmap failed: %d", glError);
                    return null;
                }
                return new int[]{textureWidth, textureHeight};
            } else {
                LibLogger.d("glBindTexture failed: %d", glError);
            }
        } finally {
            // Runs on every return path after the bind, and texImage2D has already copied the
            // pixels into GL.
            bitmap.recycle();
        }
        return null;
    }


}
