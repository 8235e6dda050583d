package com.mx.torvazo.studyforum;

import com.campus.publish.PublishDiscuss;

/** 帖子的一条回复 */
public class StudyForumDiscuss extends PublishDiscuss {
}
