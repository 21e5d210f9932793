/*
 * Stand-in for the phone's com.nokia.mid.sound.Sound, which no registry serves. There is no sound
 * device here: a clip plays silently, reporting SOUND_PLAYING until its playing time, taken from
 * its length, has passed or it is stopped.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;
	private static final int MILLIS_PER_BYTE = 20;

	private byte[] data;
	private long endTime;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
		endTime = 0;
	}

	public void setGain(int gain) {
	}

	public void play(int loops) {
		endTime = System.currentTimeMillis() + (long) MILLIS_PER_BYTE * data.length * loops;
	}

	public void stop() {
		endTime = 0;
	}

	public int getState() {
		return System.currentTimeMillis() < endTime ? SOUND_PLAYING : SOUND_STOPPED;
	}
}
