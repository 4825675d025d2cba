package com.norronex.View;

import android.app.Activity;

public class ImagePagerActivity extends Activity {
}
