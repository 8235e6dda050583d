// Stand-in for a carrier service library's screen that can't be had here.
package com.party.building.mylibrary.activity;
// SKELETON: behaviour comes with its owner's issue

import android.app.Activity;

public class qryBalanceActivity extends Activity {
}
