package com.norronex.View;

import android.app.Activity;

public class MyDongTaiActivity extends Activity {
}
