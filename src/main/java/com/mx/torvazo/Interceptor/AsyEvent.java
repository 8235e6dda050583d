/*
 * Callback for asynchronous operations: onStart first, then exactly one of onSuccess or onFailure,
 * each given an untyped result.
 */
package com.mx.torvazo.Interceptor;

/**
 * 异步操作回调
 * <p>
 * The operators call onStart when the work begins, then either onSuccess or onFailure once,
 * passing whatever the call produced (a list, a map, a string, an id, or null).
 */
public interface AsyEvent {

	public void onStart();

	public void onSuccess(Object object);

	public void onFailure(Object object);
}
