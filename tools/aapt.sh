#!/usr/bin/env bash
# Build step (run by pom.xml in generate-sources): unpacks the AARs that Maven copied to
# target/aar-files, mends what Debian's aapt 1 can't read in their res, and makes R
# (target/generated-sources/r) and the resources apk (target/joonangdaily.ap_) that Robolectric loads.
# Usage: tools/aapt.sh /usr/share/android-framework-res/framework-res.apk
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/aar-mends/res/values"
# androidx.core's android:lStar is newer than the framework-res aapt links against: a local attr
# keeps the R.styleable.*_android_lStar fields that core reads.
printf '<resources>\n  <attr name="android_lStar" format="float"/>\n</resources>\n' > "$t/aar-mends/res/values/attrs.xml"
res=() packages=()
for aar in "$t"/aar-files/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] || continue
  find "$dir/res" -name '*.xml' -exec perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
    s{<attr\s+format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
    s{android:lStar}{android_lStar}g;
    s{(xmlns:android="[^"]*")(?![^>]*xmlns:app=)}{$1 xmlns:app="http://schemas.android.com/apk/res-auto"}
      if /android_lStar="/;
    s{ android_lStar="}{ app:android_lStar="}g;' {} +
  res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -S "$t/aar-mends/res" -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/joonangdaily.ap_"
