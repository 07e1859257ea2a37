/*
 * Draws one JPEG asset as a full-screen textured quad with GLES 2. Of the two public constructors,
 * the first takes the image index as an argument and keeps the Context for its broadcast; the
 * second reads the index from the preferences and follows later changes to it. Uploading the
 * texture is lazy. onSurfaceCreated and onVisibilityChanged only mark it stale, and the next
 * onDrawFrame, on the GL thread, loads the image and then draws.
 */
package com.dg.wallpaper.elvenwoods.renderer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.WindowManager;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * STAND-IN for the wallpaper's renderer, whose engine is not part of this code. It draws the
 * chosen background image full screen with GLES 2 and nothing more: the movement style, particle
 * and bright effects, sensors and window metrics are accepted and not used. The pager's renderer
 * draws its page and, after its first frame, broadcasts "OnRenderComplete"; the wallpaper
 * service's renderer draws the background stored under "dgwallpaper_background", read again each
 * time the wallpaper becomes visible.
 */
public class DGWallpaperRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "DGWallpaperRenderer";

    /**
     * Maps clip space to texture coordinates with y flipped, so bitmap rows appear upright. For
     * example aPos (-1, 1), the top-left corner, gives vTex (0, 0), and (1, -1) gives (1, 1).
     */
    private static final String VERTEX_SHADER = "attribute vec2 aPos; varying vec2 vTex;"
            + " void main() { vTex = vec2((aPos.x + 1.0) * 0.5, (1.0 - aPos.y) * 0.5); gl_Position = vec4(aPos, 0.0, 1.0); }";
    private static final String FRAGMENT_SHADER = "precision mediump float; uniform sampler2D uTex; varying vec2 vTex;"
            + " void main() { gl_FragColor = texture2D(uTex, vTex); }";
    /**
     * Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right. Two
     * triangles cover the screen.
     */
    private static final float[] QUAD = {-1, -1, 1, -1, -1, 1, 1, 1};

    /** Null for the wallpaper service, which has no one to tell of its first frame. */
    private final Context mContext;
    private final AssetManager mAssets;
    private final SharedPreferences mPrefs;
    /**
     * True only for the service's renderer; onVisibilityChanged acts only when it is set.
     */
    private final boolean mFollowsSetting;
    private final FloatBuffer mQuad;

    int background;
    Bitmap bitmap;
    /**
     * Starts true so that the first frame loads the image.
     */
    private boolean mTextureStale = true;
    private boolean mFirstFrameDrawn;
    private int mProgram;
    private int mTexture;

    public DGWallpaperRenderer(Context context, AssetManager assets, SensorManager sensorManager, WindowManager windowManager,
                               Resources resources, SharedPreferences prefs, int position, int movementStyle,
                               int particleEffect, boolean brightEffect) {
        // followsSetting is false, so this page keeps the image of the position it was given.
        this(context, assets, prefs, position, false);
    }

    public DGWallpaperRenderer(AssetManager assets, SensorManager sensorManager, WindowManager windowManager,
                               SharedPreferences prefs, Resources resources) {
        // Reads the setting once here; onVisibilityChanged reads it again later.
        this(null, assets, prefs, readBackground(prefs), true);
    }

    private DGWallpaperRenderer(Context context, AssetManager assets, SharedPreferences prefs, int position, boolean followsSetting) {
        mContext = context;
        mAssets = assets;
        mPrefs = prefs;
        background = position;
        mFollowsSetting = followsSetting;
        // 8 floats of 4 bytes each make 32 bytes. GL reads a direct buffer in native order outside
        // the Java heap. position(0) rewinds after put, so the pointer starts at the first float.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD).position(0);
    }

    private static int readBackground(SharedPreferences prefs) {
        // The value is stored as a string, so it is parsed here; it defaults to "0" when absent.
        return Integer.parseInt(prefs.getString("dgwallpaper_background", "0"));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread for each new EGL context, so the program and the texture ids are
        // built again each time.
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTexture = textures[0];
        // A texture from an earlier context is gone with it, so the image must be uploaded again.
        mTextureStale = true;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad fills the whole viewport, so the image stretches to the surface without keeping
        // its aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // GL calls work only on the GL thread, which is why the upload waits for the next frame.
        if (mTextureStale) {
            loadTexture();
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        int position = GLES20.glGetAttribLocation(mProgram, "aPos");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mQuad);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        // Four vertices as a strip, forming two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // mFirstFrameDrawn is never reset, so the broadcast goes out once per renderer, even if
        // the surface is created again.
        if (!mFirstFrameDrawn) {
            mFirstFrameDrawn = true;
            if (mContext != null) {
                mContext.sendBroadcast(new Intent("OnRenderComplete"));
            }
        }
    }

    private void loadTexture() {
        // Cleared before the attempt, so an asset that cannot be read is not retried on every
        // frame.
        mTextureStale = false;
        try {
            // Index 3 opens "03image.jpg"; index 12 opens "12image.jpg".
            InputStream in = mAssets.open(String.format("%02d", background) + "image.jpg");
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot load background " + background, e);
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        // GLES 2's default minifying filter needs mipmaps; LINEAR lets this single-level texture
        // be used without them.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * The service's renderer picks up a background chosen while it was hidden.
     */
    public void onVisibilityChanged(boolean visible) {
        // Acts only when the wallpaper becomes visible. An unchanged index causes no reload.
        if (visible && mFollowsSetting) {
            int chosen = readBackground(mPrefs);
            if (chosen != background) {
                background = chosen;
                // The new image is uploaded on the next onDrawFrame.
                mTextureStale = true;
            }
        }
    }

    public void onDestroy() {
        // Frees only the Java bitmap; texImage2D has already copied its pixels into the GL
        // texture.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
