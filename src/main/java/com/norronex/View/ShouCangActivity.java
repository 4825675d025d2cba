package com.norronex.View;

import android.app.Activity;

public class ShouCangActivity extends Activity {
}
