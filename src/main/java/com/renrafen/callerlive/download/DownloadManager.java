/*
 * Starts and resumes file downloads split into saved byte-range segments, handing each segment to
 * the Dispatcher pool as a DownloadRunnable. download reports current progress and guards against
 * duplicates through mActiveTasks. It then reads saved segment rows on a computation thread and,
 * back on the main thread, either enqueues one runnable per segment or fetches the file length
 * over HTTP. From that length, processNewDownload saves a single segment covering the whole file,
 * picks the local file path and enqueues one runnable. The remaining methods look up or remove
 * tasks in mActiveTasks, a plain HashSet that no code here locks.
 */
package com.renrafen.callerlive.download;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.callerlive.db.bean.DownloadEntity;
import com.renrafen.callerlive.db.util.DownloadHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.file.FileStorageManager;
import com.renrafen.callerlive.download.http.HttpManager;
import com.renrafen.callerlive.event.DownloadUpdateEvent;
import com.renrafen.callerlive.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts downloads and tracks active tasks in mActiveTasks so one task is not started twice. It
 * resumes from saved segment rows when they exist, and otherwise asks the server for the file
 * length first.
 */
public class DownloadManager {

    public static int MAX_THREAD = 2; // 默认线程数

    public static int LOCAL_PROGRESS_SIZE = 1;

    private static final String TAG = "DownloadManager";

    private HashSet<DownloadTask> mActiveTasks = new HashSet<>();
    private Dispatcher dispatcher = new Dispatcher();
    private Context mContext;
    private long mLength; // 下载文件总大小
    private static DownloadManager sManager;

    private StaticsCallback staticsCallback;

    public void setStaticsCallback(StaticsCallback staticsCallback) {
        this.staticsCallback = staticsCallback;
    }

    /**
     * Stores the context that getContext returns.
     */
    public void init(Context context) {
        this.mContext = context;
    }

    public void init(DownloadConfig config) {
    }

    public Context getContext() {
        return mContext;
    }

    public StaticsCallback getStaticsCallback() {
        return staticsCallback;
    }

    private DownloadManager() {

    }

    /**
     * The second null check runs inside the class lock, so concurrent first calls end up with one
     * shared instance.
     */
    public static DownloadManager getInstance() {
        if (sManager == null) {
            synchronized (DownloadManager.class) {
                if (sManager == null) {
                    sManager = new DownloadManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Holder keeps its own instance, made when Holder is first loaded. It is a different object
     * from the one getInstance returns, so the two share neither active tasks nor a dispatcher.
     */
    public static class Holder {
        private static DownloadManager sManager = new DownloadManager();

        public static DownloadManager getInstance() {
            return sManager;
        }
    }

    /**
     * Taking the task out of the set lets a later download call for it get past the duplicate
     * check.
     */
    private void finish(DownloadTask task) {
        mActiveTasks.remove(task);
    }

    public void download(final DownloadTask task) {
        LogUtil.i(TAG, "download, name:" + task.name + ", url:" + task.getUrl());
        if (task == null || TextUtils.isEmpty(task.getUrl())) {
            return;
        }

        // This analytics event is sent on every call, even for a task that is already running.
        Map<String, String> params = new HashMap<>();
        params.put("url", task.getUrl());
        params.put("res_type", String.valueOf(task.getResType()));
        EventLogUtil.sendEvent("start_download_theme", params);

        // Progress is reported before the duplicate check, so calling download again on a running
        // task refreshes its listeners without starting anything new.
        if (task.getDownloadCallback() != null) {
            task.getDownloadCallback().progress(task.mProgress);
        }
        EventBus.getDefault().post(new DownloadUpdateEvent(task.getUrl(), DownloadState.DOWNLOADING, task.mProgress));

        // 判断是否正在下载,保证不会重复下载
        if (mActiveTasks.contains(task)) {
            return;
        }
        // The task is added before any database or network work, so a second call made while rows
        // are loading stops at the contains check. Matching uses DownloadTask's equals and
        // hashCode.
        mActiveTasks.add(task);

        Observable.create(new ObservableOnSubscribe<List<DownloadEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DownloadEntity>> emitter) throws Exception {
                // The rows are read on a computation thread and delivered to the main thread,
                // where the runnables are enqueued.
                List<DownloadEntity> entities = DownloadHelper.getAll(task.getUrl());
                EventLogUtil.sendEvent("get_download_entities_from_db");
                if (!emitter.isDisposed()) {
                    emitter.onNext(entities);
                }
            }
        }).subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<List<DownloadEntity>>() {
              @Override
              public void onSubscribe(Disposable d) {

              }

              @Override
              public void onNext(List<DownloadEntity> entities) {

                  // 有记录
                  if (entities != null && entities.size() != 0) {
                      EventLogUtil.sendEvent("get_breakpoint_data_from_db, url:" + task.getUrl());

                      // 按照断点开始下载
                      // 获取开始位置
                      for (int i = 0; i < entities.size(); i++) {
                          final DownloadEntity entity = entities.get(i);
                          // Rows arrive ordered by thread id, so the last one ends the file. Its
                          // end is inclusive, so an end of 1048575 gives a length of 1048576.
                          if (i == entities.size() - 1) {
                              // 由于下载线程位置 = 开始位置 + 偏移位置, 可知结束位置 = 本地文件总长度
                              mLength = entity.getEnd_position() + 1;
                          }
                          // Skips the bytes already written: a row with start 0 and progress 4096
                          // restarts at byte 4096 and still stops at its saved end.
                          long startPosition = entity.getStart_position() + entity.getProgress_position();
                          long endPosition = entity.getEnd_position();


                          Map<String, String> params = new HashMap<>();
                          params.put("breakpoint", entity.toString());
                          EventLogUtil.sendEvent("download_from_breakpoint", params);

                          EventLogUtil.sendEvent("enqueue_download_runnable_in_dispatcher_2");

                          // Prefers the path stored for the task's id and falls back to the
                          // default path for its id and resource type.
                          String filePath = ThemeHelper.getFilePath(task.getId());
                          if (TextUtils.isEmpty(filePath)) {
                              filePath = FileStorageManager.getInstance()
                                      .getPureFilePathById(task.getId(), task.getResType());
                          }

                          // If neither source gives a path, this segment is not enqueued.
                          if (!TextUtils.isEmpty(filePath)) {
                              File file = new File(filePath);
                              if (!file.exists()) {
                                  FileStorageManager.getInstance().getFileByName(task.getId(), task.getResType());
                              }
                              // The task and the runnable carry the same path, and the saved row
                              // is passed along with its range.
                              task.setFilePath(filePath);
                              dispatcher.enqueue(new DownloadRunnable(startPosition, endPosition, mLength,
                                      task.getUrl(), filePath, entity, task));
                          }
                      }
                  } else {
                      // 无下载记录
                      EventLogUtil.sendEvent("get_no_breakpoint_data_from_db");

                      // Reached only when the URL has no saved rows, so the length must come from
                      // the server first.
                      HttpManager.getInstance().asyncRequest(task.getUrl(),
                              new Callback() {
                                  @Override
                                  public void onFailure(Call call, IOException e) {
                                      Map<String, String> params = new HashMap<>();
                                      params.put("url", task.getUrl());
                                      EventLogUtil.sendEvent("connect_resource_url_failure", params);
                                      // Code 1 marks a network problem, both here and for a
                                      // non-successful HTTP status below.
                                      task.fail(1, "网络出问题了");
                                  }

                                  @Override
                                  public void onResponse(Call call, Response response) throws IOException {
                                      if (!response.isSuccessful()) {
                                          Map<String, String> params = new HashMap<>();
                                          params.put("url", task.getUrl());
                                          params.put("responseCode", String.valueOf(response.code()));
                                          EventLogUtil.sendEvent("connect_resource_url_response_not_successful", params);
                                          // The body is closed before failing, since only the
                                          // status code was needed.
                                          response.close();
                                          task.fail(1, "网络出问题了");
                                          return;
                                      }
                                      // 获取文件长度
                                      // A local, as the main thread writes mLength while it resumes
                                      // another download. Only the length is read, so the response
                                      // is closed at once.
                                      long length = response.body() != null ? response.body().contentLength() : -1;
                                      response.close();
                                      LogUtil.i(TAG, "asyncRequest, get length=" + length);
                                      // OkHttp gives -1 when the response has no known length, and
                                      // no byte range can be planned without one, so the task
                                      // fails with code 2.
                                      if (length == -1) {
                                          EventLogUtil.sendEvent("connect_resource_url_response_content_length_illegal");
                                          task.fail(2, "content length -1");
                                      } else {
                                          EventLogUtil.sendEvent("connect_resource_url_response_success");
                                          // The length read above is passed on as an argument, so
                                          // the new download does not depend on the shared
                                          // mLength.
                                          processNewDownload(task.getUrl(), length, task);
                                      }
                                  }
                              }
                      );

                  }
              }

              // An error while reading the rows ends here, with no call to the task or its
              // callback.
              @Override
              public void onError(Throwable e) {

              }

              @Override
              public void onComplete() {

              }
          });
    }


    /**
     * @param length 文件长度
     */
    private void processNewDownload(final String url, final long length, final DownloadTask task) {
        EventLogUtil.sendEvent("download_theme_by_range");

        // One segment covers the whole file with an inclusive end. A length of 1048576 gives bytes
        // 0 to 1048575 on thread 0, with no progress yet.
        final DownloadEntity entity = new DownloadEntity();
        entity.setDownload_url(url);
        entity.setStart_position(0L);
        entity.setEnd_position(length - 1);
        entity.setThread_id(0);
        entity.setProgress_position(0L);

        Observable.create(new ObservableOnSubscribe<DownloadEntity>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadEntity> e) throws Exception {
                EventLogUtil.sendEvent("save_init_break_point_data");
                // The row is saved before the runnable is queued, so a later download call for
                // this URL resumes from it instead of asking for the length again.
                DownloadHelper.insert(entity);
                if (!e.isDisposed()) {
                    e.onNext(entity);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<DownloadEntity>() {
              @Override
              public void onSubscribe(Disposable d) {
              }

              @Override
              public void onNext(DownloadEntity entity) {
                  // 开始下载
                  EventLogUtil.sendEvent("enqueue_download_runnable_in_dispatcher_1");

                  // Compares the path stored for this id by an earlier download with the default
                  // path for the id and type.
                  String oldFilePath = ThemeHelper.getFilePath(task.getId());
                  String defaultFilePath = FileStorageManager.getInstance().getPureFilePathById(task.getId(), task.getResType());
                  String filePath = null;

                  if (!TextUtils.isEmpty(oldFilePath)) {
                      File oldFile = new File(oldFilePath);
                      // A stored path that differs from the default belongs to an old file, which
                      // is deleted.
                      if (!TextUtils.equals(oldFilePath, defaultFilePath)) {
                          if (oldFile.exists()) {
                              oldFile.delete(); // 删除原来的文件
                          }
                      }
                  }

                  // If there is no default path, nothing is enqueued.
                  if (!TextUtils.isEmpty(defaultFilePath)) {
                      File defaultFile = new File(defaultFilePath);
                      // A non-empty file at the default path is deleted and a random path is used
                      // instead. A missing or empty file keeps the default name through
                      // getFileByName.
                      if (defaultFile.exists() && defaultFile.length() > 0) {
                          defaultFile.delete(); // 删除原来的文件
                          filePath = FileStorageManager.getInstance().getRandomFilePath(task.getResType());
                      } else {
                          File file = FileStorageManager.getInstance().getFileByName(task.getId(), task.getResType());
                          filePath = file.getAbsolutePath();
                      }

                      // Records the chosen path for the id, which is the first place the resume
                      // branch in download looks.
                      ThemeHelper.updateFilePathById(task.getId(), filePath);

                      task.setFilePath(filePath);
                      // Uses the length argument, not mLength, together with the saved entity's
                      // full range.
                      dispatcher.enqueue(new DownloadRunnable(entity.getStart_position(), entity.getEnd_position(),
                              length, entity.getDownload_url(), filePath, entity, task));
                  }
              }

              @Override
              public void onError(Throwable e) {
                  // A failed save only sends an event; no runnable is queued and the task is not
                  // told.
                  EventLogUtil.sendEvent("save_init_break_point_data_onError");
              }

              @Override
              public void onComplete() {

              }
          });
    }

    // 是否正在下载
    public boolean isDownloading(String url) {
        // An empty URL prints to standard error and returns false.
        if (TextUtils.isEmpty(url)) {
            System.err.println("param url invalid .....");
            return false;
        }

        if (mActiveTasks == null || mActiveTasks.size() == 0) {
            return false;
        }

        // A linear scan in HashSet order, which is unspecified. With two tasks for the same URL,
        // either one may match.
        for (DownloadTask task : mActiveTasks) { // 遍历
            if (task != null && url.equals(task.getUrl())) {
                return true;
            }
        }

        return false;
    }


    // 获取downloadTask
    public DownloadTask getDownloadTask(String url) {
        if (TextUtils.isEmpty(url)) {
            System.err.println("param url invalid .....");
            return null;
        }

        if (mActiveTasks == null || mActiveTasks.size() == 0) {
            return null;
        }

        // Returns the first match found, in the same unspecified order.
        for (DownloadTask task : mActiveTasks) { // 遍历
            if (task != null && url.equals(task.getUrl())) {
                return task;
            }
        }

        return null;
    }


    // 获取downloadTask
    public DownloadTask getDownloadTask(String url, String id) {
        // Both values must be non-empty, and a task must match both the URL and the id.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(id)) {
            System.err.println("param url/resId invalid .....");
            return null;
        }

        if (mActiveTasks == null || mActiveTasks.size() == 0) {
            return null;
        }

        for (DownloadTask task : mActiveTasks) { // 遍历
            if (task != null && url.equals(task.getUrl()) && id.equals(task.getId())) {
                return task;
            }
        }

        return null;
    }

    // 移除
    public void removeTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Removes only the one task that getDownloadTask finds, even if other tasks share the URL.
        DownloadTask task = getDownloadTask(url);
        if (task != null) {
            mActiveTasks.remove(task);
        }
    }

    // 移除
    public void removeTask(DownloadTask task) {
        if (mActiveTasks != null && mActiveTasks.size() > 0) {
            // Removal matches through DownloadTask's equals and hashCode.
            mActiveTasks.remove(task);
        }
    }
}
