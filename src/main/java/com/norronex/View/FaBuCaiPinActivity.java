package com.norronex.View;

import android.app.Activity;

public class FaBuCaiPinActivity extends Activity {
}
