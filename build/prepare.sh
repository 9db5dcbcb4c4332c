#!/bin/bash
# What Maven can't do alone: put the classes of the AARs on the class paths, make R and the
# resource package that Robolectric loads with Debian's aapt, and make the stand-in's certificate.
set -e
T="$1"
cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res"
# androidx.test (Robolectric's) goes on the test class path only; the support library ships
# with the app
for aar in $(find "$T/aars" -name '*.aar' | sort); do
  out="$T/classes"
  case "$aar" in */androidx/*) out="$T/test-classes" ;; esac
  stamp="$T/aar-res/$(echo "${aar#$T/aars/}" | tr / _).done"
  [ -f "$stamp" ] && continue
  tmp=$(mktemp -d)
  unzip -q -o "$aar" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$out"
  name=$(basename "$aar" .aar)
  if [ -d "$tmp/res" ]; then rm -rf "$T/aar-res/$name"; mv "$tmp/res" "$T/aar-res/$name"; fi
  rm -rf "$tmp"
  touch "$stamp"
done
RES="-S src/main/res"
for lib in appcompat-v7 support-compat coordinatorlayout; do
  RES="$RES -S $(ls -d "$T"/aar-res/$lib-*[0-9] | head -1)"
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=org.pribenia.lightwb
PROPS
# the stand-in's self-signed certificate for the Weibo host names, trusted by the app's JVM
[ -f "$T/stub.p12" ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.weibo.com -ext SAN=dns:api.weibo.com,dns:rm.api.weibo.com,dns:m.weibo.cn,dns:ww1.sinaimg.cn \
  -keystore "$T/stub.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass >/dev/null 2>&1
exit 0
