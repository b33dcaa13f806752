/*
 * Abstract base for crowdfunding screens, adding an empty publish-area hook subclasses may
 * override.
 */
package com.qt49.android.qt49.crowd;

import com.qt49.android.qt49.BaseActivity;

public abstract class BaseCrowdFundingActivity extends BaseActivity {

    /**
     * 初始化发布区域，子类按需重写
     */
    protected void initPublish(){}

}
