/*
 * Adds no parsing of its own to AnswerClass, so this answer is handled entirely by the base class.
 */
package com.campus.conmon;

import android.content.Context;

/** Answer of changeWeatherModel (switches the timetable model of a day). */
public class SetMoudle extends AnswerClass implements GetNetData.HttpStart {

	public SetMoudle(Context context, GetInterFace.HttpInterface httpInterface) {
		super(context, httpInterface);
	}
}
