/*
 * Copies each reported torch state into the controller's torchOn when the camera id matches the
 * controller's chosen camera.
 */
package com.alratec.flashlight.torch;

import android.hardware.camera2.CameraManager;

class TorchModeListener extends CameraManager.TorchCallback{
	final TorchController controller;
	
	TorchModeListener(TorchController controller){
		this.controller = controller;
	}

	/**
	 * No action when the torch becomes unavailable, so torchOn keeps its last value.
	 */
	@Override
    public void onTorchModeUnavailable(String cameraId) {

    }

    @Override
    public void onTorchModeChanged(String cameraId, boolean enabled) {
        // Called for every camera id; only the controller's chosen camera counts.
        if (cameraId.equals(TorchController.cameraId)) {
            controller.torchOn = enabled;
        }
    }
}
