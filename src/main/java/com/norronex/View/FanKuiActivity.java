package com.norronex.View;

import android.app.Activity;

public class FanKuiActivity extends Activity {
}
