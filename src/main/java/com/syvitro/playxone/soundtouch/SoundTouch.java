/*
 * Wraps an AudioEffect bound to one audio session and reads or writes its pitch by calling
 * AudioEffect's constructor, setParameter, getParameter and checkStatus through reflection. The
 * reflected members are looked up once per process by initialize, which every constructor call
 * runs first, and all instances share them. Runtime exceptions thrown inside reflected calls are
 * unwrapped so they reach callers directly.
 */
package com.syvitro.playxone.soundtouch;

import android.media.audiofx.AudioEffect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Controls the pitch of a SoundTouch audio effect through hidden
 * AudioEffect APIs accessed via reflection.
 */
public class SoundTouch {
	
	/**
	 * Passed as both effect type and implementation UUID when the effect is created; the installer
	 * writes the same value into the effects config.
	 */
	final static UUID UUID = java.util.UUID.fromString("7d68e160-f4de-11e4-8b42-0002a5d5c51b");
	private final static int PARAM_PITCH = 0;

	private static Constructor<AudioEffect> constructor;
	private static Method setParameter;
	private static Method getParameter;
	private static Method checkStatus;

	private AudioEffect effect;
	private static boolean initialized;
	
	public SoundTouch(int audioSession) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, RuntimeException {
		initialize();
		try {
			effect = constructor.newInstance(
					UUID,
					UUID,
					0,
					audioSession);
		} catch (InvocationTargetException e) {
			// Runtime causes are rethrown as they are; checked causes keep the
			// InvocationTargetException wrapper.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException)cause;
			}
			throw e;
		}
	}
	
	public void release() {
		effect.release();
	}
	
	public boolean getEnabled() {
		return effect.getEnabled();
	}
	
	public void setEnabled(boolean enabled) {
		effect.setEnabled(enabled);
	}
	
	public float getPitch() throws InvocationTargetException, IllegalAccessException {
		try {
			// getParameter fills this one-element array, and its int holds the raw bits of the
			// float pitch, so 1065353216 reads back as 1.0f.
			int[] value = new int[1];
			checkStatus.invoke(effect, getParameter.invoke(effect, PARAM_PITCH, value));
			return Float.intBitsToFloat(value[0]);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException)cause;
			}
			throw e;
		}
		
		
	}
	
	public void setPitch(float pitch)  throws InvocationTargetException, IllegalAccessException {
		try {
			// The pitch is sent as its bit pattern (1.0f becomes 1065353216), and the returned
			// status is passed to checkStatus.
			checkStatus.invoke(effect, setParameter.invoke(effect, PARAM_PITCH, Float.floatToIntBits(pitch)));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException)cause;
			}
			throw e;
		}
	}
	
	/**
	 * Synchronized so that concurrent first constructions look up the members only once. Throws
	 * NoSuchMethodException if the platform lacks any of them.
	 */
	private synchronized static void initialize() throws NoSuchMethodException {
		if (initialized) {
			return;
		}		
		constructor = AudioEffect.class.getConstructor(new Class[] {
						java.util.UUID.class, java.util.UUID.class, int.class, int.class});
				setParameter = AudioEffect.class.getMethod("setParameter", new Class[] {
						int.class, int.class});
				getParameter = AudioEffect.class.getMethod("getParameter", new Class[] {
						int.class, int[].class});
				checkStatus = AudioEffect.class.getMethod("checkStatus", new Class[] {
						int.class});
		initialized = true;
	}

}
