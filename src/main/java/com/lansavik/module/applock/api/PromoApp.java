/*
 * Serializable Gson model of one promoted app. Its display helpers fall back to other fields when
 * an optional text or image field is empty.
 */
package com.lansavik.module.applock.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

  public class PromoApp implements Serializable {

      /** 应用ID */
      @SerializedName("id")
      private int id;
      /** 应用名称 */
      @SerializedName("name")
      private String name;
      /** 应用包名 */
      @SerializedName("packagename")
      private String packageName;
      /** 图标小图标1 32PX尺寸 */
      @SerializedName("icon32")
      private String icon32;
      /** 图标小图标2 48PX尺寸 */
      @SerializedName("icon48")
      private String icon48;
      /** 图标大图标2 72PX尺寸 */
      @SerializedName("icon72")
      private String icon72;;
      /** 封面 */
      @SerializedName("promocover")
      private String promoCover;
      /** 应用下载大小 */
      @SerializedName("size")
      private String size;
      /** 应用下载地址 */
      @SerializedName("directurl")
      private String directUrl;
      /** 专家标题 */
      @SerializedName("editortitle")
      private String editorTitle;
      /** 专家寄语 */
      @SerializedName("editorworddesc")
      private String editorWordDesc;

      /** 锁定该应用的用户数 */
      @SerializedName("lockedcount")
      private int lockedCount;

      private int sortOrder = -1;
      private String subtitle = null;
      private String category = null;
      private String tagLine = null;

      /**
       * Returns the editor title when it is non-empty, otherwise the plain name. For example,
       * editorTitle "" and name "Notes" gives "Notes".
       */
      public String getDisplayName() {
          return TextUtils.isEmpty(editorTitle) ? name : editorTitle;
      }

      public String getName() {
          return name;
      }

      /**
       * Prefers the largest icon: icon72, then icon48, then icon32. icon32 is returned as it is,
       * even when it is empty or null.
       */
      public String getIconUrl() {
          return !TextUtils.isEmpty(icon72) ? icon72 : (!TextUtils.isEmpty(icon48) ? icon48 : icon32);
      }

      public int getLockedCount() {
          return lockedCount;
      }

      public String getSize() {
          return size;
      }

      public String getPackageName() {
          return packageName;
      }

      public int getId() {
          return id;
      }

      public String getEditorTitle() {
          return editorTitle;
      }

      public String getEditorWordDesc() {
          return editorWordDesc;
      }

      /**
       * Tries promocover first, then the icons from largest to smallest. Unlike getIconUrl, it
       * returns null when every candidate is empty.
       */
      public String getCoverUrl() {
          return !TextUtils.isEmpty(promoCover) ? promoCover
                  : (!TextUtils.isEmpty(icon72) ? icon72
                  : (!TextUtils.isEmpty(icon48) ? icon48
                  : !TextUtils.isEmpty(icon32) ? icon32 : null));
      }

      public String getDirectUrl() {
          return directUrl;
      }
  }
