package com.norronex.View;

import android.app.Activity;

public class TuiJianRenZhengActivity extends Activity {
}
