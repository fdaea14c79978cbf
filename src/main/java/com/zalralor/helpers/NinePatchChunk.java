package com.zalralor.helpers;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the paddings out of a compiled nine-patch chunk (Bitmap.getNinePatchChunk()): a header
 * of four bytes (serialized flag, x divs, y divs, colours), two offsets, then the left, right, top
 * and bottom paddings, all in the device's byte order.
 */
class NinePatchChunk {

	public final Rect mPaddings = new Rect();

	private NinePatchChunk() {
	}

	public static NinePatchChunk deserialize( byte[] data ) {
		// Native order, because the chunk is written in the device's own byte order.
		ByteBuffer buffer = ByteBuffer.wrap( data ).order( ByteOrder.nativeOrder() );
		NinePatchChunk chunk = new NinePatchChunk();
		// Skips the 4 header bytes and the two 4-byte offsets, 12 bytes in all. Data shorter than
		// 28 bytes throws BufferUnderflowException.
		buffer.position( 4 + 4 + 4 );
		chunk.mPaddings.left = buffer.getInt();
		chunk.mPaddings.right = buffer.getInt();
		chunk.mPaddings.top = buffer.getInt();
		chunk.mPaddings.bottom = buffer.getInt();
		return chunk;
	}//method: deserialize

}//class: NinePatchChunk
