/*
 * Pairs a ShareSDK Platform with the outcome of a share attempt (error, sucess or cancel) so both
 * travel as one event object with no setters.
 */
package com.mx.torvazo.Interceptor;

import cn.sharesdk.framework.Platform;

/**
 * @Description: 分享事件
 */
public class IShareEvent {
    private Platform platform;
    private ShareStatus status;

    public IShareEvent(Platform platform, ShareStatus status) {
        this.platform = platform;
        this.status = status;
    }

    public ShareStatus getStatus() {
        return status;
    }

    public Platform getPlatform() {
        return platform;
    }

    public static enum ShareStatus {
        error,
        sucess,
        cancel
    }
}
