/*
 * Adds no parsing of its own to AnswerClass, so a control answer is handled entirely by the base
 * class.
 */
package com.campus.conmon;

import android.content.Context;

/** Answer of taskControl and taskBatchControl. */
public class GetTaskContolClass extends AnswerClass implements GetNetData.HttpStart {

	public GetTaskContolClass(Context context, GetInterFace.HttpInterface httpInterface) {
		super(context, httpInterface);
	}
}
