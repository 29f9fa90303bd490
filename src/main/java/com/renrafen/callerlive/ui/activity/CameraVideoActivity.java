/*
 * Records a short video with the camera, stores it as a DIY theme and opens its preview. A tap or
 * a long press starts recording; a second tap or releasing the long press stops it, and both paths
 * share a 500 ms debounce. While recording, a ticker on a handler counts elapsed time in 100 ms
 * steps, drives the timer label and progress bar, and the screen refuses to finish. When the
 * camera delivers the finished file, clips at or under 3 seconds are deleted and longer ones are
 * saved on an IO thread and then previewed. Permissions are requested on every resume before the
 * camera starts.
 */
package com.renrafen.callerlive.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.ThemeChooseEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.ui.view.RecordImageView;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.CallerConstants;
import com.renrafen.callerlive.utils.DeleteVideoFileRunnable;
import com.renrafen.callerlive.utils.FileUtil;
import com.renrafen.callerlive.utils.ThreadHelper;
import com.renrafen.callerlive.utils.ToastUtil;
import com.renrafen.callerlive.utils.WeakHandler;
import com.renrafen.callerlive.utils.rxhelper.ARxObserver;
import com.renrafen.callerlive.utils.rxhelper.SchedulersCompat;
import com.renrafen.lib.statistical.StatisticalManager;
import com.otaliastudios.cameraview.Audio;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.SessionType;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraVideoActivity extends BaseAppCompatActivity implements View.OnClickListener, View.OnLongClickListener, RecordImageView.OnLongClickUpListener {
	/**
	 * Clips whose counted duration is at or below the minimum are discarded in onVideoTaken. The
	 * maximum caps both the recorder and the progress bar.
	 */
	public static final int VIDEO_MIN_DURATION_MILLIS_SECONDS = 3000;
	public static final int VIDEO_MAX_DURATION_MILLIS_SECONDS = 30000;

	private CameraView cameraView;
	private ImageView selectVideoFileButton;
	private RecordImageView recordVideoButton;
	private ImageView toggleFacingButton;
	private LinearLayout durationContainerView;
	private TextView durationView;
	private ProgressBar progressView;

	private boolean isVideoRecording = false;
	/**
	 * Milliseconds counted by durationTicker rather than read from the file; this is reset to 0
	 * once each finished clip is handled.
	 */
	private int durationTime = 0;

	/**
	 * Time of the last accepted record toggle. A value of 0 means the next toggle passes the
	 * debounce unconditionally.
	 */
	private long toggleCaptureVideoClickTime = 0;

	/**
	 * A new handler is created for each recording. It is set to null when the clip arrives, which
	 * makes any tick still queued return early.
	 */
	private WeakHandler handler;
	private long interval = 100;
	/**
	 * Ticks once per interval while recording. Example: a durationTime of 5000 shows 0:05 and
	 * 12000 shows 0:12; the fixed 0: prefix stays correct because the 30 s cap keeps clips under a
	 * minute.
	 */
	private Runnable durationTicker = new Runnable() {
		@Override
		public void run() {
			if (handler == null) {
				return;
			}
			int seconds = durationTime / 1000;
			durationView.setText("0:" + (seconds > 9 ? seconds : ("0" + seconds)));
			progressView.setProgress(durationTime);

			// wait until the recorder has actually started writing the file
			if (durationTime == 0) {
				// Repeating without counting keeps the camera's start-up time out of the duration
				// that is checked against the 3 s minimum.
				if (videoFile == null) {
					handler.postDelayed(this, interval);
					return;
				} else {
					long size = FileUtil.getFileSize(videoFile);
					if (size == 0) {
						handler.postDelayed(this, interval);
						return;
					}
				}
			}

			// At the cap the ticker stops rescheduling itself. The recorder's own maximum duration
			// ends the clip and fires onVideoTaken.
			if (durationTime >= VIDEO_MAX_DURATION_MILLIS_SECONDS) {
				return;
			}

			// Each tick adds 100 ms, so 300 counted ticks reach the 30000 ms cap.
			durationTime += interval;
			if (handler != null) {
				handler.postDelayed(this, interval);
			}


		}
	};
	private File videoFile;
	private FrameLayout savingView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Window features are requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_video);
		EventBus.getDefault().register(this);

		findViewById(R.id.backView).setOnClickListener(this);

		cameraView = findViewById(R.id.cameraView);
		durationContainerView = findViewById(R.id.durationContainerView);
		durationView = findViewById(R.id.durationView);
		progressView = findViewById(R.id.progressView);
		recordVideoButton = findViewById(R.id.recordVideoButton);
		selectVideoFileButton = findViewById(R.id.selectVideoFileButton);
		toggleFacingButton = findViewById(R.id.toggleFacingButton);

		selectVideoFileButton.setOnClickListener(this);
		recordVideoButton.setOnClickListener(this);
		recordVideoButton.setOnLongClickListener(this);
		recordVideoButton.setOnLongClickUpListener(this);
		toggleFacingButton.setOnClickListener(this);

		// The recorder ends a clip at the cap on its own, which reaches onVideoTaken without any
		// toggle.
		cameraView.setVideoMaxDuration(VIDEO_MAX_DURATION_MILLIS_SECONDS);
		// Progress is set in the same milliseconds as the duration cap.
		progressView.setMax(VIDEO_MAX_DURATION_MILLIS_SECONDS);
		savingView = findViewById(R.id.savingView);

		cameraView.addCameraListener(new CameraListener() {
			@Override
			public void onVideoTaken(final File file) {
				super.onVideoTaken(file);
				// Clearing the flag here also covers clips ended by the cap, where no toggle ran.
				isVideoRecording = false;
				if (handler != null) {
					handler.removeCallbacks(durationTicker);
				}
				// Dropping the handler makes any queued tick return early.
				handler = null;
				toggleRecordView();

				// Example: a clip stopped at 2500 ms, or at exactly 3000 ms, is reported as too
				// short and its file is deleted on the database thread.
				if (durationTime <= VIDEO_MIN_DURATION_MILLIS_SECONDS) {
					Map<String, String> params = new HashMap<>();
					params.put("camera_face", cameraView.getFacing().toString());
					params.put("record_duration", String.valueOf(durationTime / 1000f));
					StatisticalManager.getInstance().sendAllEvent(CameraVideoActivity.this, "diy_shoot_time_too_short", params);
					ThreadHelper.postToDbThread(new DeleteVideoFileRunnable(file.getAbsolutePath(), false, false));

				} else {
					// An empty path shows an error and resets the counter here, because this
					// return skips the reset at the end of the method.
					if (TextUtils.isEmpty(file.getAbsolutePath())) {
						ToastUtil.shortToast(CameraVideoActivity.this, getResources().getString(R.string.video_result_error_tips));
						durationTime = 0;
						return;
					}
					Map<String, String> params = new HashMap<>();
					params.put("camera_face", cameraView.getFacing().toString());
					params.put("record_duration", String.valueOf(durationTime / 1000f));
					StatisticalManager.getInstance().sendAllEvent(CameraVideoActivity.this, "diy_shoot_done", params);

					// Duration and path are copied into finals for the background subscriber,
					// capturing them before durationTime is reset below while the save is still
					// pending.
					final long videoDurationTime = durationTime;
					final String videoPath = file.getAbsolutePath();
					savingView.setVisibility(View.VISIBLE);
					Observable.create(new ObservableOnSubscribe<ThemeItem>() {
						@Override
						public void subscribe(ObservableEmitter<ThemeItem> e) throws Exception {
							if (e != null && !e.isDisposed()) {
								ThemeItem bean = new ThemeItem();
								bean.setName("DIY");
								bean.setDiy(true);
								bean.setFilePath(videoPath);
								bean.setHasSound(true);
								bean.setHasAudioTrackSelector(true);
								bean.setDuration(videoDurationTime);
								bean.setOrigin(ThemeOrigin.DIY);
								// Saving the DIY item runs on the IO scheduler, and the returned
								// item is what the preview screen receives.
								bean = ThemeHelper.saveDiyItem(bean);
								e.onNext(bean);
								e.onComplete();
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showDiyTip(R.string.video_save_fail);
										savingView.setVisibility(View.GONE);
									}
								});
							}
						}
					}).compose(SchedulersCompat.<ThemeItem>applyIoSchedulers()).subscribe(new ARxObserver<ThemeItem>(CameraVideoActivity.this) {
						@Override
						public void onNext(ThemeItem bean) {
							if (bean != null) {
								ToastUtil.showDiyTip(R.string.video_save_success);
								// No preview is opened once finish has been accepted.
								if (!isFinish) {
									ActivityUtil.goPreviewActivity(CameraVideoActivity.this, bean);
								}
							} else {
								ToastUtil.showDiyTip(R.string.video_save_fail);
							}
						}

						@Override
						public void onComplete() {
							super.onComplete();
							savingView.setVisibility(View.GONE);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);

							ToastUtil.showDiyTip(R.string.video_save_fail);
							savingView.setVisibility(View.GONE);
						}
					});
				}
				durationTime = 0;
			}
		});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selectVideoFileButton:
				StatisticalManager.getInstance().sendAllEvent(this, "diy_album_click");
				ActivityUtil.goVideoEditActivity(this);
				break;
			case R.id.toggleFacingButton:
				Facing facing = cameraView.getFacing();
				// Facing is read before the toggle so that the event records the change as old to
				// new.
				String facingStr = facing.toString();
				toggleFacing();
				Map<String, String> params = new HashMap<>();
				params.put("switch_camere_direction", facingStr + " to " + cameraView.getFacing().toString());
				StatisticalManager.getInstance().sendAllEvent(this, "diy_switch_camera", params);
				break;
			case R.id.recordVideoButton:
				// Recording toggles only while camera and audio permissions are held; the click
				// event is sent either way.
				boolean verifyPermission = cameraView.checkPermissions(SessionType.VIDEO, Audio.ON);
				if (verifyPermission) {
					toggleCaptureVideo();
				}
				Map<String, String> params2 = new HashMap<>();
				params2.put("camera_face", cameraView.getFacing().toString());
				StatisticalManager.getInstance().sendAllEvent(this, "diy_shoot_click", params2);
				break;
			case R.id.backView:
				finish();
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		Map<String, String> params = new HashMap<>();
		params.put("camera_face", cameraView.getFacing().toString());
		StatisticalManager.getInstance().sendAllEvent(this, "diy_shoot_long_click", params);
		// A long press only starts recording. If recording is already running it only sends the
		// event.
		if (!isVideoRecording) {
			toggleCaptureVideo();
		}
		return true;
	}

	@Override
	public void onLongClickUp(View v) {
		if (isVideoRecording) {
			// A release always stops, however soon it follows the long press that started.
			toggleCaptureVideoClickTime = 0;
			toggleCaptureVideo();
		}
	}

	private void toggleCaptureVideo() {
		// ignore toggles that come within 500 ms of the previous one
		if (toggleCaptureVideoClickTime == 0) {
			toggleCaptureVideoClickTime = System.currentTimeMillis();
		} else {
			// Example: with the last toggle at t=1000, a tap at t=1300 gives 300 and is dropped; a
			// tap at t=1600 is accepted and becomes the new reference.
			long time = System.currentTimeMillis() - toggleCaptureVideoClickTime;
			if (time < 500) {
				return;
			} else {
				toggleCaptureVideoClickTime = System.currentTimeMillis();
			}
		}
		// Stopping only asks the camera to stop. The ticker and handler are cleared when
		// onVideoTaken arrives.
		if (isVideoRecording) {
			cameraView.stopCapturingVideo();

			// The toast warns ahead of onVideoTaken, which then discards the short clip.
			if (durationTime < VIDEO_MIN_DURATION_MILLIS_SECONDS) {
				ToastUtil.shortToast(this, getResources().getString(R.string.record_tip_below_3_seconds));
			}
		} else {
			// Each recording gets a fresh handler. The ticker starts at once but counts nothing
			// until the new file has bytes.
			handler = new WeakHandler();
			handler.post(durationTicker);
			videoFile = FileUtil.getCameraVideoFile();
			cameraView.startCapturingVideo(videoFile);
		}
		// The flag flips after the camera call, and toggleRecordView reads it, so the stop icon
		// shows while recording.
		isVideoRecording = !isVideoRecording;
		toggleRecordView();
	}

	/**
	 * While recording, only the stop button, the timer and the progress bar show; the album and
	 * facing buttons are hidden.
	 */
	private void toggleRecordView() {
		recordVideoButton.setImageResource(isVideoRecording ? R.mipmap.icon_camera_record_stop : R.mipmap.icon_camera_record_start);
		selectVideoFileButton.setVisibility(isVideoRecording ? View.GONE : View.VISIBLE);
		toggleFacingButton.setVisibility(isVideoRecording ? View.GONE : View.VISIBLE);
		durationContainerView.setVisibility(isVideoRecording ? View.VISIBLE : View.GONE);
		progressView.setVisibility(isVideoRecording ? View.VISIBLE : View.GONE);
	}

	private void toggleFacing(){
		Facing facing = cameraView.toggleFacing();
		// The toast names the facing the camera reports after the toggle.
		switch (facing){
			case BACK:
				ToastUtil.shortToast(this, getResources().getString(R.string.switch_back_camera));
				break;
			case FRONT:
				ToastUtil.shortToast(this, getResources().getString(R.string.switch_front_camera));
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the camera restarts after each pause once all three
		// permissions are granted. The rationale text lists the camera, microphone and storage
		// permission names on numbered lines.
		GPermission.getInstance().requestPermissions(this,
						new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
								Manifest.permission.READ_EXTERNAL_STORAGE},
						new SimpleRationaleCallbacks(),
						new SimplePermissionCallbacks() {
							@Override
							public void onPermissionGranted(int requestCode, @NonNull List<String> allPermissions, boolean isAllGranted) {
								try {
									// A failure to open the camera is shown as a toast and
									// reported with the exception text instead of being thrown.
									cameraView.start();
								} catch (Exception e) {
									ToastUtil.show(CameraVideoActivity.this, getResources().getString(R.string.camera_open_failed));
									if (e != null && !TextUtils.isEmpty(e.toString())) {
										Map<String, String> params = new HashMap<>();
										params.put("bug", "CameraView");
										params.put("log", e.toString());
										StatisticalManager.getInstance().sendAllEvent(CameraVideoActivity.this, "CameraViewMonitor", params);
									}
								}
							}

							@Override
							public void onPermissionDenied(int requestCode, @NonNull List<String> allPermissions, @NonNull List<String> deniedPermissions) {
								super.onPermissionDenied(requestCode, allPermissions, deniedPermissions);
								// Any denied permission closes the screen.
								finish();
							}
						},
						getString(R.string.permission_grant_tip, String.format("\n1.%s\n2.%s\n3.%s\n",
								getString(R.string.permission_camera), getString(R.string.permission_microphone), getString(R.string.permission_storage))));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here pairs with the start in onResume.
		cameraView.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraView.destroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);

		CallerConstants.reset();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private boolean isFinish = false;

	@Override
	public void finish() {
		// While recording, finish shows a tip and returns. That keeps back presses, the back view,
		// a forwarded preview result and theme events from closing the screen mid-recording.
		if(isVideoRecording){
			ToastUtil.show(this, R.string.video_is_recording_tip);
			return;
		}
		// Marks the screen as finishing so that a save completing later does not open the preview.
		isFinish = true;
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result for REQUEST_CODE_START_CAMERA_VIDEO is passed on to this screen's
		// caller, and the screen closes.
		if (resultCode == RESULT_OK && requestCode == PreviewActivity.REQUEST_CODE_START_CAMERA_VIDEO) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * A theme choice posted on the event bus closes this screen on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ThemeChooseEvent event) {
		finish();
	}
}
