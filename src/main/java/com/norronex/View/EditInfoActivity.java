package com.norronex.View;

import android.app.Activity;

public class EditInfoActivity extends Activity {
}
