package com.norronex.View;

import android.app.Activity;

public class CanTingHuanjingtuActivity extends Activity {
}
