/*
 * Immutable value for one intruder row, with static helpers that load all rows newest first and
 * delete a row along with its file. Each helper also has an RxJava form that subscribes on the io
 * scheduler. The RxJava forms emit one value and then complete, or report the error. They emit
 * nothing once the subscriber has unsubscribed.
 */
package com.lansavik.module.applock.intruder;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.lansavik.general.util.Logger;

import rx.Observable;
import rx.Subscriber;

  public class IntruderRecord implements Serializable {

        private long id;
        private long date;
        private String pkgName;
        private String path;

        public IntruderRecord(long id, long date, String pkgName, String path) {
            this.id = id;
            this.date = date;
            this.pkgName = pkgName;
            this.path = path;
        }

        public long getId() {
            return id;
        }

        public String getPath() {
            return path;
        }

        public String getPkgName() {
            return pkgName;
        }

        /**
         * Treats date as epoch milliseconds and formats it with the device's default locale and
         * time zone. A new SimpleDateFormat is built on every call.
         */
        public String formatDate(String format) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(getDate());
            Date mDate = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(mDate);
        }

        public long getDate() {
            return date;
        }

     
      public static ArrayList<IntruderRecord> loadAll(Context context) {
          // Column order sets the cursor indexes below: _id 0, pkg_name 1, date 2, path 3.
          // Reordering this array means updating those reads.
          String[] projection = new String[]{
                  "_id",
                  "pkg_name",
                  "date",
                  "path"
          };
          String sortOrder = "date desc";
          Cursor cursor = IntruderDb.getInstance(context).query(projection,
                  null, null, sortOrder);
          ArrayList<IntruderRecord> list = new ArrayList<IntruderRecord>();
          // An empty table or a null cursor gives an empty list, not null.
          if (cursor != null && cursor.moveToFirst()) {
              do {
                  long id = cursor.getLong(0);
                  String pkgName = cursor.getString(1);
                  String path = cursor.getString(3);
                  long date = cursor.getLong(2);
                  list.add(new IntruderRecord(id, date, pkgName, path));
              } while (cursor.moveToNext());
          }
          if (Logger.isEnabled())
              Logger.getInstance().info((Object) ("getList count " + list.size()));
          if (cursor != null) {
              cursor.close();
          }
          return list;
      }

      public static Observable<ArrayList<IntruderRecord>> loadAllAsync(final Context context) {
          return Observable.create(new Observable.OnSubscribe<ArrayList<IntruderRecord>>() {
              @Override
              public void call(Subscriber<? super ArrayList<IntruderRecord>> so) {
                  // A subscriber that is already gone skips the database read entirely.
                  if (so.isUnsubscribed()) {
                      return;
                  }
                  ArrayList<IntruderRecord> temp;
                  try {
                      temp = IntruderRecord.loadAll(context);
                  } catch (Exception e) {
                      if (!so.isUnsubscribed()) {
                          so.onError(e);
                      }
                      return;
                  }
                  if (!so.isUnsubscribed()) {
                      so.onNext(temp);
                      so.onCompleted();
                  }
              }
          }).subscribeOn(rx.schedulers.Schedulers.io());
      }

      /**
       * The row goes first. The file is removed only when a row was actually deleted and the path
       * is non-empty. The return value reflects only the database row count, not whether
       * File.delete succeeded.
       */
      public static boolean delete2(Context context, IntruderRecord item) {
          IntruderDb db = IntruderDb.getInstance(context);
          int cnt = db.delete3("_id=" + item.getId(), null);
          if (cnt > 0) {
              if (TextUtils.isEmpty(item.getPath())) {
                  return cnt > 0;
              }
              File deleteFile = new File(item.getPath());
              deleteFile.delete();
          }
          return cnt > 0;
      }

      public static Observable<Boolean> deleteAsync(final Context context, final IntruderRecord item) {
          return Observable.create(new Observable.OnSubscribe<Boolean>() {
              @Override
              public void call(Subscriber<? super Boolean> so) {
                  // Unlike loadAllAsync, this does not check for unsubscription first, so the
                  // deletion runs even if nobody will receive the result.
                  try {
                      boolean done = delete2(context, item);
                      if (!so.isUnsubscribed()) {
                          so.onNext(done);
                          so.onCompleted();
                      }
                  } catch (Exception e) {
                      if (!so.isUnsubscribed()) {
                          so.onError(e);
                      }
                  }
              }
          }).subscribeOn(rx.schedulers.Schedulers.io());
      }
  }
