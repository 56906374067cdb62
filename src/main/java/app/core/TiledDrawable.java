/*
 * Draws the tile once into an ARGB bitmap and fills any bounds with it through a BitmapShader, so
 * a single Paint carries the tiling, the alpha and the colour filter.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Repeats a drawable, drawn once at its intrinsic size, over the whole bounds; alpha and colour
 * filter apply to the tiles.
 */
public class TiledDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TiledDrawable(Drawable tile, Shader.TileMode mode) {
        // A drawable without an intrinsic size reports -1; clamping to 1 keeps createBitmap from
        // being asked for a zero or negative size.
        int w = Math.max(1, tile.getIntrinsicWidth());
        int h = Math.max(1, tile.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        tile.setBounds(0, 0, w, h);
        // The tile is rendered only here, so later changes to the source drawable do not reach the
        // shader.
        tile.draw(new Canvas(bitmap));
        paint.setShader(new BitmapShader(bitmap, mode, mode));
    }

    @Override
    public void draw(Canvas canvas) {
        // With no local matrix the shader tiles from the canvas origin, so the pattern lines up
        // with canvas coordinates rather than the bounds' top-left corner.
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because neither the tile's pixels nor the alpha are inspected.
        return PixelFormat.TRANSLUCENT;
    }
}
