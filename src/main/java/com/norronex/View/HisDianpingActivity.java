package com.norronex.View;

import android.app.Activity;

public class HisDianpingActivity extends Activity {
}
