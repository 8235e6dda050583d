package com.mx.torvazo.group;
// SKELETON: behaviour comes with its owner's issue

import com.campus.activity.BaseActivity;

public class ClusterActivity extends BaseActivity {
}
