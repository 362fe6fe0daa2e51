/*
 * Picasso transformation that centre-crops the loaded bitmap to a square, draws it as a circle and
 * adds a coloured ring border. It recycles the intermediate bitmaps once drawn.
 */
package com.bridavel.europiel.custom_views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class PicassoCircleTransformation implements Transformation {
  @Override
  public Bitmap transform(Bitmap bitmap) {

    // Example: a 200x100 input gives size 100, x 50 and y 0, which cuts out the middle 100x100
    // square.
    int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
    int x = (bitmap.getWidth() - size) / 2;
    int y = (bitmap.getHeight() - size) / 2;
    Bitmap squareBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);
    // createBitmap can return the input itself when the crop covers it whole. The input is
    // recycled only when a distinct copy was made, as Picasso expects when a transformation
    // returns a new bitmap.
    if (squareBitmap != bitmap) {
      bitmap.recycle();
    }
    // The config is read from the square, which is still live; the input may be recycled by now.
    Bitmap output = Bitmap.createBitmap(size, size, squareBitmap.getConfig());

    Canvas canvas = new Canvas(output);
    Paint paint = new Paint();
    BitmapShader shader = new BitmapShader(squareBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    paint.setShader(shader);
    paint.setAntiAlias(true);
    float r = size / 2f;

    canvas.drawCircle(r, r, r, paint);

    squareBitmap.recycle();

    Paint borderPaint = new Paint();
    borderPaint.setColor(Color.parseColor("#61D1FF"));
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setAntiAlias(true);
    borderPaint.setStrokeWidth(5);
    // Border ring, centred on the square output like the filled circle
    canvas.drawCircle(r, r, r - 2, borderPaint);
    return output;
  }

  @Override
  public String key() {
    // Constant key, which Picasso uses for caching; the transformation has no parameters, so all
    // instances share it.
    return "circle";
  }
}
