package com.norronex.tools;

import android.widget.PopupWindow;

/**
 * The settings screen's traffic-mode popup; OptionActivity only dismisses it.
 */
public class SelectPicPopupWindow extends PopupWindow {
}
