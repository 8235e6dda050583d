package com.mx.torvazo.live;
// SKELETON: behaviour comes with its owner's issue

import com.campus.activity.BaseActivity;

public class PLVideoViewActivity extends BaseActivity {
}
