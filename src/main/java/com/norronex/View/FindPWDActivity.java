package com.norronex.View;

import android.app.Activity;

public class FindPWDActivity extends Activity {
}
