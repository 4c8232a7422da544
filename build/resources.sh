#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR that maven-dependency-plugin copied,
# puts its classes on the class path (target/classes), patches its resources for Debian's aapt (v1),
# links them with the app's src/main/res into R.java files and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

for aar in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' -d "$T/classes" 2>&1 | { grep -v 'caution: excluded' >&2 || true; }
  done
done

# aapt v1 can't read some of what aapt2 accepts: patch the unpacked library resources.
shopt -s nullglob
rm -rf "$T"/aars/*/res/*-v3?
values=("$T"/aars/*/res/values*/*.xml)
if [ ${#values[@]} -gt 0 ]; then
  perl -0pi -e 's/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
    s/<id name=("[^"]*")\s*>\s*<\/id>/<item type="id" name=$1\/>/g;
    s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
    s/(<attr)\s+format="[^"]*"(\s+name="android:[^"]*")/$1$2/g;
    s/\s*<attr name="android:lStar"\s*\/>//g;
    s/<dimen name="([^"]*)">(-?[0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g' "${values[@]}"
fi
others=$(find "$T"/aars/*/res -name '*.xml' -not -path '*/values*' 2>/dev/null || true)
if [ -n "$others" ]; then
  echo "$others" | xargs perl -pi -e 's/"\@id\//"\@+id\//g; s/\s+android:lStar="[^"]*"//g'
fi

resdirs=(-S src/main/res)
packages=()
for d in "$T"/aars/*/; do
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$d/AndroidManifest.xml")")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${resdirs[@]}" --extra-packages "$extra" --custom-package com.mellelia.aurastream \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | grep -v 'has no default translation' || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# Strip the javadoc (R files are large) and alias ColorStateListItem_android_lStar, which androidx.core reads.
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs;
  s/(public static( final)? int ColorStateListItem_lStar\s*=\s*(\d+);)/$1 public static final int ColorStateListItem_android_lStar = $3;/'

abs=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$abs/$T/resources.ap_
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_custom_package=com.mellelia.aurastream
PROPS
