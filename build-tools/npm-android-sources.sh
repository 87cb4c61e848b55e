#!/usr/bin/env bash
# Part of the build (generate-sources): the React Native libraries that BRNReactPackage registers
# come from their npm packages. Each package is fetched once with `npm pack` into the cache folder,
# and its Android sources are copied into the build's sources under the package the container
# imports them from.
# usage: npm-android-sources.sh <cache dir> <sources dir>
# Each line of the list: npm package, its Java root, the source package folder (dotted), the
# package to build it under, and the package its files declare when that differs from the folder.
set -euo pipefail
cache=$1
dest=$2
while read -r spec root from to declared; do
  dir="$cache/$(echo "$spec" | tr '/@' '__')"
  if [ ! -d "$dir/package" ]; then
    mkdir -p "$dir"
    (cd "$dir" && npm pack --silent "$spec" >/dev/null && tar xzf ./*.tgz)
  fi
  declared=${declared:-$from}
  src="$dir/package/$root/${from//.//}"
  out="$dest/${to//.//}"
  (cd "$src" && find . -name '*.java' -o -name '*.kt') | while read -r f; do
    mkdir -p "$out/$(dirname "$f")"
    # android-all (the build's Android) also holds WebChromeClient's hidden public
    # openFileChooser, which the public SDK hides: the webview's overrides must be public here.
    sed "s/\b${from//./\\.}\b/$to/g; s/\b${declared//./\\.}\b/$to/g; s/protected void openFileChooser(/public void openFileChooser(/" "$src/$f" > "$out/$f"
  done
done <<'LIST'
react-native-linear-gradient@2.6.2 android/src/main/java com.BV.LinearGradient com.bytedance.react.framework.LinearGradient
lottie-react-native@5.1.6 src/android/src/main/java com.airbnb.android.react.lottie com.bytedance.react.framework.lottie
react-native-fs@2.20.0 android/src/main/java com.rnfs com.bytedance.react.framework.reactnativefs
react-native-scratch@1.2.1 android/src/main/java com.reactlibrary com.bytedance.react.framework.scratchview com.como.RNTScratchView
react-native-view-shot@3.5.0 android/src/main/java fr.greweb.reactnativeviewshot com.bytedance.react.framework.viewshot
react-native-sound@0.11.2 android/src/main/java com.zmxv.RNSound com.bytedance.react.framework.modules
@react-native-camera-roll/camera-roll@5.0.4 android/src/main/java com.reactnativecommunity.cameraroll com.bytedance.react.framework.modules
@react-native-community/viewpager@5.0.11 android/src/main/java com.reactnativecommunity.viewpager com.reactnativecommunity.viewpager
react-native-webview@11.26.1 android/src/main/java com.reactnativecommunity.webview com.reactnativecommunity.webview
LIST
