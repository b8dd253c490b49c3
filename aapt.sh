#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes and has aapt make R (for the support libraries and
# for each R package that the code imports) and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qqo $d/classes.jar -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
# The app's own R packages (z.hol.loadingstate and com.lansavik.umeng keep their hand-written R).
P+=(com.lansavik com.lansavik.module.applock com.lansavik.filepicker com.lansavik.module.lockcommon
    com.lansavik.module.base com.lansavik.majorui com.lansavik.module.store com.lansavik.fb
    com.velbenix.recommend com.velbenix.download)
extra=$(IFS=:; echo "${P[*]}")
M=src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $M -S src/main/res "${S[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$M
android_custom_package=com.lansavik.onelocker
P
