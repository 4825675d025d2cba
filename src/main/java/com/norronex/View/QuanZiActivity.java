package com.norronex.View;

import android.app.Activity;

public class QuanZiActivity extends Activity {
}
