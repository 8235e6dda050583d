package com.mx.torvazo.clazzcircle.activity;
// SKELETON: behaviour comes with its owner's issue

import com.campus.activity.BaseActivity;

public class ClazzCircleActivity extends BaseActivity {
}
