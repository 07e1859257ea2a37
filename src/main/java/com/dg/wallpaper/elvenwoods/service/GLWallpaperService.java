/*
 * Bridges GLSurfaceView into a wallpaper Engine. GLEngine creates a WallpaperGLSurfaceView in
 * onCreate, and its getHolder returns the engine's surface holder so GL draws onto the wallpaper.
 * Subclasses call the EGL setup helpers and then setRenderer after super.onCreate, because all of
 * them use glSurfaceView. setRenderer also turns on pause and resume on visibility changes.
 * Visibility and destroy events go on to the renderer whenever it is a DGWallpaperRenderer.
 */
package com.dg.wallpaper.elvenwoods.service;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dg.wallpaper.elvenwoods.renderer.DGWallpaperRenderer;

/**
 * An OpenGL specific implementation of WallpaperService. Based on {@link WallpaperService}
 */
public abstract class GLWallpaperService extends WallpaperService {

    /**
     * An OpenGL specific implementation of Engine. Based on {@link Engine}
     */
    public class GLEngine extends Engine {
        private static final String TAG = "GLEngine";
        private WallpaperGLSurfaceView glSurfaceView;
        /**
         * Guards onResume and onPause, because GLSurfaceView has no GL thread to pause or resume
         * until setRenderer has run.
         */
        private boolean rendererHasBeenSet;
        private GLSurfaceView.Renderer mRenderer;

        public GLEngine() {
            super();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            Log.d(TAG, "onCreate");
            super.onCreate(surfaceHolder);
            glSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d(TAG, "onVisibilityChanged (" + visible + ")");
            super.onVisibilityChanged(visible);
            if (rendererHasBeenSet) {
                if (visible) {
                    glSurfaceView.onResume();
                } else {
                    glSurfaceView.onPause();
                }
            }

            // Passes visibility to the renderer as well, since only the surface view is paused or
            // resumed above.
            if(mRenderer!=null && mRenderer instanceof DGWallpaperRenderer){
                ((DGWallpaperRenderer)mRenderer).onVisibilityChanged(visible);
            }
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy");
            if(mRenderer!=null && mRenderer instanceof DGWallpaperRenderer){
                ((DGWallpaperRenderer)mRenderer).onDestroy();
            }
            // The renderer is notified and dropped before the engine and the GL view are torn
            // down.
            mRenderer = null;
            super.onDestroy();
            // Detaches the GL view, which stops its GL thread.
            glSurfaceView.onDestroy();
        }

        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            Log.d(TAG, "setRenderer");
            // GLSurfaceView accepts setRenderer only once, and a second call throws
            // IllegalStateException.
            glSurfaceView.setRenderer(renderer);
            mRenderer = renderer;
            rendererHasBeenSet = true;
        }

        protected void setPreserveEGLContextOnPause(boolean preserve) {
            // setPreserveEGLContextOnPause exists only from API 11, so older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Log.d(TAG, "setPreserveEGLContextOnPause");
                glSurfaceView.setPreserveEGLContextOnPause(preserve);
            }
        }

        protected void setEGLContextClientVersion(int version) {
            Log.d(TAG, "setEGLContextClientVersion(" + version + ")");
            // This must come before setRenderer, because GLSurfaceView rejects the call once its
            // GL thread exists.
            glSurfaceView.setEGLContextClientVersion(version);
        }

        /**
         * A workaround GLSurfaceView that override getHolder method to
         * provide the acquired SurfaceHolder
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {

            private final static String TAG = "WallpaperGLSurfaceView";


            WallpaperGLSurfaceView(Context context) {
                super(context);
                Log.d(TAG, "Create WallpaperGLSurfaceView");
            }

            @Override
            public SurfaceHolder getHolder() {
                // Returns the wallpaper engine's SurfaceHolder instead of the view's own, so
                // GLSurfaceView's EGL setup renders to the wallpaper surface.
                return getSurfaceHolder();
            }

            public void onDestroy() {
                Log.d(TAG, "onDestroy");
                // Calls onDetachedFromWindow directly because this view is never attached to a
                // window.
                super.onDetachedFromWindow();
            }
        }
    }
}
