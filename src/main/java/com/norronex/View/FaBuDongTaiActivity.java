package com.norronex.View;

import android.app.Activity;

public class FaBuDongTaiActivity extends Activity {
}
