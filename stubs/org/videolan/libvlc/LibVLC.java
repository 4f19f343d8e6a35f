// Stand-in for libVLC's LibVLC (old Android API): holds no native library; Media and MediaPlayer refuse a released one.
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {

    public interface HardwareAccelerationError {
        void eventHardwareAccelerationError();
    }

    private HardwareAccelerationError hardwareAccelerationError;
    private boolean released;

    /**
     * The options are ignored here, while libVLC passes them to the native library it starts.
     */
    public LibVLC(ArrayList<String> options) {
    }

    public void setOnHardwareAccelerationError(HardwareAccelerationError error) {
        hardwareAccelerationError = error;
    }

    public void release() {
        released = true;
    }

    void checkAlive() {
        if (released)
            throw new IllegalStateException("LibVLC is released");
    }
}
