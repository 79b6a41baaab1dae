/*
 * Draws a clock drawable through a runtime GLSL shader when the 3D bubble template is active, and
 * falls back to plain image view drawing otherwise. The shader's hue comes from a ten-entry
 * palette. Setting the drawable or the primary color starts a task through Task.Companion.run.
 * That task rasterises the drawable at view size and wraps it in a BitmapShader. Then, on the UI
 * thread, the task binds the bitmap and the hue to the RuntimeShader and invalidates. While width
 * or height is zero no shader is built, so onSizeChanged repeats the binding directly once the
 * view has a size. The shader source is read from assets once and shared by all instances through
 * a static field.
 */
package com.miui.clock.tiny.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.miui.clock.tiny.Util;
import com.miui.clock.tiny.utils.BitmapUtils;
import com.miui.clock.tiny.utils.Task;

import java.io.IOException;
import java.io.InputStream;

public class ShaderView extends AppCompatImageView {
    private Context mContext;
    private int mHexColor;
    private Drawable mDrawable;
    /**
     * Set to null by setClockDrawable(null). A later non-null drawable rebuilds it from the cached
     * source, and setShader skips binding while it is null.
     */
    RuntimeShader mRuntimeShader;
    /**
     * onDraw passes this with the template name to Util.isBubble3DTemplate to choose between
     * shader and plain drawing. Setting it does not trigger a redraw by itself.
     */
    private int style = 2;
    /**
     * Ten opaque RGBA entries in the 0 to 1 range. getHue compares only their hues, and the shader
     * receives the chosen index, not the color.
     */
    private float[][] palette = {new float[]{0.8392157f, 0.8980392f, 0.92941177f, 1.0f}, new float[]{0.84313726f, 0.84313726f, 0.93333334f, 1.0f}, new float[]{0.8862745f, 0.8352941f, 0.9254902f, 1.0f}, new float[]{0.92156863f, 0.83137256f, 0.9098039f, 1.0f}, new float[]{0.92156863f, 0.8352941f, 0.85490197f, 1.0f}, new float[]{0.9254902f, 0.8666667f, 0.83137256f, 1.0f}, new float[]{0.92156863f, 0.91764706f, 0.83137256f, 1.0f}, new float[]{0.8745098f, 0.92156863f, 0.8352941f, 1.0f}, new float[]{0.83137256f, 0.92156863f, 0.84313726f, 1.0f}, new float[]{0.8352941f, 0.92156863f, 0.8980392f, 1.0f}};

    public ShaderView(Context context) {
        this(context, null);
    }

    public ShaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = super.getDrawable();
        // Falls back to the clock drawable when no image was set through the image view, so
        // callers see the drawable the shader renders.
        return drawable != null ? drawable : mDrawable;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Static, so the asset is read once per process; an empty value means it has not been loaded
     * yet.
     */
    private static String glslCode = "";

    public void init() {

        if (TextUtils.isEmpty(glslCode)) {
            try {

                // Since init runs from the constructor, an IOException here surfaces as a
                // RuntimeException while the view is being built.
                glslCode = loadGLSLFromAssets("shader_code.glsl");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        mRuntimeShader = new RuntimeShader(glslCode);
        // RuntimeShader drawing needs a hardware-accelerated canvas, so the view renders into a
        // hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void setPrimaryColor(int hexColor) {
        mHexColor = hexColor;
        // The hue is read from mHexColor when the shader is bound. A new color therefore shows
        // only after that pass finishes, and only if a drawable and a size exist.
        freshShaderAsync();
    }

    public void setClockDrawable(Drawable drawable) {
        // A null drawable drops both the drawable and the shader; a later non-null drawable
        // recreates the shader from the cached glslCode.
        if (drawable == null) {
            mDrawable = null;
            mRuntimeShader = null;
            return;
        } else if (mRuntimeShader == null) {

            mRuntimeShader = new RuntimeShader(glslCode);
        }
        mDrawable = drawable;
        freshShaderAsync();
    }

    private void freshShaderAsync() {
        Task.Companion.run(new Runnable() {
            @Override
            public void run() {
                // Reads width, height and mDrawable from inside the task and returns null before
                // layout.
                final BitmapShader bitmapShader = ShaderView.this.getBitmapShader();
                // post queues the binding and invalidate onto the view's UI thread.
                ShaderView.this.post(new Runnable() {

                    @Override
                    public void run() {
                        // A null result means there is no size or no drawable yet; onSizeChanged
                        // handles the no-size case later.
                        if (bitmapShader != null) {
                            ShaderView.this.setShader(bitmapShader);
                            ShaderView.this.invalidate();
                        }
                    }
                });
            }
        });
    }

    private BitmapShader getBitmapShader() {
        if (getWidth() <= 0 || getHeight() <= 0 || mDrawable == null) {
            return null;
        }
        // The bitmap returned here is recycled inside updateBitmap once it has been scaled.
        Bitmap bitmap = BitmapUtils.INSTANCE.drawableToBitmap(mDrawable);
        return new BitmapShader(updateBitmap(bitmap), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    private void setShader(BitmapShader bitmapShader) {
        if (bitmapShader != null && mRuntimeShader != null) {
            // The names uMainTx and uHue must match the uniforms declared in the loaded shader
            // source, or binding has no effect on them.
            mRuntimeShader.setInputShader("uMainTx", bitmapShader);

            mRuntimeShader.setFloatUniform("uHue", getHue());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilds on the UI thread because a bitmap made for the old size no longer matches the
        // new one.
        setShader(getBitmapShader());
    }

    private Bitmap updateBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis is scaled on its own, so the aspect ratio is not kept. A 200 by 100 bitmap in
        // a 400 by 400 view gets scaleX 2 and scaleY 4.
        float scaleX = (float) getWidth() / width;
        float scaleY = (float) getHeight() / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        // The source bitmap is recycled here, so callers must not use it after this returns.
        bitmap.recycle();
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Util.isBubble3DTemplate("bubble", style)){
            Paint paint = new Paint();
            paint.setShader(mRuntimeShader);
            paint.setAntiAlias(true);
            try {
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            } catch (IllegalArgumentException e) {
                Log.d("ShaderView", "IllegalArgumentException");
                e.printStackTrace();
            }
        } else {
            super.onDraw(canvas);
        }
    }

    // Finds the palette entry closest in hue to the primary color and maps its index to a hue value.
    private float getHue() {
        float red = Color.red(mHexColor) / 255.0f;
        float green = Color.green(mHexColor) / 255.0f;
        float blue = Color.blue(mHexColor) / 255.0f;

        float[] rgbaColor = {red, green, blue, 1.0f};
        float[] hsv = rgb2hsv(rgbaColor);

        float minDistance = Float.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < palette.length; i++) {
            float[] paletteHsv = rgb2hsv(palette[i]);
            // A plain absolute difference on the 0 to 1 hue scale. Ties keep the lower index
            // because the comparison is strict, and gray input has hue 0.
            float distance = Math.abs(paletteHsv[0] - hsv[0]);
            if (distance < minDistance) {
                minDistance = distance;
                index = i;
            }
        }

        float[] floats = palette[index];
        // Index 0 to 9 maps to 0.0 to 0.9 in steps of 0.1, so index 3 gives 0.3.
        return 0.1f * index;
    }

    /**
     * Converts RGB components in 0 to 1 into {hue, saturation, value}, each also in 0 to 1. Only
     * the first three inputs are read, so the alpha entry is ignored.
     */
    float[] rgb2hsv(float[] rgb) {
        float rgbMax = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        float rgbMin = Math.min(rgb[0], Math.min(rgb[1], rgb[2]));
        float delta = rgbMax - rgbMin;

        // Black gives saturation 0 instead of dividing by a zero maximum.
        float s = rgbMax != 0.0f ? delta / rgbMax : 0.0f;

        float h = 0.0f;
        // Gray has delta 0, so the hue stays 0 and the division by delta is skipped.
        if (s != 0.0f) {
            float[] diff = {((rgbMax - rgb[0]) / delta), ((rgbMax - rgb[1]) / delta), ((rgbMax - rgb[2]) / delta)};

            // For example, pure green (0,1,0) gives diff {1,0,1}. The green branch then yields
            // 2+1-1=2, and dividing by 6 gives a hue of 0.333.
            if (rgb[0] == rgbMax) {
                h = diff[2] - diff[1];
            } else if (rgb[1] == rgbMax) {
                h = (2.0f + diff[0]) - diff[2];
            } else {
                h = (4.0f + diff[1]) - diff[0];
            }

            h /= 6.0f;

            // Red-dominant colors that lean toward blue give a negative hue, which is wrapped back
            // into the 0 to 1 range.
            if (h < 0.0f) {
                h += 1.0f;
            }
        }
        return new float[]{h, s, rgbMax};
    }

    private String loadGLSLFromAssets(String fileName) throws IOException {
        InputStream inputStream = mContext.getAssets().open(fileName);
        // Sizes the buffer from available(), then decodes the bytes read as UTF-8.
        int size = inputStream.available();
        byte[] buffer = new byte[size];
        inputStream.read(buffer);
        inputStream.close();
        String shaderCode = new String(buffer, "UTF-8");
        return shaderCode;
    }

}
