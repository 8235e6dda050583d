package com.mx.torvazo.studyforum;
// SKELETON: behaviour comes with its owner's issue

import com.campus.activity.BaseActivity;

public class StudyForumIssueActivity extends BaseActivity {
}
