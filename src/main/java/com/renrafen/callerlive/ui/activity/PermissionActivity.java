/*
 * Runs a full-screen screen that lists the permissions the app asks for, shows which are held, and
 * requests them in one chain when the user taps grant. prepareData builds the list items and
 * records each item's list position against a RequestPermission code in positionItemMap, and
 * updateUI walks that map to refresh every item's granted flag. A grant tap first asks for the
 * default dialer role if needed, then the runtime permissions, then the overlay, then the
 * notification listener, and only then reports the result and may open the main screen. Statistics
 * events are sent when the page is shown and when the chain ends.
 */
package com.renrafen.callerlive.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renrafen.callerlive.bean.AmberPermissionItem;
import com.renrafen.callerlive.callservice.PhoneStateListenerManager;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.event.NotifyPermiSetSuccessEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.permissonguide.FloatWindowPermissionUtils;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.ui.adapter.PermissionAdapter;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.lib.statistical.StatisticalManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PermissionActivity extends BaseActivity {

  private PermissionAdapter permissionAdapter;
  private Context mContext;
  private RecyclerView rv_permission;
  /**
   * Backing list for the adapter; its order is the on-screen order, and positionItemMap keys are
   * indexes into it.
   */
  private List<AmberPermissionItem> amberPermissionItems = new ArrayList<>();
  /**
   * Runtime permissions for the current request, filled by goToGrant and read by
   * goToGrantOtherPermissions, so goToGrant must run before it.
   */
  private String[] permissions;
  private String[] allPermissions = {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_CONTACTS,
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.CALL_PHONE,
      Manifest.permission.CAMERA,
      Manifest.permission.RECORD_AUDIO
  };

  /**
   * Maps a list position to a RequestPermission code, letting updateUI pick the right check for
   * items that have no runtime permission array.
   */
  private SparseArray<Integer> positionItemMap = new SparseArray<>();

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, so this order cannot be swapped.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_permission);
    init();
  }

  private void init() {
    // mContext is set first because prepareData and permissionPagePv both read it.
    mContext = this;
    prepareData();
    // Runs after prepareData, because generateMap reads the list; on an empty list only the
    // overlay and notification entries would be reported.
    permissionPagePv(mContext);
    rv_permission = findViewById(R.id.rv_permissions);
    rv_permission.setLayoutManager(new LinearLayoutManager(mContext));
    permissionAdapter = new PermissionAdapter(R.layout.layout_permission_item, amberPermissionItems);
    permissionAdapter.bindToRecyclerView(rv_permission);
  }

  /**
   * Entry point of the grant chain; the default-dialer request, if any, comes before all runtime
   * permissions.
   */
  public void goToGrant(final View v) {

    List<String> permissionList = new ArrayList<>();
    permissionList.addAll(Arrays.asList(allPermissions));
    // On Android O and later ANSWER_PHONE_CALLS is added, giving 8 entries instead of 7.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      permissionList.add(Manifest.permission.ANSWER_PHONE_CALLS);
      permissions = new String[allPermissions.length + 1];
    } else {
      permissions = new String[allPermissions.length];
    }
    // The array is sized exactly to the list, so toArray fills this same array and its return
    // value need not be kept.
    permissionList.toArray(permissions);

    //request for dial permission
    if (GPermission.getInstance().shouldCheckDefaultDialer() &&
        !GPermission.getInstance().isDefaultDialer(mContext)) {
      // The chain goes on in onFinishPermissionRequest whether or not the dialer role was granted.
      GPermission.getInstance().requestSetAsDefaultDialer(mContext, new SimplePermissionCallbacks() {

        @Override public void onFinishPermissionRequest(int requestCode) {
          goToGrantOtherPermissions(v);
        }
      });
    } else {
      goToGrantOtherPermissions(v);
    }
  }

  /**
   * Requests the runtime permissions in permissions; the last argument is the tip text shown by
   * the rationale callbacks.
   */
  public void goToGrantOtherPermissions(final View v) {
    StatisticalManager.getInstance().sendAllEvent(PermissionActivity.this, "permission_page_grant_all");
    GPermission.getInstance().requestPermissions(this, permissions, new SimpleRationaleCallbacks(),
        new SimplePermissionCallbacks() {
          @Override
          public void onPermissionGranted(int requestCode, @NonNull List<String> perms,
              boolean fromSettingPage) {
            Utils.e("granted .......");

            //start listening to phone state once it is granted
            if (null != perms && perms.contains(Manifest.permission.READ_PHONE_STATE)) {
              PhoneStateListenerManager.getInstance().listenPhoneState();
            }

            //request for float window permission
            if (!FloatWindowPermissionUtils.canDrawOverlayViews(PermissionActivity.this)) {
              GPermission.getInstance().requestFloatWindow(PermissionActivity.this,
                  new SimpleRationaleCallbacks(), new SimplePermissionCallbacks() {
                    @Override public void onPermissionGranted(int requestCode, @NonNull List<String> perms,
                        boolean fromSettingPage) {
                      super.onPermissionGranted(requestCode, perms, fromSettingPage);
                      updateUI();
                    }

                    // The denial is passed on only when the overlay check still fails, so a denial
                    // reported while drawing over apps is in fact allowed is dropped.
                    @Override public void onPermissionDenied(int requestCode, @NonNull List<String> allPerms,
                        @NonNull List<String> deniedPermissions) {
                      if (!FloatWindowPermissionUtils.canDrawOverlayViews(mContext)) {
                        super.onPermissionDenied(requestCode, allPerms, deniedPermissions);
                      }
                    }

                    @Override public void onFinishPermissionRequest(int requestCode) {
                      super.onFinishPermissionRequest(requestCode);
                      // The notification step runs after the overlay request ends, whatever its
                      // result.
                      handleNotificationPermission();
                    }
                  });
            } else {
              handleNotificationPermission();
            }

            // Refreshes the list even while the overlay request is still pending; its own callback
            // refreshes again on grant.
            updateUI();
          }

          @Override
          public void onPermissionDenied(int requestCode, @NonNull List<String> allPerms,
              @NonNull List<String> deniedPermissions) {
            super.onPermissionDenied(requestCode, allPerms, deniedPermissions);
            // The result event is sent only when the reported list is as long as the requested
            // array; on denial the chain stops here and neither the overlay nor the notification
            // step runs.
            if (null != allPerms &&
                allPerms.size() == permissions.length) {
              grantResult(mContext);
            }
          }
        }, getString(R.string.permission_grant_tip, getString(R.string.permission_grant_tip_all)));
  }

  /**
   * Last link of the chain: asks for notification listener access when it is needed, still missing
   * and the activity is not closing, then reports the result and opens the main screen if all
   * must-check permissions are held.
   */
  private void handleNotificationPermission() {
    if (GPermission.getInstance().isNeedNotificationListenerService() && isAlive() &&
        !GPermission.getInstance().isNotificationListenerServiceGrant(PermissionActivity.this)) {
      GPermission.getInstance().requestNotificationListenerServiceEnabled(PermissionActivity.this,
          null, new SimplePermissionCallbacks() {
            @Override public void onPermissionGranted(int requestCode, @NonNull List<String> perms,
                boolean fromSettingPage) {
              super.onPermissionGranted(requestCode, perms, fromSettingPage);
              updateUI();
            }

            @Override public void onPermissionDenied(int requestCode, @NonNull List<String> allPerms,
                @NonNull List<String> deniedPermissions) {
              // As with the overlay, the denial is forwarded only if access is still not granted.
              if (!GPermission.getInstance()
                  .isNotificationListenerServiceGrant(mContext)) {
                super.onPermissionDenied(requestCode, allPerms, deniedPermissions);
              }
            }

            @Override public void onFinishPermissionRequest(int requestCode) {
              super.onFinishPermissionRequest(requestCode);
              // Runs after the listener request ends, granted or not, so the result event is sent
              // once per chain.
              grantResult(PermissionActivity.this);
              if(GPermission.getInstance().hasAllMustCheckPermissions(PermissionActivity.this)) {
                goMainActivity();
              }
            }
          });
    } else {
      grantResult(PermissionActivity.this);
      if(GPermission.getInstance().hasAllMustCheckPermissions(PermissionActivity.this)) {
        goMainActivity();
      }
    }
  }

  /**
   * Guards against starting a settings request on an activity that is finishing or already
   * destroyed.
   */
  private boolean isAlive() {
    return !isFinishing() && !isDestroyed();
  }

  /**
   * Rechecks every item from live state rather than trusting callback results, so it also picks up
   * changes made on system settings pages.
   */
  public void updateUI() {

    if (amberPermissionItems == null) {
      return;
    }

    // SparseArray keys come back in ascending order, so positions are visited top to bottom; for
    // example, with the dialer check on, 0 is the dialer, 1 storage, 2 overlay, 3 contacts, 4
    // phone, 5 camera and 6 the listener if needed, and without it every index drops by one.
    for (int i = 0; i < positionItemMap.size(); i++) {
      int position = positionItemMap.keyAt(i);
      int permission = positionItemMap.get(position);

      if (permission == RequestPermission.PERMISSION_DEFAULT_DIAL) {
        amberPermissionItems.get(position).setHasGranted(
            GPermission.getInstance()
                .isDefaultDialer(mContext));
      } else if (permission == RequestPermission.PERMISSION_NOTIFICATION_LISTENER) {
        amberPermissionItems.get(position).setHasGranted(
            GPermission.getInstance()
                .isNotificationListenerServiceGrant(mContext));
      } else if (permission == RequestPermission.PERMISSION_FLOAT_WINDOW) {
        amberPermissionItems.get(position).setHasGranted(
            FloatWindowPermissionUtils.canDrawOverlayViews(mContext));
      } else {
        amberPermissionItems.get(position)
            .setHasGranted(GPermission.getInstance()
                .hasPermissions(mContext,
                    amberPermissionItems.get(position).getPermission()));
      }
    }

    // One full refresh after all flags change, since several items may change at once.
    permissionAdapter.notifyDataSetChanged();
  }

  public void skip(View v) {
    goMainActivity();
  }

  /**
   * Runs on return from settings or permission dialogs; once all must-check permissions and the
   * overlay are held, the page opens the main screen and closes, without the success event
   * goMainActivity posts.
   */
  @Override protected void onResume() {
    super.onResume();
    updateUI();
    if (GPermission.getInstance().hasAllMustCheckPermissions(mContext) && FloatWindowPermissionUtils.canDrawOverlayViews(this)) {
      ActivityUtil.goMainActivity(this);
      finish();
    }
  }

  /**
   * Back acts like skip, so leaving this page always goes to the main screen instead of just
   * closing.
   */
  @Override public void onBackPressed() {
    skip(null);
  }

  public void privacyRight(View view) {
    //跳转隐私协议页面
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/policy.html"));
      // Starts the viewer only if some activity can handle it, which avoids
      // ActivityNotFoundException on devices without a browser.
      if (intent.resolveActivity(getPackageManager()) != null) {
        startActivity(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Always opens the main screen and finishes; the success event is posted only when every
   * must-check permission is held.
   */
  private void goMainActivity() {
    ActivityUtil.goMainActivity(this);
    if(GPermission.getInstance().hasAllMustCheckPermissions(this)) {
      EventBus.getDefault().post(new NotifyPermiSetSuccessEvent());
    }
    finish();
  }

  private void prepareData() {

      // The dialer item has no runtime permission array, so its state comes from the
      // default-dialer check and updateUI uses the map code to recheck it.
      if (GPermission.getInstance().shouldCheckDefaultDialer()) {
          AmberPermissionItem dialPermissionItem = new AmberPermissionItem(getString(R.string.default_dialer),
                  getString(R.string.default_dialer_desc),
                  null,
                  GPermission.getInstance().isDefaultDialer(mContext));


          amberPermissionItems.add(dialPermissionItem);
          // size() - 1 is the index of the item just added, keeping the map in step with the list.
          positionItemMap.put(amberPermissionItems.size() - 1, RequestPermission.PERMISSION_DEFAULT_DIAL);
      }

    AmberPermissionItem storagePermissionItem = new AmberPermissionItem(mContext.getString(R.string.storage_permission),
        mContext.getString(R.string.storage_permission_desc),
        new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        },
        GPermission.getInstance()
            .hasPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE));
    amberPermissionItems.add(storagePermissionItem);
    positionItemMap.put(amberPermissionItems.size() - 1, RequestPermission.PERMISSION_STORAGE);

    AmberPermissionItem floatPermissionItem = new AmberPermissionItem(mContext.getString(R.string.floatwindow_permission),
        mContext.getString(R.string.floatwindow_permission_desc),
        null, FloatWindowPermissionUtils.canDrawOverlayViews(mContext));
    amberPermissionItems.add(floatPermissionItem);
    positionItemMap.put(amberPermissionItems.size() - 1, RequestPermission.PERMISSION_FLOAT_WINDOW);

    AmberPermissionItem contactItem = new AmberPermissionItem(mContext.getString(R.string.contact_permission),
        mContext.getString(R.string.contact_permission_desc),
        new String[] {
            Manifest.permission.READ_CONTACTS
        }, GPermission.getInstance().hasPermission(mContext, Manifest.permission.READ_CONTACTS));

    String[] phoneStatePermissions = new String[] {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE
    };
    // On Android O and later the phone item also needs ANSWER_PHONE_CALLS, so it shows granted
    // only when all three are held.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      List<String> permissionList = new ArrayList<>();
      permissionList.addAll(Arrays.asList(phoneStatePermissions));
      permissionList.add(Manifest.permission.ANSWER_PHONE_CALLS);
      phoneStatePermissions = new String[phoneStatePermissions.length + 1];
      permissionList.toArray(phoneStatePermissions);
    }
    // The contacts item is added here, after the phone array is built, so it still sits just above
    // the phone item.
    amberPermissionItems.add(contactItem);
    positionItemMap.put(amberPermissionItems.size() - 1, RequestPermission.PERMISSION_CONTACTS);

    AmberPermissionItem phoneStatePermissionItem = new AmberPermissionItem(mContext.getString(R.string.phone_permission),
        mContext.getString(R.string.phone_permission_desc),
        phoneStatePermissions,
        GPermission.getInstance().hasPermissions(mContext, phoneStatePermissions));
    amberPermissionItems.add(phoneStatePermissionItem);
    positionItemMap.put(amberPermissionItems.size() - 1, RequestPermission.PERMISSION_PHONE);

    AmberPermissionItem cameraPermissionItem = new AmberPermissionItem(mContext.getString(R.string.camera_permission),
        mContext.getString(R.string.camera_permission_desc),
        new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        }, GPermission.getInstance().hasPermissions(mContext,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
    amberPermissionItems.add(cameraPermissionItem);
    positionItemMap.put(amberPermissionItems.size() - 1, RequestPermission.PERMISSION_CAMERA_MICROPHONE);

    // The listener item is shown only on setups that need it, so it is last when present and
    // absent otherwise.
    if (GPermission.getInstance().isNeedNotificationListenerService()) {
      AmberPermissionItem notificationListenerServicePermissionItem = new AmberPermissionItem(mContext.getString(R.string.notification_listener_service_permission),
          mContext.getString(R.string.notification_listener_service_permission_desc),
          null,
          GPermission.getInstance().isNotificationListenerServiceGrant(mContext));
      amberPermissionItems.add(notificationListenerServicePermissionItem);
      positionItemMap.put(amberPermissionItems.size() - 1, RequestPermission.PERMISSION_NOTIFICATION_LISTENER);
    }
  }

  private void permissionPagePv(Context context) {
    if (null == context) {
      return;
    }

    StatisticsUtil.sendEvent(PermissionActivity.this, "permission_page_pv", generateMap(context));
  }

  private void grantResult(Context context) {
    if(null == context) {
      return;
    }

    StatisticsUtil.sendEvent(PermissionActivity.this, "permission_page_grant_result", generateMap(context));
  }

  /**
   * Builds the statistics map from live checks: one entry per runtime permission of every item,
   * plus overlay and notification entries.
   */
  private Map<String, String> generateMap(Context context) {
    StatisticsUtil.EventMapBuilder eventMapBuilder = new StatisticsUtil.EventMapBuilder();

    boolean granted;
    if (null != amberPermissionItems &&
        amberPermissionItems.size() > 0) {
      for (AmberPermissionItem item : amberPermissionItems) {
        String[] permissions = item.getPermission();
        if (null != permissions &&
            permissions.length > 0) {
          for (String permission : permissions) {
            // Only names with a dot are reported, under the part after the last dot; for example
            // android.permission.CAMERA becomes CAMERA with value true or false.
            if (null != permission && permission.contains(".")) {
              granted = GPermission.getInstance().hasPermission(context, permission);
              eventMapBuilder.append(permission.substring(permission.lastIndexOf(".") + 1), String.valueOf(granted));
            }
          }
        }
      }
    }

    // The overlay item has no permission array, so its state is added here by hand.
    eventMapBuilder.append("SYSTEM_ALERT_WINDOW", String.valueOf(FloatWindowPermissionUtils.canDrawOverlayViews(context)));


    // Reported as true when the listener is not needed at all, so a device without that step never
    // counts as missing it.
    eventMapBuilder.append("ACCESS_NOTIFICATION_POLICY", String.valueOf(!GPermission.getInstance().isNeedNotificationListenerService()
        || GPermission.getInstance().isNotificationListenerServiceGrant(context)));

    return eventMapBuilder.build();
  }

  /**
   * Source-only marker holding the distinct codes stored in positionItemMap; updateUI compares
   * them with == to choose a check.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface RequestPermission {

    int PERMISSION_DEFAULT_DIAL = 4096;

    int PERMISSION_STORAGE = 4097;

    int PERMISSION_CONTACTS = 4098;

    int PERMISSION_PHONE = 4099;

    int PERMISSION_CAMERA_MICROPHONE = 4100;

    int PERMISSION_FLOAT_WINDOW = 4101;

    int PERMISSION_NOTIFICATION_LISTENER = 4102;
  }
}
