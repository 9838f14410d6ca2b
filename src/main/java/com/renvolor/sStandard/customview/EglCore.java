/*
 * Sets up EGL once, in its constructor: it gets and initializes the default display, picks an
 * RGBA8888 config that can render OpenGL ES 2, and creates an ES 2 context from that config.
 * WindowSurface reads the three package-private fields to create and bind its surfaces, so an
 * EglCore must outlive them. release tears everything down again.
 */
package com.renvolor.sStandard.customview;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * An EGL14 display with an OpenGL ES 2 context, on which a WindowSurface is made current.
 */
public class EglCore {

    EGLDisplay eglDisplay;
    EGLContext eglContext;
    EGLConfig eglConfig;

    public EglCore() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version to version[0] and the minor to version[1]; only
        // failure is checked.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Eight bits per channel including alpha, and the ES2 renderable bit; the list must end
        // with EGL_NONE.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            throw new RuntimeException("unable to find an RGBA8888 ES2 EGL config");
        }
        eglConfig = configs[0];

        // Client version 2 matches the ES2 renderable bit in the config, and EGL_NO_CONTEXT means
        // the context shares nothing.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create an EGL context");
        }
    }

    public void release() {
        // Unbinds any surface and context from this thread first, so the context is not current
        // when it is destroyed.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
    }
}
