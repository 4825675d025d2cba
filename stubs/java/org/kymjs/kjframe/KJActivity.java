// Stand-in for KJFrame's KJActivity (the library is not available here): an Activity whose
// subclasses give setRootView().
package org.kymjs.kjframe;

import android.app.Activity;

public abstract class KJActivity extends Activity {
	public abstract void setRootView();
}
