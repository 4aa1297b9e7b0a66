/*
 * Static helpers that convert between bitmaps and encoded bytes and draw several bitmaps as tiles
 * on one square canvas. bytes2Bitmap decodes image bytes, and bitmap2Bytes encodes a bitmap as
 * PNG. combineBitmap places tiles in fixed patterns for two to nine inputs; a single tile, or any
 * other count, is drawn at the top-left corner.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CombineBitmapUtil {
    /**
     * Bytes to byte[] bitmap.
     */
    public static Bitmap bytes2Bitmap(byte[] b) {
        // Null or empty input gives null without calling the decoder; the decoder also returns
        // null for bytes it cannot read.
        if (b != null && b.length > 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * Bitmap to byte[] Bytes.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect here, and transparency is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            try {
                // Closing a ByteArrayOutputStream has no effect, so the bytes taken above stay
                // valid.
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bytes;
        } else {
            return null;
        }
    }

    /**
     * 合并Bitmap到一个Bitmap当中
     *
     * @param size         合并后的Bitmap的大小
     * @param subSize      每一块bitmap的大小
     * @param shadowOffset 两个bitmap间的间距
     * @param shadowColor  两个bitmap缝隙的背景色
     * @param bitmaps      需要合并的bitmap
     */
    public static Bitmap combineBitmap(int size, int subSize, int shadowOffset, int shadowColor, Bitmap[] bitmaps) {
        // The result is always size by size at four bytes per pixel; for example, a 100 px square
        // takes 40,000 bytes.
        Bitmap combined = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); //后面的Config这里是设置图片的质量，越高的话图片就越清晰，也就越大内存
        Canvas canvas = new Canvas(combined); //这里一定要实例化Canvas
        // Fills the whole canvas, so gaps from spacing or skipped tiles show this color.
        canvas.drawColor(shadowColor);

        int bitmapsCount = bitmaps.length;
        for (int i = 0; i < bitmapsCount; i++) {
            // A missing tile leaves its cell showing the background; positions still use the full
            // array length, so the other tiles do not shift.
            if (bitmaps[i] == null) {
                continue;
            }

            Bitmap bitmap;
            if (bitmapsCount == 2) {
                //当bitmaps的数量是2的时候，先获取bitmap的中间部分的一半图片，再缩放填充满一个位图
                bitmap = Bitmap.createBitmap(bitmaps[i], bitmaps[i].getWidth() / 4, 0, bitmaps[i].getWidth() / 2, bitmaps[i].getHeight(), null, true);
                bitmap = Bitmap.createScaledBitmap(bitmap, subSize, subSize * 2, true);
            } else {
                //缩放bitmap
                bitmap = Bitmap.createScaledBitmap(bitmaps[i], subSize, subSize, true);
            }

            // Both offsets start at zero, which is also the position used for one tile or for
            // counts outside two to nine.
            float actualLeft = 0;
            float actualTop = 0;

            if (bitmapsCount == 2) {
                //bitmaps的数量是2的时候
                // 第一张图片起点在坐标在画布的左上角
                // 第二张图片起点在画布宽度的一半处
                if (i == 0) {
                    actualTop = 0;
                } else {
                    // Example: with size 100 and subSize 50, the second strip goes at x=50, y=0,
                    // so the two strips fill the square side by side.
                    actualLeft = subSize;
                }
            } else if (bitmapsCount == 3) {
                //bitmaps的数量是3的时候
                // 第一张图片在第一行水平居中
                // 第二第三张图片起点在画布最下方一行中
                if (i == 0) {
                    // Example: with size 100, subSize 50 and no spacing, the first tile sits at
                    // x=25, y=0, and tiles two and three sit at x=0 and x=50, y=50.
                    actualLeft = (size - subSize) / 2f;
                    actualTop = shadowOffset;
                } else {
                    actualLeft = shadowOffset + ((i - 1)) * (subSize + shadowOffset);
                    actualTop = shadowOffset * 2 + subSize;
                }
            } else if (bitmapsCount == 4) {
                //bitmaps的数量是4的时候
                // 所有image都摆放在2行2列
                // 第一行为前两个，在第二行是最后两个
                actualLeft = shadowOffset + (i % 2) * (subSize + shadowOffset);
                // Columns follow i % 2 and rows follow i / 2; with subSize 50 and no spacing, the
                // four tiles sit at (0,0), (50,0), (0,50) and (50,50).
                if (i >= 2) {
                    actualTop = shadowOffset * 2 + subSize;
                } else {
                    //这里可以认为是0
                    actualTop = shadowOffset;
                }
            } else if (bitmapsCount == 5) {
                //bitmaps的数量是5的时候
                // 第一行有两个，第二行三个
                if (i == 0) {
                    // The two top tiles are centred as a pair: with size 150, subSize 50 and no
                    // spacing, they start at x=25 and x=75 on y=25, and the row of three sits at
                    // x=0, 50 and 100 on y=75.
                    actualLeft = (size - subSize * 2 - shadowOffset) / 2f;
                    actualTop = (size - subSize * 2 - shadowOffset) / 2f;
                } else if (i == 1) {
                    actualLeft = (size + shadowOffset) / 2f;
                    actualTop = (size - subSize * 2 - shadowOffset) / 2f;
                } else if (i > 1) {
                    actualLeft = shadowOffset + ((i - 2)) * (subSize + shadowOffset);
                    actualTop = (size + shadowOffset) / 2f;
                }
            } else if (bitmapsCount == 6) {
                //bitmaps的数量是6的时候
                // 两行三列
                // 第一到第三在第一行，第四到第六在第二行
                if (i >= 3) {
                    // The two rows are centred vertically around the middle of the canvas, and
                    // columns follow i % 3.
                    actualTop = (size + shadowOffset) / 2f;
                } else {
                    actualTop = (size - subSize * 2 - shadowOffset) / 2f;
                }
                actualLeft = shadowOffset + (i % 3) * (subSize + shadowOffset);
            } else if (bitmapsCount == 7) {
                //bitmaps的数量是7的时候
                // 第一张在第一行中间
                // 第二到第四张在第二行
                // 其余在第三行
                if (i == 0) {
                    // Seven tiles use three rows; with spacing s, the row tops are s, 2s plus
                    // subSize, and 3s plus twice subSize.
                    actualTop = shadowOffset;
                    actualLeft = (size - subSize) / 2f;
                } else if (i < 4) {
                    actualTop = shadowOffset * 2 + subSize;
                    actualLeft = shadowOffset + (i - 1) * (subSize + shadowOffset);
                } else {
                    actualTop = (subSize + shadowOffset) * 2 + shadowOffset;
                    actualLeft = shadowOffset + (i - 4) * (subSize + shadowOffset);
                }
            } else if (bitmapsCount == 8) {
                //bitmaps的数量是8的时候
                // 前两张在第一行居中
                // 第三到第五张在第二行，其余在第三行
                if (i == 0) {
                    // Eight tiles put a centred pair on the first row, then rows of three starting
                    // at index 2 and index 5.
                    actualTop = shadowOffset;
                    actualLeft = (size - subSize * 2 - shadowOffset) / 2f;
                } else if (i == 1) {
                    actualTop = shadowOffset;
                    actualLeft = (size + shadowOffset) / 2f;
                } else if (i < 5) {
                    actualTop = shadowOffset * 2 + subSize;
                    actualLeft = shadowOffset + (i - 2) * (subSize + shadowOffset);
                } else {
                    actualTop = (subSize + shadowOffset) * 2 + shadowOffset;
                    actualLeft = shadowOffset + (i - 5) * (subSize + shadowOffset);
                }
            } else if (bitmapsCount == 9) {
                //bitmaps的数量是9的时候
                // 三行三列

                actualLeft = shadowOffset + (i % 3) * (subSize + shadowOffset);
                // Nine tiles form a full three by three grid; with subSize 30 and no spacing,
                // index 4 lands at (30,30).
                if (i >= 3 && i < 6) {
                    actualTop = shadowOffset * 2 + subSize;
                } else if (i >= 6) {
                    actualTop = shadowOffset + (subSize + shadowOffset) * 2;
                } else {
                    actualTop = shadowOffset;
                }
            }

            // Each tile is drawn at its computed top-left corner with no paint.
            canvas.drawBitmap(bitmap, actualLeft, actualTop, null);
        }

        // The caller owns the returned bitmap; the fetcher recycles it after encoding.
        return combined;
    }
}
