package com.norronex.View;

import android.app.Activity;

public class HisDongtaiActvity extends Activity {
}
