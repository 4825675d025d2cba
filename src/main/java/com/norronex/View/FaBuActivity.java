package com.norronex.View;

import android.app.Activity;

public class FaBuActivity extends Activity {
}
