package com.zalralor.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The device's camera in the host (robolectric.properties): Robolectric's camera shadow, but a picture is a real JPEG
 * at the camera's picture size, of a plain grey scene, where the shadow hands the app no bytes.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// Callbacks run in the order Camera.takePicture uses: shutter, then raw, then jpeg. The
		// raw callback gets no bytes.
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			Camera.Size size = camera.getParameters().getPictureSize();
			// With no picture size in the parameters, the picture is 640 by 480.
			jpeg.onPictureTaken(scene(size == null ? 640 : size.width, size == null ? 480 : size.height), camera);
		}
	}

	private static byte[] scene(int width, int height) {
		// RGB with no alpha channel, since the JPEG writer takes no alpha.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.GRAY);
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
