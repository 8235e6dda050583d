/*
 * Immutable event carrying the selected picture path or paths as a single string, fixed at
 * construction.
 */
package com.mx.torvazo.Interceptor;

/**
 * 图片选择事件
 * <p>
 * Carries the picked picture path; several paths are joined by ';'.
 */
public class IPitcureSelEvent {

	private String mPath;

	public IPitcureSelEvent(String path) {
		this.mPath = path;
	}

	public String getPath() {
		return mPath;
	}
}
