package com.norronex.View;

import android.app.Activity;

public class FaBuCanTingActivity extends Activity {
}
