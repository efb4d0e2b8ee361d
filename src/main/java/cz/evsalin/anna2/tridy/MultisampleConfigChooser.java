/*
 * Asks EGL first only for the number of matching configs, then fetches that many and returns the
 * first. If no multisampled config matches, the query is repeated with the attribute list cut
 * short.
 */
package cz.evsalin.anna2.tridy;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Vybere RGB konfiguraci pro OpenGL ES 2 se 4x multisamplingem, a když ji zařízení nemá, tutéž
 * bez multisamplingu.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * EGL10 has no constant for this renderable-type bit, so it is declared here for the ES 2
     * request.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] spec = {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4, EGL10.EGL_NONE};
        int[] pocet = new int[1];
        // A null config array makes the call fill in only the count of matches.
        egl.eglChooseConfig(display, spec, null, 0, pocet);
        if (pocet[0] <= 0) {
            // bez multisamplingu: seznam skončí před EGL_SAMPLE_BUFFERS
            spec[10] = EGL10.EGL_NONE;
            egl.eglChooseConfig(display, spec, null, 0, pocet);
        }
        EGLConfig[] konfigurace = new EGLConfig[pocet[0]];
        // The second call fills an array of exactly that length, and the first entry in EGL's own
        // sort order is taken.
        egl.eglChooseConfig(display, spec, konfigurace, pocet[0], pocet);
        return konfigurace[0];
    }
}
