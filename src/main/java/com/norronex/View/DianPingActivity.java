package com.norronex.View;

import android.app.Activity;

public class DianPingActivity extends Activity {
}
