package com.norronex.View;

import android.app.Activity;

public class NewsActivity extends Activity {
}
