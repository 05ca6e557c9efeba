#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (target/aars.txt), puts their classes in target/classes and links
# the app's resources with theirs through Debian's aapt v1: R sources for the app and every library
# package, and the resources file and config that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/robolectric-config"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/robolectric-config/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in $(tr ':' ' ' < "$t/aars.txt"); do
  d="$t/aar/$(basename "$aar" .aar)"
  mkdir -p "$d" && (cd "$d" && unzip -qo "$aar")
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$t/classes" && unzip -qo "../../$jar" -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ])
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  [ -d "$d/res" ] || continue
  # aapt v1 knows API 29 at most, no <id name>, no format on android: attrs in styleables,
  # and no forward @id/ references outside values.
  rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v3[0-9]-*
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.nordania' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.nordania.android.androidapp
PROPS
