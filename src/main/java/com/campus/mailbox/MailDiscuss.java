package com.campus.mailbox;

import com.campus.publish.PublishDiscuss;

/** One reply to a letter (党群信箱), as MailOperator.loadMailDiscuss reads it. */
public class MailDiscuss extends PublishDiscuss {
}
