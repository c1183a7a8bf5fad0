/*
 * Gives subclasses a TitleBar, found by R.id.titlebar on the first onStart and handed once to
 * initTitleBar. The content view that contains it must be set before onStart.
 */
package com.dravatec.ui.base;

import com.dravatec.ui.R;
import com.dravatec.ui.customview.TitleBar;

/**
 * 提供通用的TitleBar
 */
public abstract class BaseTitleActivity extends BaseActivity {
    
    protected TitleBar mTitleBar;

    @Override
    protected void onStart() {
        super.onStart();
        if (mTitleBar == null) {
            mTitleBar = (TitleBar) findViewById(R.id.titlebar);
            initTitleBar(mTitleBar);
        }
    }

    protected TitleBar getTitleBar() {
        return mTitleBar;
    }
    
    protected abstract void initTitleBar(TitleBar titleBar);
}
