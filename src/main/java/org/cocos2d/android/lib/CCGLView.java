package org.cocos2d.android.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view: an OpenGL ES 2 surface whose renderer hands surface creation, size changes
 * and every frame to the engine, and whose touches reach the engine on the GL thread.
 */
public class CCGLView extends GLSurfaceView {
	
	public CCGLView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				onGLSurfaceCreated();
			}
			
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				onGLSurfaceChanged(width, height);
			}
			
			public void onDrawFrame(GL10 gl) {
				onGLDrawFrame();
			}
		});
	}
	
	/**
	 * Each pointer is handed on with its id and position. The pointer that the event is about
	 * carries the event's action, and the others ACTION_MOVE.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int count = event.getPointerCount();
		final int[] actions = new int[count];
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; ++i) {
			actions[i] = (i == event.getActionIndex()) ? event.getActionMasked() : MotionEvent.ACTION_MOVE;
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		queueEvent(new Runnable() {
			public void run() {
				for (int i = 0; i < count; ++i) {
					onGLTouch(actions[i], ids[i], xs[i], ys[i]);
				}
			}
		});
		return true;
	}
	
	/**
	 * Run the specified task in the GL thread.
	 */
	public void runInGLThread(Runnable code) {
		queueEvent(code);
	}
	
	private native void onGLSurfaceCreated();
	private native void onGLSurfaceChanged(int width, int height);
	private native void onGLDrawFrame();
	private native void onGLTouch(int action, int id, float x, float y);
}
