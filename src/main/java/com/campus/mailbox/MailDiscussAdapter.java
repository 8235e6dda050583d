/*
 * Adds nothing to PublishDiscussAdapter beyond passing the Context to its constructor.
 */
package com.campus.mailbox;

import android.content.Context;

import com.campus.publish.PublishDiscussAdapter;

/** 党群信箱回复列表 (MailDetailsInfo): the PublishDiscussAdapter rows. */
public class MailDiscussAdapter extends PublishDiscussAdapter {

	public MailDiscussAdapter(Context context) {
		super(context);
	}
}
