/*
 * Rx-lifecycle-aware base activity that gives subclasses a TAG equal to their runtime class's
 * simple name.
 */
package com.renrafen.callerlive.ui.activity;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class BaseAppCompatActivity extends RxAppCompatActivity{
    protected final String TAG = getClass().getSimpleName();
}
