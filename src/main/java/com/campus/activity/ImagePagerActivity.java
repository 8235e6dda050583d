package com.campus.activity;
// SKELETON: behaviour comes with its owner's issue

public class ImagePagerActivity extends BaseActivity {
}
