/*
 * Small stand-in for ShareSDK's PlatformActionListener, written for this project (ShareSDK is served by no
 * registry). Platform.share reports to it: onComplete once the share was handed to the client app,
 * onError when it could not be.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
