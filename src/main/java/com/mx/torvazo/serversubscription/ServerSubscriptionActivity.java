package com.mx.torvazo.serversubscription;
// SKELETON: behaviour comes with its owner's issue

import com.campus.activity.BaseActivity;

public class ServerSubscriptionActivity extends BaseActivity {
}
