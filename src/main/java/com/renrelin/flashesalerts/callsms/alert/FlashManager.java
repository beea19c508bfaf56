/*
 * Blinks the torch of the first camera that reports a flash, as one shared Runnable that a caller
 * configures and then runs on its own thread. getInstance(on, off, times, mode) stores the timing
 * and clears the stop flag under the instance's lock, and run() then loops torch on, pause, torch
 * off, pause. stop() sets the flag and wakes a pending pause, so the loop exits before its next
 * cycle. isRunning() is true from the start of run() until its finally block ends.
 */
package com.renrelin.flashesalerts.callsms.alert;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.renrelin.flashesalerts.callsms.AppApplication;

/**
 * The one shared flash blinker. getInstance(on, off, times, flag) sets it up; run() turns the
 * torch of the first camera with a flash on for on ms and off for off ms, times cycles, or until
 * stop() when times is 0.
 */
public class FlashManager implements Runnable {
    private static FlashManager instance;
    private int onLength;
    private int offLength;
    private int times;
    private boolean normalMode;
    /**
     * Volatile because isRunning() reads it from other threads without taking the lock.
     */
    private volatile boolean running;
    private boolean stopped;

    public static synchronized FlashManager getInstance() {
        if (instance == null) {
            instance = new FlashManager();
        }
        return instance;
    }

    public static FlashManager getInstance(int onLength, int offLength, int times, boolean normalMode) {
        FlashManager flashManager = getInstance();
        synchronized (flashManager) {
            flashManager.onLength = onLength;
            flashManager.offLength = offLength;
            flashManager.times = times;
            flashManager.normalMode = normalMode;
            flashManager.stopped = false;
        }
        return flashManager;
    }

    @Override
    public void run() {
        CameraManager cameraManager = (CameraManager) AppApplication.getAppContext().getSystemService(Context.CAMERA_SERVICE);
        running = true;
        String cameraId = null;
        try {
            cameraId = findFlashCamera(cameraManager);
            // With times 3 the loop runs for i = 0, 1 and 2, and with 0 it runs until stop(); a
            // null cameraId, meaning no flash, skips the loop entirely.
            for (int i = 0; cameraId != null && (times == 0 || i < times) && !isStopped(); i++) {
                cameraManager.setTorchMode(cameraId, true);
                pause(onLength);
                cameraManager.setTorchMode(cameraId, false);
                pause(offLength);
            }
        } catch (CameraAccessException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Turns the torch off however the loop ended, including an exception or an interrupt
            // in the middle of a cycle.
            try {
                if (cameraId != null) {
                    cameraManager.setTorchMode(cameraId, false);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            running = false;
        }
    }

    private static String findFlashCamera(CameraManager cameraManager) throws CameraAccessException {
        for (String id : cameraManager.getCameraIdList()) {
            Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(hasFlash)) {
                return id;
            }
        }
        return null;
    }

    private synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * Waits the given length, or less when stop() is called meanwhile.
     */
    private synchronized void pause(int length) throws InterruptedException {
        // wait() releases the lock, so stop() can enter and its notifyAll() cuts the pause short,
        // and a stop() that came earlier skips the wait; length 0 is excluded because wait(0)
        // would block until notified.
        if (!stopped && length > 0) {
            wait(length);
        }
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isNormalMode() {
        return normalMode;
    }
}
