// Stand-in for a carrier service library's screen that can't be had here.
package com.party.building.mylibrary.activity;

/** 余量查询: shows the number it was given and that the service isn't available here. */
public class qryBalanceActivity extends CarrierServiceActivity {

	@Override
	protected String serviceName() {
		return "余量查询";
	}
}
