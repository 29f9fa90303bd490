/*
 * Returns one of six colored dot drawables chosen uniformly at random, using a new Random on each
 * call.
 */
package com.renrafen.callerlive.utils;

import com.renrafen.callerlive.lite.R;

import java.util.Random;

public class RandomDotUtil {
    public static int getRandomColorDot() {
        Random random = new Random();
        // Yields 0 to 5, one value per case below, so the final return is only a fallback.
        int number = random.nextInt(6);
        switch (number) {
            case 0:
                return R.drawable.dot_blue;
            case 1:
                return R.drawable.dot_green;
            case 2:
                return R.drawable.dot_light_blue;
            case 3:
                return R.drawable.dot_orange;
            case 4:
                return R.drawable.dot_purple;
            case 5:
                return R.drawable.dot_red;
        }
        return R.drawable.dot_blue;
    }
}
