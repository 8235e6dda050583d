/*
 * Adds nothing to PublishDiscussAdapter: the constructor only hands the context up, so all row
 * behaviour is inherited.
 */
package com.mx.torvazo.studyforum;

import android.content.Context;

import com.campus.publish.PublishDiscussAdapter;

/** Adapter of a post's reply list (StudyForumDetailsInfo): the PublishDiscussAdapter rows. */
public class StudyForumDiscussAdapter extends PublishDiscussAdapter {

	public StudyForumDiscussAdapter(Context context) {
		super(context);
	}
}
