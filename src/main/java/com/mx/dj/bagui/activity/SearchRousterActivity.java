package com.mx.dj.bagui.activity;
// SKELETON: behaviour comes with its owner's issue

import com.campus.activity.BaseActivity;

public class SearchRousterActivity extends BaseActivity {
}
