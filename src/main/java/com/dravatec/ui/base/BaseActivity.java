package com.dravatec.ui.base;

import android.app.Activity;

/**
 * Common base of the app's plain activities; it sets no content or window features.
 */
public abstract class BaseActivity extends Activity {
}
