/*
 * Stores Serializable objects as files in a cache subdirectory, written and read with Java
 * serialization. Each file is named by the key's hashCode, so keys with equal hash codes share one
 * file. get keeps one shared instance and builds a new one when the context's cache directory path
 * differs. All public data methods are synchronized on that instance.
 */
package com.mall.szhfree.refactor.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.content.Context;

/**
 * ClassName: ACache<br/>
 * Description: 对象文件缓存，每个 key 一个文件，放在应用缓存目录的 ACache 目录下，对象以 Java 序列化保存<br/>
 */
public class ACache {

	private static ACache instance;

	private final File mCacheDir;

	private ACache(File dir) {
		mCacheDir = dir;
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// Directories are compared by path.
		if (instance == null || !instance.mCacheDir.equals(dir)) {
			instance = new ACache(dir);
		}
		return instance;
	}

	/** 保存对象，已有的同名缓存被覆盖 */
	public synchronized void put(String key, Serializable value) {
		// A null value deletes the key.
		if (value == null) {
			remove(key);
			return;
		}
		// Recreates the directory in case the cache was cleared after construction.
		mCacheDir.mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partly written file so a later read does not find a broken object.
			fileOf(key).delete();
		} finally {
			close(out);
		}
	}

	/** 读出对象，没有或读不出时返回 null */
	public synchronized Object getAsObject(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Callers must cast the result; missing files and any read or class error give null.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized boolean remove(String key) {
		return fileOf(key).delete();
	}

	private File fileOf(String key) {
		// Example: key "a" has hashCode 97, so it is stored in file "97"; negative hash codes give
		// names that start with a minus sign.
		return new File(mCacheDir, String.valueOf(key.hashCode()));
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
