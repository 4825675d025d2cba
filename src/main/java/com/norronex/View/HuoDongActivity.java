package com.norronex.View;

import android.app.Activity;

public class HuoDongActivity extends Activity {
}
