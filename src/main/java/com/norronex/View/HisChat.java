package com.norronex.View;

import android.app.Activity;

public class HisChat extends Activity {
}
