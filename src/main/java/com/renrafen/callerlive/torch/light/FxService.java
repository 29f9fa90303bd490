package com.renrafen.callerlive.torch.light;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.torch.view.FlashlightSurface;

/**
 * Started service that drives the camera torch in timed on/off patterns when it receives
 * FLASH_RECEIVER_ACTION broadcasts. A small float window hosts the FlashlightSurface that holds
 * the camera.
 */
public class FxService extends Service {

    /**
     * Static, so it is shared across service instances. release() sets it to null, and
     * setFlashLightSwitch then does nothing until createFloatView builds a new window.
     */
    static FlashlightSurface mSurface;

    LinearLayout mFloatLayout;
    WindowManager mWindowManager;
    Button mFloatView;
    Handler viewHandler;
    Thread sosThread;
    public static final int FLASH_TYPE_OPEN_FLASH = 0;
    public static final int FLASH_TYPE_INCOMING_CALL = 1;
    public static final int FLASH_TYPE_ONE_TIME = 2;
    public static final String FLASH_RECEIVER_ACTION = "com.renrafen.callerlive.torch.light.FxService";
    public static final String FLASH_TYPE_STRING = "flash_type";
    private static final String TAG = "mt";

    CommandReceiver cmdReceiver;
    public boolean lightFlag = false;
    /**
     * Read by the SOS loop only after each full pattern pass, so clearing it stops the loop at the
     * end of the current pass.
     */
    public boolean loopFlag = false;

    /**
     * The <code>WindowManager.LayoutParams</code> instance for the float view.
     */
    WindowManager.LayoutParams wmParams;
    // SOS闪烁节奏（亮、灭交替的毫秒数）
    int[] sosArray = {100, 300, 100, 300, 300, 700, 500, 800};
    // 临时手电筒模式
    int[] flashArray = {300, 200, 200, 200};

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cmdReceiver = new CommandReceiver();
        //使用IntentFiler的addAction来指定广播要接收的Action
        //初始化IntentFilter对象、注册广播接收者代码
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FLASH_RECEIVER_ACTION);
        //注册广播接收者BroadcastReceiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must declare whether it is exported; NOT_EXPORTED
            // keeps other apps' broadcasts of this action out.
            registerReceiver(cmdReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions take no export flag.
            registerReceiver(cmdReceiver, intentFilter);
        }
        Utils.l("FX SERVICE ON CREATE");
    }

    /**
     * create the float view and its window params
     */
    private void createFloatView() {
        // wmParams also marks that the window exists. release() resets it to null, so the next
        // broadcast rebuilds the window and surface.
        if (wmParams == null) {
            wmParams = new WindowManager.LayoutParams();
            //get an instance of WindowManager
            mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            //TYPE_TOAST window
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            //RGBA_8888 pixel format
            wmParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input keeps going to whatever is underneath.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            //top-left corner
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            //the x,y of the float view
            wmParams.x = 0;
            wmParams.y = 0;
            //the size of the float view
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //inflate the float layout
            mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.float_layout, null);
            //add mFloatLayout to mWindowManager
            if (mWindowManager != null) {
                try {
                    // If the window cannot be added, the error is only logged and setup goes on
                    // with an unattached layout.
                    mWindowManager.addView(mFloatLayout, wmParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mFloatLayout == null) {
                return;
            }

            //get the button and the flashlight surface
            mFloatView = mFloatLayout.findViewById(R.id.float_id);
            mSurface = mFloatLayout.findViewById(R.id.surfaceview_id);
            //measure the expected size of the view
            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Every new window starts with the torch off.
            setFlashLightSwitch(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cmdReceiver);
        // A running SOS loop is stopped; it ends after its current pass and then releases.
        loopFlag = false;
        if (sosThread != null) {
            sosThread.interrupt();
            sosThread = null;
        } else if (mFloatLayout != null) {
            // Turn the torch off before the window that hosts the surface goes away.
            setFlashLightSwitch(false);
            // Removes the float view if it was added and frees the camera.
            release();
        }
    }

    /**
     * One SOS pass is 100+300+100+300+300+700+500+800 = 3100 ms, and the pattern repeats while
     * loopFlag stays true.
     */
    void initSosThread() {
        sosThread = initFlashThread(sosArray, true);
    }

    /**
     * Plays the pattern once, or repeatedly until loopFlag is false or another SOS thread replaces
     * this one. release() then tears down the window and camera, unless another SOS thread is
     * using them.
     */
    protected Thread initFlashThread(final int[] flashArray, final boolean loop) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                if (loop) {
                    while (true) {
                        flashByArray(flashArray);
                        if (!loopFlag || Thread.currentThread().isInterrupted()
                                || sosThread != Thread.currentThread()) {
                            break;
                        }
                    }
                } else {
                    flashByArray(flashArray);
                }
                if (sosThread == null || sosThread == Thread.currentThread()) {
                    release();
                }
            }
        });
    }

    /**
     * Values are milliseconds, with even indices on and odd indices off. An even-length array ends
     * with the torch off, e.g. {300,200,200,200} is 900 ms ending off. Null or empty does nothing.
     */
    private void flashByArray(int[] flashArray) {
        if (flashArray == null || flashArray.length <= 0) {
            return;
        }
        for (int i = 0; i < flashArray.length; i++) {
            switchLEDAndChangeView(i % 2 == 0, flashArray[i]);
        }
    }

    /**
     * Runs on the pattern thread and blocks it for the given time. An interrupt or other exception
     * is logged and the pattern carries on to the next step.
     */
    void switchLEDAndChangeView(boolean open, int time) {
        try {
            setFlashLightSwitch(open);
            Thread.sleep(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setFlashLightSwitch(boolean open) {
        // Null before the window is built or after release().
        if (mSurface == null) {
            return;
        }
        mSurface.setFlashlightSwitch(open);
    }

    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only rebuilds the window if release() has run since it was last built.
            createFloatView();
            // A missing extra gives -1 and falls through to the default branch.
            int flashType = intent.getIntExtra(FLASH_TYPE_STRING, -1);
            Utils.l("TYPE === " + flashType);
            switch (flashType) {
                case FLASH_TYPE_OPEN_FLASH:
                    // Every broadcast starts its own thread; this one plays 900 ms and then
                    // releases, unless an SOS thread is running.
                    initFlashThread(flashArray, false).start();
                    break;
                case FLASH_TYPE_INCOMING_CALL:
                    loopFlag = intent.getBooleanExtra("loopFlag", false);
                    Utils.l("TYPE === " + flashType + "<- SOS FLAG : " + loopFlag);
                    if (loopFlag) {
                        try {
                            if(sosThread == null) initSosThread();
                            // A Thread can be started only once; a repeat start throws, and that
                            // is caught here.
                            sosThread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // loopFlag is already false, so the loop ends after this pass. The
                            // interrupt cuts the current sleep short, and nulling the field lets
                            // the next start create a new thread.
                            if(sosThread != null) sosThread.interrupt();
                            sosThread = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case FLASH_TYPE_ONE_TIME:
                    lightFlag = intent.getBooleanExtra("lightFlag", false);
                    setFlashLightSwitch(lightFlag);
                    // After this line, lightFlag holds the inverse of the state just applied.
                    lightFlag = !lightFlag;
                    // So lightFlag is true when the torch was just turned off; only then it
                    // releases, which also stops preview and frees the camera. A running SOS
                    // keeps the window and releases when it ends.
                    if (lightFlag && sosThread == null) {
                        release();
                    }
                    break;
                default:
                    Utils.e("FX SERVICE, TYPE IS " + flashType);
                    break;
            }
        }
    }

    /**
     * Can run on a pattern thread. The view is removed only while attached, meaning it has a
     * window token, and the surface's camera is freed directly.
     */
    void release() {
        Utils.l("RELEASE FX");
        wmParams = null;
        if (mWindowManager != null) {
            if (mFloatLayout != null && mFloatLayout.getWindowToken() != null) {
                try {
                    mWindowManager.removeView(mFloatLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mWindowManager = null;
        }
        if (mSurface != null) {
            mSurface.surfaceDestroyed(mSurface.mHolder);
            mSurface = null;
        }
    }

}
