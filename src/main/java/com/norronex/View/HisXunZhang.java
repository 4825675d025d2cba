package com.norronex.View;

import android.app.Activity;

public class HisXunZhang extends Activity {
}
