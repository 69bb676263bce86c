/*
 * Runs each runnable on the wrapped executor at most once per key; keys are never removed, so a
 * repeated key is ignored for this object's lifetime.
 */
package com.daltezo.hurtlocker.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class SerialExecutor {
	private Map<String, Runnable> mRunables;
	private Executor mExecutor;

	public SerialExecutor(Executor executor) {
		mExecutor = executor;
		mRunables = new LinkedHashMap<String, Runnable>();
	}

	public void execute(String key, Runnable runable) {
		if(!mRunables.containsKey(key)) {
			mRunables.put(key, runable);
			mExecutor.execute(runable);
		}
	}
}
