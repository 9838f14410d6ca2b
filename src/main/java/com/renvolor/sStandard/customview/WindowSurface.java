/*
 * Wraps one Android Surface as an EGL window surface tied to an EglCore's display, config and
 * context. Callers make it current before drawing, swap buffers to present each frame, and release
 * it when done.
 */
package com.renvolor.sStandard.customview;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on an Android Surface, drawn through an EglCore's context.
 */
public class WindowSurface {

    private EglCore eglCore;
    private EGLSurface eglSurface;
    private Surface surface;
    private boolean releaseSurface;

    /**
     * releaseSurface tells whether release also releases the given Surface.
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        // The attribute list holds only EGL_NONE, so the surface takes default attributes; a
        // failure throws at once instead of leaving a half-built object.
        eglSurface = EGL14.eglCreateWindowSurface(eglCore.eglDisplay, eglCore.eglConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create an EGL window surface");
        }
    }

    public void makeCurrent() {
        // The same EGL surface is bound for both drawing and reading.
        if (!EGL14.eglMakeCurrent(eglCore.eglDisplay, eglSurface, eglSurface, eglCore.eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        // Reports failure as false instead of throwing, so the caller decides what a failed swap
        // means.
        return EGL14.eglSwapBuffers(eglCore.eglDisplay, eglSurface);
    }

    public void release() {
        EGL14.eglDestroySurface(eglCore.eglDisplay, eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        // The Surface is released only when this object was told it owns it.
        if (releaseSurface) {
            surface.release();
        }
    }
}
