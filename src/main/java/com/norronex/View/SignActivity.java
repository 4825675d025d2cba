package com.norronex.View;

import android.app.Activity;

public class SignActivity extends Activity {
}
