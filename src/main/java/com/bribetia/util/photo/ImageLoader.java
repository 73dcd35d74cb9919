/*
 * getInstance creates one shared instance on first use and returns that same instance on every
 * call. Its threadCount and type arguments are not read.
 */
package com.bribetia.util.photo;

public class ImageLoader {
	private static ImageLoader mInstance;

	public enum Type {
		FIFO, LIFO
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}
}
