package com.norronex.View;

import android.app.Activity;

public class FaXianActivity extends Activity {
}
