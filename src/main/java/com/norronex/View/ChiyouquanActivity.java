package com.norronex.View;

import android.app.Activity;

public class ChiyouquanActivity extends Activity {
}
