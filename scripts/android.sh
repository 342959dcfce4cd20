#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class paths, links the app's and the AARs' resources with
# Debian's aapt (API 29 framework-res.apk), writes R for every package that reads the resources, and
# writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/r
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar" "$gen"

# Packages whose R classes hold the app's ids: the app's own, the ones its sources import R from, and
# each AAR's.
extra="com.hb.dialog com.dachengzi.customdialog cn.alrotor.app.alipay"
resdirs=()

unpack() { # $1 aar file, $2 folder its classes go to
  local name dir
  name=$(basename "$1" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
    if [ -d "$dir/res" ]; then
      # aapt 10 reads what aapt2 wrote, after these fixes.
      rm -rf "$dir"/res/*-v3[0-9]*
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
}

for aar in "$t"/aars/compile/*.aar; do
  unpack "$aar" "$t/classes"
  name=$(basename "$aar" .aar)
  [ -d "$t/aar/$name/res" ] && resdirs+=(-S "$t/aar/$name/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$name/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && extra="$extra $pkg"
done
for aar in "$t"/aars/test/*.aar; do
  [ -f "$t/aars/compile/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" -J "$gen" -F "$t/resources.ap_"

app=cn.alrotor.flipcarddraw
appr=$gen/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$appr"
# Every other package gets an R whose classes extend the app's: its fields stay compile-time constants.
for pkg in $(echo "$extra" | tr ' ' '\n' | sort -u); do
  [ "$pkg" = "$app" ] && continue
  dir=$gen/${pkg//.//}
  mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' "$appr"); do
      echo "  public static final class $c extends $app.R.$c {}"
    done
    echo "}"
  } > "$dir/R.java"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$app
EOF
