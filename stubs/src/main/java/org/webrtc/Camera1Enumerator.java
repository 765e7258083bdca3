// Stand-in for WebRTC's Camera1Enumerator and its camera capturer (the native engine's camera
// source, which can't run here). Both hand on to android.hardware.Camera: the devices are the
// phone's cameras, and a capturer opens its camera at the supported preview size nearest to the
// one asked for. captureToTexture is ignored: no frames are copied anywhere here.
package org.webrtc;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Camera " + i + ", Facing " + (facing(i) == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        int id = index(deviceName);
        return id >= 0 && facing(id) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        int id = index(deviceName);
        return id >= 0 && facing(id) == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        int id = index(deviceName);
        return id < 0 ? null : new Capturer(id);
    }

    private static int facing(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing;
    }

    private int index(String deviceName) {
        String[] names = getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) return i;
        }
        return -1;
    }

    private static class Capturer implements CameraVideoCapturer {
        private int id;
        private Camera camera;
        private int width, height, framerate;

        Capturer(int id) {
            this.id = id;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            stopCapture();
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size nearest = null;
            if (parameters.getSupportedPreviewSizes() != null) {
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    if (nearest == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                            < Math.abs(nearest.width - width) + Math.abs(nearest.height - height)) {
                        nearest = size;
                    }
                }
            }
            if (nearest != null) {
                width = nearest.width;
                height = nearest.height;
            }
            parameters.setPreviewSize(width, height);
            camera.setParameters(parameters);
            camera.startPreview();
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        @Override
        public synchronized void stopCapture() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

        @Override
        public synchronized void switchCamera() {
            int count = Camera.getNumberOfCameras();
            if (count < 2) return;
            boolean capturing = camera != null;
            stopCapture();
            id = (id + 1) % count;
            if (capturing) startCapture(width, height, framerate);
        }

        @Override
        public int getFrameWidth() {
            return width;
        }

        @Override
        public int getFrameHeight() {
            return height;
        }

        @Override
        public int getFrameRate() {
            return framerate;
        }
    }
}
