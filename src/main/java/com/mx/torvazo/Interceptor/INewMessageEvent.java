package com.mx.torvazo.Interceptor;

/**
 * 新消息事件: StudyService stored messages that just arrived (already in NotifyMessageDb).
 */
public class INewMessageEvent {
}
