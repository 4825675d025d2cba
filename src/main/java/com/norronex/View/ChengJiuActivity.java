package com.norronex.View;

import android.app.Activity;

public class ChengJiuActivity extends Activity {
}
