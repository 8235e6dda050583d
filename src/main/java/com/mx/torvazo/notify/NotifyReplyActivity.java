package com.mx.torvazo.notify;
// SKELETON: behaviour comes with its owner's issue

import com.campus.activity.BaseActivity;

public class NotifyReplyActivity extends BaseActivity {
}
