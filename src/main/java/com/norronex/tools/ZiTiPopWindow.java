package com.norronex.tools;

import android.widget.PopupWindow;

/**
 * The settings screen's font-size popup; OptionActivity only dismisses it.
 */
public class ZiTiPopWindow extends PopupWindow {
}
