/*
 * Implements RationaleCallbacks with an empty onRationale, so nothing is shown before the
 * permission request goes ahead. Subclasses override it to add a rationale.
 */
package com.renrafen.callerlive.target26;

import java.util.List;

import arch.talent.permissions.proto.RationaleCallbacks;

/**
 * Told which runtime permissions were refused before, just ahead of the system dialog asking for
 * them again. By default the dialog simply follows.
 */
public class SimpleRationaleCallbacks implements RationaleCallbacks {
    @Override
    public void onRationale(int requestCode, List<String> permissions) {
    }
}
