/*
 * Uses the base parsing unchanged for both requests, with no fill and no stored answer; onStart
 * comes from AnswerClass.
 */
package com.campus.conmon;

import android.content.Context;

/** Answer of equipmentInfo and equipmentControl (state of the broadcast device). */
public class GetDevicesInfo extends AnswerClass implements GetNetData.HttpStart {

	public GetDevicesInfo(Context context, GetInterFace.HttpInterface httpInterface) {
		super(context, httpInterface);
	}
}
