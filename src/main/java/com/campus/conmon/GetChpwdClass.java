/*
 * Uses the base parsing unchanged, with no fill and no stored answer; onStart comes from
 * AnswerClass to satisfy HttpStart.
 */
package com.campus.conmon;

import android.content.Context;

/** Answer of userInfoUpdate (password change). */
public class GetChpwdClass extends AnswerClass implements GetNetData.HttpStart {

	public GetChpwdClass(Context context, GetInterFace.HttpInterface httpInterface) {
		super(context, httpInterface);
	}
}
