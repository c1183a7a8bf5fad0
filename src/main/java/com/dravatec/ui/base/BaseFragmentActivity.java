package com.dravatec.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's fragment-hosting activities.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
}
