// Stand-in for a carrier service library's screen that can't be had here.
package com.party.building.mylibrary.activity;

/** 政务短信: shows the number it was given and that the service isn't available here. */
public class SendNoticeActivity extends CarrierServiceActivity {

	@Override
	protected String serviceName() {
		return "政务短信";
	}
}
