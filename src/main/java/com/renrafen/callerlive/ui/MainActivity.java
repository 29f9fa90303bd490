/*
 * Hosts the app's main screen: a drawer of feature switches and links, and two pages swapped by a
 * bottom tab bar. onCreate starts the phone listener service, wires the toolbar icon to the
 * drawer, builds the drawer header through initNavigationView and shows the home page through
 * initData. The master switch, flash switch and SMS switch are linked: turning a sub-switch on
 * forces the master on, and the master's listener saves and clears or restores the sub-switches,
 * each listener persisting its state to CallerPreference. Tab selection, onNewIntent and bus
 * events from elsewhere all drive these same switches and page methods.
 */
package com.renrafen.callerlive.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.renrafen.callerlive.event.DisableCallerEvent;
import com.renrafen.callerlive.event.DisableSmsEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.target26.StartServiceUtils;
import com.renrafen.callerlive.torch.Utils.Utils;
import com.renrafen.callerlive.ui.activity.BaseAppCompatActivity;
import com.renrafen.callerlive.ui.fragment.ContactThemeFragment;
import com.renrafen.callerlive.ui.fragment.ThemeFragment;
import com.renrafen.callerlive.ui.view.GradientTextView;
import com.renrafen.callerlive.ui.view.MainBottomTabView;
import com.renrafen.callerlive.ui.view.ToolbarHelper;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.AppUtil;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.ClickUtil;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.ShareUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.StatusBarUtil;
import com.renrafen.callerlive.utils.ToastUtil;
import com.renrafen.lib.statistical.StatisticalManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the event bus from onCreate until onDestroy, so disable events raised elsewhere
 * flip the drawer switches.
 */
public class MainActivity extends BaseAppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Intent extra read by onNewIntent; its value should be one of the two positions below, which
     * are also the indexes of the tab views in the bar and of the pages in switchPages. A missing
     * extra means the home tab.
     */
    public static final String EXTRA_TAB_POSITION = "EXTRA_TAB_POSITION";
    public static final int TAB_POSITION_HOME = 0;
    public static final int TAB_POSITION_MINE = 1;

    DrawerLayout drawer;

    private ThemeFragment themeFragment;
    private ContactThemeFragment contactThemeFragment;
    private Context context;
    private MainBottomTabView mainBottomTabView;
    private TabLayout tabLayout;

    /**
     * Index of the page now shown; switchPages and both change methods set it, and onNewIntent
     * compares against it to skip a click on the tab already showing.
     */
    private int tabPosition = TAB_POSITION_HOME;
    private Switch openSwitch;
    private Switch smsSwitch;
    private ConstraintLayout nav_item_enable_layout;
    private ConstraintLayout nav_item_call_flash_layout;
    private ConstraintLayout nav_item_sms_layout;

    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always count as a first press, since the current time is far past 2000.
     */
    long firstKeyTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Undone in onDestroy; the two onEvent handlers at the end receive the bus events.
        EventBus.getDefault().register(this);


        StatusBarUtil.setStatusBar(this, null);
        // Started on every creation of the activity, before the layout is set.
        StartServiceUtils.startPhoneListenerService(MainActivity.this);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(com.renrafen.lib.R.id.toolbar);
        toolbar.setTitleTextAppearance(context, R.style.main_tool_bar_title_text);
        ToolbarHelper.addLeftTitle(this, getString(R.string.main_tool_bar_title), toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        // The toolbar's own icon opens or closes the start drawer, animating either way.
        View navigationIcon = toolbar.findViewById(R.id.navigation_icon);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START, true);
                } else {
                    drawer.openDrawer(GravityCompat.START, true);
                }
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Every drawer control lives in the first header view, not in the navigation menu.
        View headerView = navigationView.getHeaderView(0);

        initNavigationView(headerView);

        mainBottomTabView = findViewById(R.id.mainBottomTabView);

        initData();

        // Runs on each onCreate, so a recreation of the activity is counted as well.
        CallerPreference.saveOpenCount(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only when the requested tab differs; the click goes through the tab bar so
        // onTabSelected does the page swap, analytics and tab styling just as a user tap would.
        // Child 0 of the TabLayout is the strip holding one view per tab, so targetTab indexes it
        // directly; an index out of range gives null and nothing happens.
        int targetTab = intent.getIntExtra(EXTRA_TAB_POSITION, TAB_POSITION_HOME);
        if (tabPosition != targetTab) {
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            if (tabs != null) {
                View tabView = tabs.getChildAt(targetTab);
                if (tabView != null) {
                    tabView.performClick();
                }
            }
        }
    }

    /**
     * Each switch is set from CallerPreference before its listener is attached, so these initial
     * setChecked calls fire no listener and write nothing back.
     */
    private void initNavigationView(View headerView) {

        openSwitch = headerView.findViewById(R.id.nav_item_open_switch);
        final Switch flashSwitch = headerView.findViewById(R.id.nav_item_flash_switch);

        // The title follows the master state, here and again inside the master listener.
        boolean callerOpen = CallerPreference.getCallerFunctionIsOpen(context);
        TextView navTitle = headerView.findViewById(R.id.nav_item_open_switch_title);
        if (callerOpen) {
            navTitle.setText(getResources().getString(R.string.nav_header_enable));
        } else {
            navTitle.setText(getResources().getString(R.string.nav_header_disable));
        }

        flashSwitch.setChecked(CallerPreference.getCallFlashIsOpen(context));
        flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Turning the flash on forces the master switch on; if the master was off, its
                // listener runs first and restores the saved sub-switch states.
                if (checked) {
                    openSwitch.setChecked(true);
                }
                flashSwitch.setChecked(checked);
                CallerPreference.setCallFlashIsOpen(context, checked);
                if (checked) {
                    Utils.startFlashService(context);
                    // The open broadcast goes out 200 ms after the service start request, on a
                    // Handler bound to the main looper, rather than at once.
                    new Handler().postDelayed(() -> Utils.sendFlashOpenBroadcast(context), 200);
                }
            }
        });

        smsSwitch = headerView.findViewById(R.id.nav_item_sms_switch);
        smsSwitch.setChecked(CallerPreference.getSmsFunctionIsOpen(context));
        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Same rule as the flash switch: turning SMS on turns the master on. Each change
                // is also sent as an analytics event with status "true" or "false".
                if (checked) {
                    openSwitch.setChecked(true);
                }
                smsSwitch.setChecked(checked);
                StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
                builder.append("status", String.valueOf(checked));
                StatisticsUtil.sendEvent(context, "sms_switch_change", builder.build());
                CallerPreference.setSmsFunctionIsOpen(context, checked);
            }
        });

        openSwitch.setChecked(callerOpen);
        openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                openSwitch.setChecked(isChecked);
                CallerPreference.setCallerFunctionIsOpen(context, isChecked);

                TextView navTitle = headerView.findViewById(R.id.nav_item_open_switch_title);
                if (isChecked) {
                    navTitle.setText(getResources().getString(R.string.nav_header_enable));
                } else {
                    navTitle.setText(getResources().getString(R.string.nav_header_disable));
                }

                // Turning on gives the sub-switches back the states saved at the last turn-off;
                // setting them fires their listeners, which persist those states. Example: flash
                // on and SMS off before the master went off gives flash on and SMS off again.
                if (isChecked) {
                    //点击打开 同时恢复各子项的开关状态
                    //恢复闪光灯
                    boolean callFlashChecked =
                            CallerPreference.getFlashStatusBeforeDisable(MainActivity.this);
                    flashSwitch.setChecked(callFlashChecked);
                    boolean smsOpen =
                            CallerPreference.getSmsStatusBeforeDisable(MainActivity.this);
                    smsSwitch.setChecked(smsOpen);

                    StatisticalManager.getInstance()
                            .sendAllEvent(MainActivity.this, "left_draw_fun_switch_open");
                } else {
                    //点击关闭 同时关闭各子项的开关
                    CallerPreference.saveFlashStatusBeforeDisable(MainActivity.this,
                            CallerPreference.getCallFlashIsOpen(MainActivity.this));
                    // The save just above must come before this clear: clearing fires the flash
                    // listener, which stores false, so reading the state afterwards would save
                    // false too. The SMS pair below keeps the same order.
                    flashSwitch.setChecked(false);
                    CallerPreference.saveSmsStatusBeforeDisable(MainActivity.this,
                            CallerPreference.getSmsFunctionIsOpen(MainActivity.this));
                    smsSwitch.setChecked(false);

                    StatisticalManager.getInstance()
                            .sendAllEvent(MainActivity.this, "left_draw_fun_switch_close");
                }
            }
        });
        // Each drawer link below opens its target and then sends one analytics event named after
        // it.
        headerView.findViewById(R.id.nav_item_feedback_layout)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtil.composeEmail(MainActivity.this,
                                        new String[] {"support@app.example"}, 5.0f);
                                StatisticalManager.getInstance()
                                        .sendAllEvent(context, "left_draw_feedback_click");
                            }
                        });

        headerView.findViewById(R.id.nav_item_fanpage_layout)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityUtil.goFanpage(MainActivity.this);
                                StatisticalManager.getInstance()
                                        .sendAllEvent(context, "left_draw_fanpage_click");
                            }
                        });

        headerView.findViewById(R.id.nav_item_about_layout)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityUtil.goAboutActivity(MainActivity.this);
                                StatisticalManager.getInstance()
                                        .sendAllEvent(context, "left_draw_about_click");
                            }
                        });

        headerView.findViewById(R.id.nav_item_share_layout)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A repeat click on the same view id that ClickUtil judges too
                                // fast is ignored, so a quick double tap shares once and logs one
                                // event.
                                if (!ClickUtil.isFastDoubleClick(v.getId())) {
                                    shareAPP();
                                    StatisticalManager.getInstance()
                                            .sendAllEvent(context, "left_draw_share_click");
                                }
                            }
                        });

        headerView.findViewById(R.id.nav_item_block_layout)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityUtil.goBlockActivity(MainActivity.this, "drawer");
                                StatisticalManager.getInstance()
                                        .sendAllEvent(context, "left_draw_block_click");
                            }
                        });

        // Tapping anywhere on a row toggles its switch, which runs that switch's listener just as
        // tapping the switch itself does.
        nav_item_enable_layout = headerView.findViewById(R.id.nav_item_enable_layout);
        nav_item_enable_layout
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSwitch.setChecked(!openSwitch.isChecked());
                            }
                        });

        nav_item_call_flash_layout = headerView.findViewById(R.id.nav_item_call_flash_layout);
        nav_item_call_flash_layout
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                flashSwitch.setChecked(!flashSwitch.isChecked());
                            }
                        });

        nav_item_sms_layout = headerView.findViewById(R.id.nav_item_sms_layout);
        nav_item_sms_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsSwitch.setChecked(!smsSwitch.isChecked());
                    }
                });
    }

    /**
     * Builds the share message from string resources only, with null as the last argument.
     */
    private void shareAPP() {
        ShareUtil.shareMsg(context, getString(R.string.share_share_to),
                getString(R.string.share_share_title),
                getString(R.string.share_download_message),
                null);
    }

    private void initData() {
        // The tab bar comes from the custom bottom view; the listener attached here is the only
        // place tab taps turn into page changes.
        tabLayout = mainBottomTabView.getTabLayout();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting the second tab also logs a page-view event; the home tab sends none
                // here.
                if (tab.getPosition() == TAB_POSITION_MINE) {
                    StatisticalManager.getInstance().sendAllEvent(context, "pv_mine");
                }
                switchPages(tab.getPosition());
                changeTabSelectState(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                changeTabSelectState(tab, false);
            }

            // Tapping the current tab again does nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The first page is shown directly, without a tab selection, so no tab styling runs for it
        // here.
        switchPages(TAB_POSITION_HOME);
    }

    private void changeTabSelectState(TabLayout.Tab tab, boolean isSelect) {
        if (tabLayout != null) {
            // Posted to the tab bar's message queue, so the custom view is updated after the
            // selection callback returns. Selected: text marked selected and icon shown;
            // unselected: text unselected and icon GONE so it takes no space. A tab with no custom
            // view is left as is.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        ImageView iv_in_tab = customView.findViewById(R.id.iv_in_tab);
                        GradientTextView tv_in_tab = customView.findViewById(R.id.tv_in_tab);
                        LogUtil.e("Mainactivity", "onTabUnselected: " + tv_in_tab.toString());
                        tv_in_tab.setSelected(isSelect);
                        iv_in_tab.setVisibility(isSelect ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Positions other than 0 and 1 still record tabPosition but show no page.
     */
    private void switchPages(int position) {
        tabPosition = position;
        if (tabPosition == TAB_POSITION_HOME) {
            changeToTheme();
        } else if (tabPosition == TAB_POSITION_MINE) {
            changeToContactTheme();
        }
    }

    /**
     * Hides the other page instead of removing it, so each fragment is created once and keeps its
     * state; later calls only show and hide. This commit runs synchronously, while the one in
     * changeToContactTheme is queued on the main thread.
     */
    public void changeToTheme() {
        tabPosition = TAB_POSITION_HOME;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (contactThemeFragment != null) {
            transaction.hide(contactThemeFragment);
        }
        if (themeFragment == null) {
            themeFragment = new ThemeFragment();
            transaction.add(R.id.fragment_container, themeFragment);
        } else {
            transaction.show(themeFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    public void changeToContactTheme() {
        tabPosition = TAB_POSITION_MINE;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (themeFragment != null) {
            transaction.hide(themeFragment);
        }
        if (contactThemeFragment == null) {
            contactThemeFragment = new ContactThemeFragment();
            transaction.add(R.id.fragment_container, contactThemeFragment);
        } else {
            transaction.show(contactThemeFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // When the fragment manager restores pages after recreation, they attach here before the
        // change methods run, so those methods show the restored instances instead of adding a
        // second copy to the container. Only the first instance of each type is kept.
        if (themeFragment == null && fragment instanceof ThemeFragment) {
            themeFragment = (ThemeFragment) fragment;
        } else if (contactThemeFragment == null && fragment instanceof ContactThemeFragment) {
            contactThemeFragment = (ContactThemeFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // Back with the drawer open only closes it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every menu item just closes the drawer; returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-view event name is "pv_MainActivity"; the analytics agent's onResume here pairs
        // with its onPause below.
        StatisticalManager.getInstance().sendAllEvent(this, "pv_" + MainActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Double press to exit. A press with the drawer open only closes it. Example: the first press
     * at 10000 ms shows the toast and stores 10000. A second press at 11500 is 1500 ms later, not
     * above 2000, so the default back handling leaves the screen and the call service is
     * restarted. A press at 12500 instead shows the toast again.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return false;
            }
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstKeyTime > 2000) {
                ToastUtil.longToast(context, context.getString(R.string.main_press_again_to_exit));
                firstKeyTime = secondTime;
                return true;
            }
            boolean handled = super.onKeyUp(keyCode, event);
            com.renrafen.callerlive.callservice.Utils.restartService(context);
            return handled;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unchecking the master runs its listener, which saves and clears the sub-switches exactly as
     * a user turning it off would. Delivered on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DisableCallerEvent event) {
        openSwitch.setChecked(false);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(DisableSmsEvent event) {
        smsSwitch.setChecked(false);
    }
}
